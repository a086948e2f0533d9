package com.prilavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.activitys.LoginActivity;
import com.prilavex.activitys.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user does: the launcher's start, taps that open screens, log-in from the me tab. */
public final class App {

	private App() {
	}

	/** MainActivity as the launcher starts it (the launch intent that the manifest gives). */
	public static MainActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** The indicator of tab index: 0 reserve, 1 events, 2 me, 3 community. */
	public static View tab(MainActivity main, int index) {
		return ((FragmentTabHost) main.findViewById(R.id.tab_host)).getTabWidget().getChildAt(index);
	}

	/** The activity that from started last, created and resumed; fails unless it is a cls. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks the view id of from, then gives the activity that the click started (see next). */
	public static <T extends Activity> T click(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return next(from, cls);
	}

	/** Logged out on main: the me tab opens LoginActivity. */
	public static LoginActivity logInScreen(MainActivity main) {
		tab(main, 2).performClick();
		return next(main, LoginActivity.class);
	}

	/** Logged out on main: the me tab opens LoginActivity, which logs in with mobile and password; then the me tab shows. */
	public static void logIn(MainActivity main, String mobile, String password) throws Exception {
		final LoginActivity login = logInScreen(main);
		((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		Idle.until("log-in", () -> login.isFinishing());
		tab(main, 2).performClick();
		Idle.until("the me tab", () -> main.findViewById(R.id.tv_mine_setting) != null
				&& main.findViewById(R.id.tv_mine_setting).isShown());
	}

	/**
	 * Taps id of screen and the gallery in the dialog that opens; answers the gallery's pick as it would,
	 * with a small PNG file; waits for the picture's upload.
	 */
	public static void pickPicture(final Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.personal_icon_dialog_picture_tv).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = File.createTempFile("picked", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "png", png);
		ShadowToast.reset();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Idle.until("the picture's upload",
				() -> screen.getString(R.string.file_upload_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Scrolls list to its row position, as the user does, and lays it out. */
	public static void scroll(ListView list, int position) {
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** The texts of the shown text views under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view.isShown() && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The texts shown on the activity's screen. */
	public static List<String> screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The text of the text view id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
