/*
 * Stores and looks up sport projects in the sport_project table. Rows are saved and deleted by the
 * local integer id, while most lookups go by the server's project_id. query is the shared path for
 * full rows and always orders by local id; read rebuilds a SprortProject from the columns in
 * COLUMNS.
 */
package com.prilavex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilavex.vo.SprortProject;

import java.util.ArrayList;

/**
 * 运动项目表的读写。表里的 id 是本地序号（从 1 起），projectId 是服务器上的项目 id
 */
public class SportPrejctController {

	/**
	 * read takes values by index, so this order must match it: 0 id, 1 project_id, 2 project_name,
	 * 3 project_img.
	 */
	private static final String[] COLUMNS = { "id", "project_id", "project_name", "project_img" };

	/**
	 * 保存一批项目，在一个事务里完成：本地 id 已有则更新，否则插入
	 */
	public static void addOrUpdate(ArrayList<SprortProject> list) {
		DBHelper.saveAll(list, SportPrejctController::save);
	}

	/**
	 * 按本地 id 删除一个项目
	 */
	public static void delete(SprortProject project) {
		try {
			DBHelper.getDatabase().delete(DBHelper.TABLE_SPORT_PROJECT, "id = ?",
					new String[] { String.valueOf(project.getId()) });
		} catch (DBNotInitializeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全部项目，按本地 id 排序；没有时为空列表
	 */
	public static ArrayList<SprortProject> queryAll() {
		return query(null, null);
	}

	/**
	 * 根据服务器项目 id 查项目，查不到返回 null
	 */
	public static SprortProject queryById(String projectId) {
		ArrayList<SprortProject> list = query("project_id = ?", new String[] { String.valueOf(projectId) });
		// If several rows share the project_id, the one with the lowest local id is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 根据服务器项目 id 查项目名，查不到返回 null
	 */
	public static String queryAreaByProjectId(String projectId) {
		return DBHelper.queryString(DBHelper.TABLE_SPORT_PROJECT, "project_name", "project_id = ?",
				new String[] { String.valueOf(projectId) }, null);
	}

	/**
	 * 根据服务器项目 id 查本地 id，查不到返回 0
	 */
	public static int queryIDByProjectId(String projectId) {
		// The id column is an INTEGER, so a found value parses; a miss yields the default "0",
		// giving 0.
		return Integer.parseInt(DBHelper.queryString(DBHelper.TABLE_SPORT_PROJECT, "id", "project_id = ?",
				new String[] { String.valueOf(projectId) }, "0"));
	}

	private static ArrayList<SprortProject> query(String selection, String[] selectionArgs) {
		return DBHelper.queryList(DBHelper.TABLE_SPORT_PROJECT, COLUMNS, selection, selectionArgs, "id",
				SportPrejctController::read);
	}

	private static void save(SQLiteDatabase db, SprortProject project) {
		ContentValues values = new ContentValues();
		values.put("project_id", project.getProjectId());
		values.put("project_name", project.getProjectName());
		values.put("project_img", project.getProjectImg());
		// The local id is turned into text for the "id = ?" match in DBHelper.save; on insert it
		// becomes the row's id.
		DBHelper.save(db, DBHelper.TABLE_SPORT_PROJECT, "id", String.valueOf(project.getId()), values);
	}

	private static SprortProject read(Cursor cursor) {
		SprortProject project = new SprortProject();
		project.setId(cursor.getInt(0));
		project.setProjectId(cursor.getString(1));
		project.setProjectName(cursor.getString(2));
		project.setProjectImg(cursor.getString(3));
		return project;
	}
}
