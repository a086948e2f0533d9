package com.prilavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.activitys.CommunityTypeActivity;
import com.prilavex.activitys.LoginActivity;
import com.prilavex.activitys.MainActivity;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;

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
		logIn(logInScreen(main), mobile, password);
		tab(main, 2).performClick();
		Idle.until("the me tab", () -> main.findViewById(R.id.tv_mine_setting) != null
				&& main.findViewById(R.id.tv_mine_setting).isShown());
	}

	/** Logs in on the log-in screen with mobile and password, and waits until it closes. */
	public static void logIn(final LoginActivity login, String mobile, String password) throws Exception {
		((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		Idle.until("log-in", () -> login.isFinishing());
	}

	/** Logged in on main: the me tab's entry id, tapped, opens the screen cls (see next). */
	public static <T extends Activity> T mine(MainActivity main, int id, Class<T> cls) throws Exception {
		tab(main, 2).performClick();
		Idle.until("the me tab", () -> main.findViewById(id) != null);
		return click(main, id, cls);
	}

	/** From the community tab of main, the section named name as a tap on it opens it. */
	public static CommunityTypeActivity section(MainActivity main, String name) throws Exception {
		tab(main, 3).performClick();
		final View[] row = new View[1];
		Idle.until("the section " + name, () -> {
			ExpandableListView sections = (ExpandableListView) main.findViewById(R.id.elv_class);
			for (int i = 0; sections != null && i < sections.getChildCount(); i++) {
				TextView t = (TextView) sections.getChildAt(i).findViewById(R.id.tv_title);
				if (t != null && name.equals(t.getText().toString())) {
					row[0] = sections.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		ExpandableListView sections = (ExpandableListView) main.findViewById(R.id.elv_class);
		sections.performItemClick(row[0], sections.getPositionForView(row[0]), 0);
		return next(main, CommunityTypeActivity.class);
	}

	/** The post list of a section's tab (0 newest, 1 hot, 2 essence, 3 top, 4 search), turned to. */
	public static ListView sectionList(CommunityTypeActivity section, int position) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) section.findViewById(R.id.community_chiTabPageIndicator)).getChildAt(0);
		tabs.getChildAt(position).performClick();
		for (Fragment f : section.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("kind", 4) == position) {
				View page = f.getView();
				return (page instanceof ChiPullToRefreshListView ? (ChiPullToRefreshListView) page
						: (ChiPullToRefreshListView) page.findViewById(R.id.lv_community)).getRefreshableView();
			}
		}
		throw new AssertionError("no page " + position);
	}

	/** The list of the pull-to-refresh list id of activity. */
	public static ListView pulledList(Activity activity, int id) {
		return pulledList(activity.getWindow().getDecorView(), id);
	}

	/** The list of the pull-to-refresh list id under view. */
	public static ListView pulledList(View view, int id) {
		return ((ChiPullToRefreshListView) view.findViewById(id)).getRefreshableView();
	}

	/** Taps the view button in the row of list whose view id shows text, then OK in the dialog that asks to confirm. */
	public static void confirmInRow(ListView list, int id, String text, int button) {
		list.getAdapter().getView(position(list, id, text), null, list).findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
	}

	/** The texts of the view id in the rows of list that have one (not its header and footer), in list order. */
	public static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** The position in list of the row whose view id shows text; fails if there is none. */
	public static int position(ListView list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
			if (t != null && text.equals(t.getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row showing " + text);
	}

	/** The text of the loading footer, the last row of list ("" once a reply has come). */
	public static String footer(ListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) ((ViewGroup) footer).getChildAt(1)).getText().toString();
	}

	/** Taps the row of list whose view id shows text. */
	public static void tapRow(ListView list, int id, String text) {
		int i = position(list, id, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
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

	/** Scrolls list to its top, then down to its end, as a finger does. */
	public static void scrollToEnd(ListView list) {
		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	/** The text of the text view id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
