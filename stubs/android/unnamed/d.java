// Stand-in for the analytics SDK's obfuscated event reporter (renamed unnamed.d): it only logs the events.
package unnamed;

import android.content.Context;
import android.util.Log;

public class d {

	public static void a(Context context, String eventId) {
		Log.d("Analytics", "event " + eventId);
	}

	public static void a(Context context, String eventId, String label) {
		Log.d("Analytics", "event " + eventId + " " + label);
	}
}
