/*
 * Runs the app's launcher activity once on the JVM and prints the visible text of its first
 * screen. main runs the Launch test through JUnitCore. The test starts the cloud server through
 * JobSupport, then resolves and creates the launcher activity, then walks its view tree.
 */
package com.lansato.sip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on this host: the stand-in cloud server, then the manifest's launcher activity under
 * Robolectric, and prints what its first screen shows (README, "Start the app").
 */
public class AppHost {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launch.class);
		// Exits with 0 when the test passed and 1 when it failed or threw, so a calling script can
		// check the launch.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			JobSupport.startServer();
			// The launcher intent comes from the manifest of the app's own package, so the
			// activity class is not named here; Class.forName loads whichever class it points to.
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// setup() takes the activity through create, start and resume, so its first screen is
			// built before printing.
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Started " + activity.getClass().getName() + ", showing:");
			print(activity.getWindow().getDecorView());
		}

		private static void print(View v) {
			// Returning here, before the child walk, skips an invisible view's whole subtree.
			if (v.getVisibility() != View.VISIBLE) return;
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				// Only EditTexts show a hint, in parentheses, and TextViews with neither text nor
				// hint print nothing. Buttons are TextViews, so their labels print too.
				String hint = t instanceof EditText && t.getHint() != null ? " (" + t.getHint() + ")" : "";
				if (t.getText().length() > 0 || hint.length() > 0)
					System.out.println("  " + v.getClass().getSimpleName() + ": " + t.getText() + hint);
			}
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					print(((ViewGroup) v).getChildAt(i));
		}
	}
}
