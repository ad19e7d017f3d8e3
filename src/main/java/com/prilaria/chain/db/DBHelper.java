/*
 * Opens the SQLite database through OrmLite and, when the file is first created, builds the table
 * mapped from Shop. The one-argument constructor uses DB_VERSION, and the other lets callers pick
 * the schema version.
 */
package com.prilaria.chain.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * マスターテーブルの作成
 *
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
	
	protected static final String DB_NAME = "vid.db";
	protected static final Integer DB_VERSION = 1;
	
	public DBHelper(Context context, int version){
		super(context, DB_NAME, null, version);
	}
	
	public DBHelper(Context context){
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
		try {
			// If createTable throws, the error is only logged and not rethrown, so onCreate
			// returns normally.
			TableUtils.createTable(connectionSource, Shop.class);
		} catch (SQLException e) {
			Log.e(DBHelper.class.getName(), "データベースを作成できませんでした", e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		
	}
}
