package com.prilavex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.prilavex.utils.HttpClientUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs the paused main looper until the app has done what a test waits for. */
public final class Idle {

	private Idle() {
	}

	/**
	 * Waits until condition holds while the app is settled: no request of the app's HTTP client running and
	 * nothing due on the main looper, twice in a row. A condition that a reply still on its way would undo
	 * (a list that an earlier request refills) is not taken as met.
	 */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		boolean settled = false;
		while (true) {
			boolean nowSettled = settled();
			if (settled && nowSettled && condition.call()) {
				return;
			}
			settled = nowSettled;
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static boolean settled() throws Exception {
		Field client = HttpClientUtil.class.getDeclaredField("mClient");
		client.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(HttpClientUtil.getInstance(null)))
				.getThreadPool();
		return pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
	}
}
