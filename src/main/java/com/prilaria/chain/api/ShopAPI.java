/*
 * Registers the device with the main shop. load makes sure a random device UUID is stored, adds
 * msid and uid to the POST parameters and starts loader id 2 on the activity's support
 * LoaderManager. On status "000", the returned tracking_id is saved to SharedData.
 */
package com.prilaria.chain.api;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.prilaria.chain.TopMenuActivity;
import com.prilaria.chain.api.loader.PostLoader;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メイン店舗の情報取得（初回起動時は端末IDを作成）
 *
 */
public class ShopAPI extends AbstractAPI {
	private static final int SHOP_ID = 2;
	private static final String SHOP_URL = "http://api.example/api/shop/info";

	private TopMenuActivity menuActivity = null;

	public ShopAPI(TopMenuActivity a) {
		super(a);

		menuActivity = a;
	}

	public void load(){
		// 端末IDがなければ作成する（トップページのURLに使う）
		if (SharedData.getUUID(menuActivity).length() == 0) {
			// Created only when none is stored, so later launches reuse the same UUID.
			SharedData.setUUID(menuActivity, UUID.randomUUID().toString());
		}
		// msid repeats shop_main_id, which the base constructor already sent as sid.
		params.add(new BasicNameValuePair("msid", menuActivity.getString(R.string.shop_main_id)));
		params.add(new BasicNameValuePair("uid", SharedData.getUUID(menuActivity)));

		menuActivity.getSupportLoaderManager().restartLoader(SHOP_ID, null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		return new PostLoader(menuActivity.getApplicationContext(), SHOP_URL, params);
	}

	@Override
	void loadFinish(JSONObject data) throws JSONException {
		// Any other status leaves the stored tracking id unchanged.
		if ("000".equals(data.getString("statusCode"))) {
			SharedData.setTrackingId(menuActivity, data.getString("tracking_id"));
		}
	}
}
