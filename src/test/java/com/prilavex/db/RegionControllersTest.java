/*
 * Exercises CityController and AreaController on rows built by city() and area(): updating by id,
 * look-ups by name and by id, and listing by parent id. Each test saves its own rows before it
 * queries them.
 */
package com.prilavex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prilavex.vo.AreaDao;
import com.prilavex.vo.CityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The look-ups that the address, list and city screens make on the region tables. */
@RunWith(RobolectricTestRunner.class)
public class RegionControllersTest {

	private static CityDao city(String id, String name, String provinceId) {
		CityDao dao = new CityDao();
		dao.setCity_id(id);
		dao.setCity(name);
		dao.setProvince_id(provinceId);
		return dao;
	}

	private static AreaDao area(String id, String name, String cityId) {
		AreaDao dao = new AreaDao();
		dao.setArea_id(id);
		dao.setArea(name);
		dao.setCity_id(cityId);
		return dao;
	}

	@Test
	public void savingAKnownIdUpdatesItsRow() {
		// Id 268 is saved again in the list under a new name, so the row is replaced rather than
		// added: province 13 holds two cities, and 268's name is the newer 厦门市.
		CityController.addOrUpdate(city("268", "厦门", "13"));
		ArrayList<CityDao> list = new ArrayList<CityDao>();
		list.add(city("268", "厦门市", "13"));
		list.add(city("267", "福州", "13"));
		CityController.addOrUpdate(list);

		assertEquals("厦门市", CityController.queryCityByCityId("268"));
		assertEquals(2, CityController.queryByProvinceId("13").size());
	}

	@Test
	public void cityNameLookUpTakesTheNameWithOrWithoutShi() {
		CityController.addOrUpdate(city("268", "厦门市", "13"));
		CityController.addOrUpdate(city("267", "福州", "13"));

		// Looking up 厦门 finds the stored 厦门市. An unknown name gives an empty string, while an
		// unknown id gives null.
		assertEquals("268", CityController.queryCityIdByCity("厦门"));
		assertEquals("267", CityController.queryCityIdByCity("福州"));
		assertEquals("", CityController.queryCityIdByCity("泉州"));
		assertNull(CityController.queryCityByCityId("270"));
	}

	@Test
	public void areasAreListedPerCity() {
		AreaController.addOrUpdate(area("1001", "思明区", "268"));
		AreaController.addOrUpdate(area("1002", "湖里区", "268"));
		AreaController.addOrUpdate(area("1011", "鼓楼区", "267"));

		// The areas of city 268 come back in the order they were saved, and 鼓楼区 of city 267 is
		// left out.
		ArrayList<AreaDao> xiamen = AreaController.queryByCityId("268");
		assertEquals(2, xiamen.size());
		assertEquals("思明区", xiamen.get(0).getArea());
		assertEquals("湖里区", xiamen.get(1).getArea());
		assertNull(AreaController.queryAreaByAreaId("1003"));
	}
}
