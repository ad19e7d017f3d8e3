/*
 * Callback through which FavoriteShopSetupAPI delivers the shops of one region.
 */
package com.prilaria.chain.fragment;

import com.prilaria.chain.model.ShopModel;

import java.util.List;

/**
 * 地域の店舗一覧を受け取る
 *
 */
public interface StateShopList {
	void setStateHallList(List<ShopModel> hallList);
}
