package com.prilavex;

import com.prilavex.utils.SharedPreUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Base of the tests that drive the app against the server stand-in: one server a test class, with
 * fresh data. The app keeps its first preferences object for the whole process, so each test starts
 * with it empty.
 */
public abstract class StubServerTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void clearPreferences() {
		SharedPreUtils.init(RuntimeEnvironment.getApplication()).edit().clear().commit();
	}
}
