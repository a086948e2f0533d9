/*
 * Lists the face names from the face table ordered by face_id, which on a new database follows the
 * 1.png to 21.png order that DBHelper.onCreate inserts.
 */
package com.prilavex.db;

import android.database.Cursor;

import com.prilavex.vo.FaceDao;

import java.util.ArrayList;

/**
 * 表情表的读取。表在建库时写好（见 DBHelper），图片由 ZZTApplication 放到外部存储
 */
public class FaceController {

	/**
	 * 全部表情，按顺序；没有时为空列表
	 */
	public static ArrayList<FaceDao> queryAll() {
		return DBHelper.queryList(DBHelper.TABLE_FACE, new String[] { "name" }, null, null, "face_id",
				FaceController::read);
	}

	private static FaceDao read(Cursor cursor) {
		FaceDao dao = new FaceDao();
		dao.setName(cursor.getString(0));
		return dao;
	}
}
