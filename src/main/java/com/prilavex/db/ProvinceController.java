/*
 * Stores and looks up provinces in the province table in the same way as the city and area tables.
 * save passes the province name plus province_id to DBHelper.save, which updates the row with that
 * id or inserts one. read rebuilds a ProvinceDao from a cursor row.
 */
package com.prilavex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilavex.vo.ProvinceDao;

import java.util.ArrayList;

/**
 * 省表的读写
 */
public class ProvinceController {

	/**
	 * 保存一个省：id 已有则更新省名，否则插入
	 */
	public static void addOrUpdate(ProvinceDao dao) {
		// Without DBHelper.init, getDatabase throws; the trace is printed and the province is not
		// saved.
		try {
			save(DBHelper.getDatabase(), dao);
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存一批省，在一个事务里完成
	 */
	public static void addOrUpdate(ArrayList<ProvinceDao> list) {
		DBHelper.saveAll(list, ProvinceController::save);
	}

	/**
	 * 全部省，按存入的顺序；没有时为空列表
	 */
	public static ArrayList<ProvinceDao> queryAll() {
		return DBHelper.queryList(DBHelper.TABLE_PROVINCE, new String[] { "province_id", "province" },
				null, null, null, ProvinceController::read);
	}

	/**
	 * 根据省 id 查省名，查不到返回 null
	 */
	public static String queryNameByProvinecId(String province_id) {
		return DBHelper.queryString(DBHelper.TABLE_PROVINCE, "province", "province_id = ?",
				new String[] { String.valueOf(province_id) }, null);
	}

	private static void save(SQLiteDatabase db, ProvinceDao dao) {
		ContentValues values = new ContentValues();
		values.put("province", dao.getProvince());
		DBHelper.save(db, DBHelper.TABLE_PROVINCE, "province_id", dao.getProvince_id(), values);
	}

	/**
	 * Index 0 is province_id and 1 is province, as requested in queryAll.
	 */
	private static ProvinceDao read(Cursor cursor) {
		ProvinceDao dao = new ProvinceDao();
		dao.setProvince_id(cursor.getString(0));
		dao.setProvince(cursor.getString(1));
		return dao;
	}
}
