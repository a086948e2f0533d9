package com.prilavex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prilavex.Idle;
import com.prilavex.StubServerTestBase;
import com.prilavex.db.AreaController;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.utils.DownloadDataUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.vo.AreaDao;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** The province, city and area download: CityService at start, DownloadDataUtil on demand. */
@RunWith(RobolectricTestRunner.class)
public class RegionDownloadTest extends StubServerTestBase {

	/**
	 * True only when all three flags are set; a flag never stored reads as false.
	 */
	private static boolean flagsSet() {
		return SharedPreUtils.getBoolean("LoadProvince", false) && SharedPreUtils.getBoolean("LoadCity", false)
				&& SharedPreUtils.getBoolean("LoadArea", false);
	}

	/** Lets answers that may still be on their way arrive and be handled. */
	private static void idleAWhile() throws Exception {
		// A fixed 300 ms on the wall clock, used before asserting that something did not happen.
		// Waiting only for what did happen could pass before a late reply arrived.
		long end = System.currentTimeMillis() + 300;
		Idle.until("a while", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void appStartFillsTheRegionTables() throws Exception {
		// Starting the application queued CityService. The test checks it by class name and then
		// creates the service from that same intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CityService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(CityService.class, started).create();

		// Waits for all four conditions together; the lookups below then check both directions,
		// name by id and id by name.
		Idle.until("the region tables", () -> flagsSet() && "厦门".equals(CityController.queryCityByCityId("268"))
				&& AreaController.queryByCityId("268").size() == 6 && ProvinceController.queryAll().size() == 3);
		assertEquals("福建省", ProvinceController.queryNameByProvinecId("13"));
		assertEquals("268", CityController.queryCityIdByCity("厦门"));
		assertEquals(3, CityController.queryByProvinceId("13").size());
		assertEquals("思明区", AreaController.queryAreaByAreaId("1001"));
	}

	@Test
	public void loadedFlagsStopTheirDownloads() throws Exception {
		// With the province and area flags preset, only the city table fills, and the other two
		// stay empty.
		SharedPreUtils.putBoolean("LoadProvince", true);
		SharedPreUtils.putBoolean("LoadArea", true);

		Robolectric.buildService(CityService.class).create();

		Idle.until("the city table", () -> CityController.queryByProvinceId("13").size() == 3);
		idleAWhile();
		assertTrue(ProvinceController.queryAll().isEmpty());
		assertTrue(AreaController.queryByCityId("268").isEmpty());
	}

	@Test
	public void failedRepliesLeaveTheFlagsUnset() throws Exception {
		// Stopping the stub server frees its port for a server that answers every path with HTTP
		// 200 but an app-level code of "1", so the failure lies in the reply body, not in the
		// transport.
		server.stop();
		AtomicInteger answered = new AtomicInteger();
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.DEFAULT_PORT), 0);
		busy.createContext("/", ex -> {
			byte[] body = "{\"code\":\"1\",\"message\":\"系统繁忙\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
			answered.incrementAndGet();
		});
		busy.start();
		try {
			Robolectric.buildService(CityService.class).create();

			// Three answers, one for each table's request; idleAWhile then lets their handling
			// finish before the flags are read.
			Idle.until("three answers", () -> answered.get() >= 3);
			idleAWhile();
			assertFalse(SharedPreUtils.getBoolean("LoadProvince", false));
			assertFalse(SharedPreUtils.getBoolean("LoadCity", false));
			assertFalse(SharedPreUtils.getBoolean("LoadArea", false));
			assertNull(CityController.queryCityByCityId("268"));
		} finally {
			busy.stop(0);
			// Puts a fresh stub server back into the inherited field on the same port, even when
			// an assertion failed.
			server = StubServer.start(StubServer.DEFAULT_PORT);
		}
	}

	@Test
	public void downloadDataUtilAddsOnlyTheCitysUnseenAreas() throws Exception {
		// Stores area 1001 under a different name first. Because "思明" survives the download, a
		// stored area is not overwritten, and the count of 6 includes it.
		AreaDao renamed = new AreaDao();
		renamed.setArea_id("1001");
		renamed.setArea("思明");
		renamed.setCity_id("268");
		AreaController.addOrUpdate(renamed);

		DownloadDataUtil.getArea(RuntimeEnvironment.getApplication(), "268");

		Idle.until("厦门's areas", () -> AreaController.queryByCityId("268").size() == 6);
		assertEquals("思明", AreaController.queryAreaByAreaId("1001"));
		assertNull(AreaController.queryAreaByAreaId("1011"));
	}
}
