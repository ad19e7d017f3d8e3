/*
 * Fetches the shops of one region by POSTing its state value, after the base key and sid, through
 * a PostLoader on the calling fragment's LoaderManager. The parsed ShopModel list goes to
 * setStateHallList.
 */
package com.prilaria.chain.api;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import com.prilaria.chain.api.loader.PostLoader;
import com.prilaria.chain.fragment.StateShopList;
import com.prilaria.chain.model.ShopModel;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地域の店舗一覧取得
 *
 */
public class FavoriteShopSetupAPI extends AbstractAPI {
	private static final int STATE_SHOP_ID = 3;
	private static final String STATE_SHOP_URL = "http://api.example/api/shop/list";

	private Fragment fragment = null;
	private StateShopList callback = null;

	public <F extends Fragment & StateShopList> FavoriteShopSetupAPI(F f, String state) {
		super(f.getActivity());

		fragment = f;
		callback = f;
		// The state is fixed at construction, so another region needs a new instance.
		params.add(new BasicNameValuePair("state", state));
	}

	public void load(){
		// Uses id 3 and restarts, discarding any earlier result for this id.
		fragment.getLoaderManager().restartLoader(STATE_SHOP_ID, null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		return new PostLoader(activity.getApplicationContext(), STATE_SHOP_URL, params);
	}

	@Override
	void loadFinish(JSONObject data) throws JSONException {
		callback.setStateHallList(ShopModel.fromItems(data));
	}
}
