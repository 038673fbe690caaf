package com.dravizo.launch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.backend.Backend;
import com.dravizo.controller.mainactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, run by {@link RunApp} (not a test: its name doesn't match
 * surefire's includes): the backend replacement with its sample data, then MainActivity, then what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSession {

	@Test
	public void run() throws Exception {
		Backend backend = AppLauncher.startBackend();
		AppLauncher.pointAppAt(backend, Integer.getInteger("app.school", 1));
		System.out.println("Backend replacement on " + backend.getBaseURL());
		ActivityController<MainActivity> activity = AppLauncher.startMainActivity();
		// lets the first web service answers reach the screen
		AppLauncher.waitFor(() -> false, Long.getLong("app.wait", 4000));
		View root = activity.get().getWindow().getDecorView();
		System.out.println("MainActivity started; the screen shows:");
		dump(root, "  ");
		String png = System.getProperty("app.png");
		if (png != null) {
			// with -Drobolectric.graphicsMode=NATIVE (x86) the screen is drawn for real
			android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(bitmap));
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
				bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen drawn to " + png);
		}
		activity.pause().stop().destroy();
		backend.stop();
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			}
			catch (RuntimeException e) {
				// an id made in code has no name
			}
		}
		String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
