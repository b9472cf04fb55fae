package com.dravidor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmetor.bnf.dl.DLLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does, under Robolectric: the manifest's application (AubeApplication)
 * is created, the stand-in server starts with the plug-in packages of target/ and API_PATH points
 * at it (StandInServerRule), and the launcher activity the manifest names is started. Once the
 * home screen has loaded it prints the views shown and writes target/home.png; then it taps the
 * user-centre button and does the same for target/home-usercenter.png. Not a test: the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Rule
	public StandInServerRule server = new StandInServerRule(new File("target"));

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// the splash stays until the plug-ins and the index are in and 3 s have passed
		final View logo = activity.findViewById(R.id.aube_logo);
		StandInServerRule.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return logo.getAlpha() == 0f;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		show(activity, "home");

		activity.findViewById(R.id.usercenter_img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(activity, "home-usercenter");

		// back closes the user centre, then the app, as it does on a phone
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name);
		print(root, root.getResources(), "");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== written " + png.getAbsolutePath());
	}

	/**
	 * The views on screen (visible, not faded out), with their ids and texts; the ids inside a
	 * plug-in layout are the plug-in's.
	 */
	private static void print(View view, Resources ids, String indent) {
		if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
			return;
		}
		if (view instanceof DLLayout) {
			ids = view.getResources();
		}
		String name = view.getId() > 0 ? " #" + ids.getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + name + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), ids, indent + "  ");
			}
		}
	}
}
