/*
 * Saves and looks up Shop rows. Each call opens a fresh DBHelper and closes it in finally, so no
 * connection outlives the method. Errors are logged and swallowed: save then writes nothing, and
 * findRow returns null.
 */
package com.prilaria.chain.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

public class ShopDAO{

	private static final String TAG = ShopDAO.class.getSimpleName();
	
	private Context context;
	
	public ShopDAO(Context context){
		this.context = context;
	}
	
	public void save(Shop shop){
		DBHelper dbHelper = new DBHelper(context);
		try {
			Dao<Shop, Integer> dao = dbHelper.getDao(Shop.class);
			
			//保存
			dao.createOrUpdate(shop);
		} catch (Exception e) {
			Log.e(TAG, "例外が発生しました", e);
		} finally {
			dbHelper.close();
		}
	}
	
	/**
	 * 指定列の値が一致する行を検索する
	 * @param key 列名
	 * @param id 値
	 * @return 見つかった行、なければ null
	 */
	public Shop findRow(String key, String id){
		DBHelper dbHelper = new DBHelper(context);
		Shop shop = null;
		try {
			Dao<Shop, Integer> dao = dbHelper.getDao(Shop.class);
			// Sorting by id descending means that when several rows match, queryForFirst returns
			// the one with the highest id. key is used as a column name just as given.
			PreparedQuery<Shop> prepare = dao.queryBuilder().orderBy("id", false).where().eq(key, id).prepare();
			shop = dao.queryForFirst(prepare);
		} catch (Exception e) {
			Log.e(TAG, "例外が発生しました", e);
		} finally {
			dbHelper.close();
		}
		return shop;
	}

}
