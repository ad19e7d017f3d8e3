/*
 * ORMLite entity for the shop table: a generated id plus shop_id, tel and password columns,
 * readable through the tel and password getters.
 */
package com.prilaria.chain.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 店舗テーブル
 *
 */
@DatabaseTable(tableName = "shop")
public class Shop {

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(columnName = "shop_id")
	private String shopId;

	@DatabaseField
	private String tel;

	@DatabaseField
	private String password;

	/**
	 * ORMLite needs a no-argument constructor to build rows when reading.
	 */
	public Shop() {
	}

	public Shop(String shopId, String tel, String password) {
		this.shopId = shopId;
		this.tel = tel;
		this.password = password;
	}

	public String getTel() {
		return tel;
	}

	public String getPassword() {
		return password;
	}
}
