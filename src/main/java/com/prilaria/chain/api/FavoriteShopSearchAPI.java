/*
 * Fetches the user's favorite shops by POSTing the device uid, after the base key and sid, through
 * a PostLoader on the calling fragment's LoaderManager. The parsed ShopModel list goes to that
 * fragment's setHallList.
 */
package com.prilaria.chain.api;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import com.prilaria.chain.api.loader.PostLoader;
import com.prilaria.chain.fragment.ShopList;
import com.prilaria.chain.model.ShopModel;
import com.prilaria.chain.util.SharedData;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * お気に入り店舗一覧取得
 *
 */
public class FavoriteShopSearchAPI extends AbstractAPI {
	private static final int FAVORITE_ID = 4;
	private static final String FAVORITE_URL = "http://api.example/api/favorite/list";

	private Fragment fragment = null;
	private ShopList callback = null;

	/**
	 * The intersection bound makes one object both the loader host and the result callback.
	 */
	public <F extends Fragment & ShopList> FavoriteShopSearchAPI(F f) {
		super(f.getActivity());

		fragment = f;
		callback = f;
		params.add(new BasicNameValuePair("uid", SharedData.getUUID(activity)));
	}

	public void load(){
		// restartLoader drops any earlier loader under id 4, so each call sends a fresh request.
		fragment.getLoaderManager().restartLoader(FAVORITE_ID, null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		return new PostLoader(activity.getApplicationContext(), FAVORITE_URL, params);
	}

	@Override
	void loadFinish(JSONObject data) throws JSONException {
		callback.setHallList(ShopModel.fromItems(data));
	}
}
