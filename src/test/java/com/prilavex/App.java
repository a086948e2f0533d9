package com.prilavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.activitys.LoginActivity;
import com.prilavex.activitys.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	/** Logged out on main: the me tab opens LoginActivity, which logs in with mobile and password; then the me tab shows. */
	public static void logIn(MainActivity main, String mobile, String password) throws Exception {
		tab(main, 2).performClick();
		final LoginActivity login = next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		Idle.until("log-in", () -> login.isFinishing());
		tab(main, 2).performClick();
		Idle.until("the me tab", () -> "tabhost_me".equals(
				((FragmentTabHost) main.findViewById(R.id.tab_host)).getCurrentTabTag()));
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

	/** Taps the shown text view under root whose text is text, or the nearest ancestor that takes clicks. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("no shown text " + text, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View view, String text) {
		if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A frame draws the list, the user scrolls to its last row, and a frame draws that. */
	public static void scrollToEnd(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The text of the text view id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
