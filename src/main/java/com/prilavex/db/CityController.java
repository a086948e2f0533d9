/*
 * Stores and looks up cities in the city table, each tied to a province by province_id, in the
 * same way as the area table. save hands DBHelper.save the columns plus city_id, and read rebuilds
 * a CityDao from a cursor row.
 */
package com.prilavex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilavex.vo.CityDao;

import java.util.ArrayList;

/**
 * 市表的读写
 */
public class CityController {

	/**
	 * 保存一个市：id 已有则更新市名和所属省，否则插入
	 */
	public static void addOrUpdate(CityDao dao) {
		// Without DBHelper.init, getDatabase throws; the trace is printed and nothing is saved.
		try {
			save(DBHelper.getDatabase(), dao);
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存一批市，在一个事务里完成
	 */
	public static void addOrUpdate(ArrayList<CityDao> list) {
		DBHelper.saveAll(list, CityController::save);
	}

	/**
	 * 某省的全部市，按存入的顺序；没有时为空列表
	 */
	public static ArrayList<CityDao> queryByProvinceId(String province_id) {
		return DBHelper.queryList(DBHelper.TABLE_CITY, new String[] { "city_id", "city", "province_id" },
				"province_id = ?", new String[] { String.valueOf(province_id) }, null, CityController::read);
	}

	/**
	 * 根据市 id 查市名，查不到返回 null
	 */
	public static String queryCityByCityId(String city_id) {
		return DBHelper.queryString(DBHelper.TABLE_CITY, "city", "city_id = ?",
				new String[] { String.valueOf(city_id) }, null);
	}

	/**
	 * 根据市名查市 id，查不到返回 ""。调用处传的是去掉"市"的名字（如"厦门"），
	 * 表里存的可能是"厦门"或"厦门市"，两种都算匹配
	 */
	public static String queryCityIdByCity(String city) {
		// Unlike the lookups by id, the default here is the empty string, so a miss returns "" and
		// never null.
		return DBHelper.queryString(DBHelper.TABLE_CITY, "city_id", "city = ? OR city = ?",
				new String[] { String.valueOf(city), city + "市" }, "");
	}

	private static void save(SQLiteDatabase db, CityDao dao) {
		ContentValues values = new ContentValues();
		values.put("city", dao.getCity());
		values.put("province_id", dao.getProvince_id());
		DBHelper.save(db, DBHelper.TABLE_CITY, "city_id", dao.getCity_id(), values);
	}

	/**
	 * Indexes 0 to 2 follow the column array in queryByProvinceId: city_id, city, province_id.
	 */
	private static CityDao read(Cursor cursor) {
		CityDao dao = new CityDao();
		dao.setCity_id(cursor.getString(0));
		dao.setCity(cursor.getString(1));
		dao.setProvince_id(cursor.getString(2));
		return dao;
	}
}
