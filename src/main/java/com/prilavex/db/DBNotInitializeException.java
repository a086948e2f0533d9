/*
 * Checked exception carrying a message that reports the database has not been created yet.
 */
package com.prilavex.db;

/**
 * 数据库还未创建
 */
public class DBNotInitializeException extends Exception{

	private static final long serialVersionUID = 5502128780973894350L;

	public DBNotInitializeException(String msg){
		super(msg);
	}
}
