// Stand-in for the push SDK's logger setter (renamed unnamed.LogHelper): it keeps the callback and
// hands it one line saying so.
package unnamed;

import android.content.Context;

public class LogHelper {

	private static LogCallback sCallback;

	public static void setLogCallback(Context context, LogCallback callback) {
		sCallback = callback;
		sCallback.log("push logger set for " + context.getPackageName());
	}
}
