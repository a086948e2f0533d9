package com.prilavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prilavex.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The app's start on this machine (the README's start command), not a test: Robolectric plays the
 * phone. Starts the server stand-in unless something answers at Constants.HTTP_HOST, launches the
 * launcher activity that the manifest names in touch mode, runs the main looper until the texts on
 * screen have stopped changing, writes the screen to target/start.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		URL host = new URL(Constants.HTTP_HOST);
		StubServer server = answers(host) ? null : StubServer.start(host.getPort());
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			// As on a phone whose launcher was tapped, the app starts in touch mode.
			InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
			View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
			List<String> shown = settle(screen);

			File png = new File("target/start.png");
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen of " + launcher.getSimpleName() + " written to " + png.getAbsolutePath());
			System.out.println("Texts on screen:");
			for (String text : shown) {
				System.out.println(text);
			}
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static boolean answers(URL host) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host.getHost(), host.getPort()), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs the main looper until the texts shown have been the same for two seconds (30 at most). */
	private static List<String> settle(View screen) throws InterruptedException {
		List<String> shown = new ArrayList<>();
		long stableSince = System.currentTimeMillis();
		for (long end = stableSince + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			List<String> now = texts(screen, new ArrayList<String>());
			if (!now.equals(shown)) {
				shown = now;
				stableSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stableSince > 2000) {
				break;
			}
		}
		return shown;
	}

	/** The non-empty texts of the views inside the screen's visible area, in drawing order. */
	private static List<String> texts(View view, List<String> out) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
