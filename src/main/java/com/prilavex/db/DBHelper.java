/*
 * Owns the app's single SQLite database and the shared helpers that the table controllers build
 * on. init stores one static helper, and getDatabase opens it writable, so init must come first.
 * Otherwise every helper below prints a DBNotInitializeException and falls back to its default:
 * the given value, an empty list or no write. The first open runs onCreate, which creates all
 * tables and fills the face table. save updates by id and inserts when nothing matched, saveAll
 * wraps a batch of writes in one transaction, and queryString and queryList read one column or
 * whole rows.
 */
package com.prilavex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用唯一的本地数据库。Application.onCreate 里调用一次 init，之后各 Controller 通过
 * getDatabase 取库。
 */
public class DBHelper extends SQLiteOpenHelper {

	/** 数据库文件名 */
	public static final String DB_NAME = "zzt.db";
	/** 数据库版本 */
	public static final int DB_VERSION = 1;

	/** 省表 */
	public static final String TABLE_PROVINCE = "province";
	/** 市表 */
	public static final String TABLE_CITY = "city";
	/** 区表 */
	public static final String TABLE_AREA = "area";
	/** 运动项目表 */
	public static final String TABLE_SPORT_PROJECT = "sport_project";
	/** 表情表 */
	public static final String TABLE_FACE = "face";

	/** 随应用打包的表情数（assets/face/1.png 起），建库时写入表情表 */
	static final int FACE_COUNT = 21;

	/** 建表语句，新表在这里加一句即可 */
	private static final String[] CREATE_TABLES = {
			"CREATE TABLE " + TABLE_PROVINCE + " (province_id TEXT PRIMARY KEY, province TEXT)",
			"CREATE TABLE " + TABLE_CITY + " (city_id TEXT PRIMARY KEY, city TEXT, province_id TEXT)",
			"CREATE TABLE " + TABLE_AREA + " (area_id TEXT PRIMARY KEY, area TEXT, city_id TEXT)",
			"CREATE TABLE " + TABLE_SPORT_PROJECT
					+ " (id INTEGER PRIMARY KEY, project_id TEXT, project_name TEXT, project_img TEXT)",
			"CREATE TABLE " + TABLE_FACE + " (face_id INTEGER PRIMARY KEY, name TEXT)",
	};

	/**
	 * Null until init runs; getDatabase checks this.
	 */
	private static DBHelper helper;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 创建数据库帮助类，由 Application.onCreate 调用一次
	 */
	public static void init(Context context) {
		// Keeping the application context means the static helper holds no Activity alive.
		helper = new DBHelper(context.getApplicationContext());
	}

	/**
	 * 取得可读写的数据库
	 * 
	 * @throws DBNotInitializeException init 还没调用
	 */
	public static SQLiteDatabase getDatabase() throws DBNotInitializeException {
		if (helper == null) {
			throw new DBNotInitializeException("数据库还未创建");
		}
		return helper.getWritableDatabase();
	}

	/**
	 * 按 id 保存一行：id 已有则更新 values 里的列，否则插入。values 里不放 id 列
	 */
	static void save(SQLiteDatabase db, String table, String idColumn, String id, ContentValues values) {
		// update returns the number of changed rows; 0 means no row has this id, so the row is
		// inserted instead. The id column is then added to the caller's values object.
		if (db.update(table, values, idColumn + " = ?", new String[] { id }) == 0) {
			values.put(idColumn, id);
			db.insert(table, null, values);
		}
	}

	/**
	 * 查符合条件的第一行的一列，查不到返回 defValue
	 */
	static String queryString(String table, String column, String selection, String[] selectionArgs,
			String defValue) {
		try {
			Cursor cursor = getDatabase().query(table, new String[] { column }, selection, selectionArgs,
					null, null, null);
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : defValue;
			} finally {
				cursor.close();
			}
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
			return defValue;
		}
	}

	/** 把游标的当前行读成一个对象 */
	interface RowReader<T> {
		T read(Cursor cursor);
	}

	/** 把一个对象存进库 */
	interface RowWriter<T> {
		void write(SQLiteDatabase db, T item);
	}

	/**
	 * 在一个事务里逐个保存
	 */
	static <T> void saveAll(List<T> list, RowWriter<T> writer) {
		try {
			SQLiteDatabase db = getDatabase();
			// If any write throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back every write of the batch.
			db.beginTransaction();
			try {
				for (T item : list) {
					writer.write(db, item);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查符合条件的全部行，每行读成一个对象；没有时为空列表
	 */
	static <T> ArrayList<T> queryList(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy, RowReader<T> reader) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			Cursor cursor = getDatabase().query(table, columns, selection, selectionArgs, null, null,
					orderBy);
			try {
				// A new cursor starts before the first row, so moveToNext visits each row once; an
				// empty result leaves the list empty.
				while (cursor.moveToNext()) {
					list.add(reader.read(cursor));
				}
			} finally {
				cursor.close();
			}
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
		// face_id is an INTEGER PRIMARY KEY left out of values, so SQLite assigns it; on the new
		// table the rows get 1 to 21 with names "1.png" to "21.png".
		for (int i = 1; i <= FACE_COUNT; i++) {
			ContentValues values = new ContentValues();
			values.put("name", i + ".png");
			db.insert(TABLE_FACE, null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第 1 版，暂无升级
	}
}
