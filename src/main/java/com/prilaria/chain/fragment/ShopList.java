/*
 * Callback through which FavoriteShopSearchAPI delivers the parsed favorite shop list.
 */
package com.prilaria.chain.fragment;

import com.prilaria.chain.model.ShopModel;

import java.util.List;

/**
 * お気に入り店舗一覧を受け取る
 *
 */
public interface ShopList {
	void setHallList(List<ShopModel> hallList);
}
