// Stand-in for the push SDK's logger interface (renamed unnamed.LogCallback).
package unnamed;

public interface LogCallback {

	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
