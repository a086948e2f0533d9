/*
 * Stores and looks up areas in the area table, each tied to a city by city_id. Writes go through
 * save, which hands DBHelper.save the row's columns and its area_id separately. Reads turn each
 * cursor row into an AreaDao through read. The single save and the batch save share save; the
 * batch one runs inside DBHelper's transaction.
 */
package com.prilavex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilavex.vo.AreaDao;

import java.util.ArrayList;

/**
 * 区表的读写
 */
public class AreaController {

	/**
	 * 保存一个区：id 已有则更新区名和所属市，否则插入
	 */
	public static void addOrUpdate(AreaDao dao) {
		// If DBHelper.init has not run, getDatabase throws; the trace is printed and the area is
		// simply not saved.
		try {
			save(DBHelper.getDatabase(), dao);
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存一批区，在一个事务里完成
	 */
	public static void addOrUpdate(ArrayList<AreaDao> list) {
		DBHelper.saveAll(list, AreaController::save);
	}

	/**
	 * 某市的全部区，按存入的顺序；没有时为空列表
	 */
	public static ArrayList<AreaDao> queryByCityId(String city_id) {
		return DBHelper.queryList(DBHelper.TABLE_AREA, new String[] { "area_id", "area", "city_id" },
				"city_id = ?", new String[] { String.valueOf(city_id) }, null, AreaController::read);
	}

	/**
	 * 根据区 id 查区名，查不到返回 null
	 */
	public static String queryAreaByAreaId(String area_id) {
		return DBHelper.queryString(DBHelper.TABLE_AREA, "area", "area_id = ?",
				new String[] { String.valueOf(area_id) }, null);
	}

	private static void save(SQLiteDatabase db, AreaDao dao) {
		ContentValues values = new ContentValues();
		values.put("area", dao.getArea());
		values.put("city_id", dao.getCity_id());
		DBHelper.save(db, DBHelper.TABLE_AREA, "area_id", dao.getArea_id(), values);
	}

	/**
	 * The indexes follow the column array in queryByCityId: area_id, area, city_id.
	 */
	private static AreaDao read(Cursor cursor) {
		AreaDao dao = new AreaDao();
		dao.setArea_id(cursor.getString(0));
		dao.setArea(cursor.getString(1));
		dao.setCity_id(cursor.getString(2));
		return dao;
	}
}
