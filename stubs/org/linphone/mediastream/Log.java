/*
 * Stand-in for the vendor SIP engine's logger: joins its arguments into one android.util.Log line.
 */
package org.linphone.mediastream;

public class Log {
	public static void e(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		android.util.Log.e("mediastream", sb.toString());
	}
}
