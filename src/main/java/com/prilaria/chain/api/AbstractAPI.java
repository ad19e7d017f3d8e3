/*
 * Base for Loader-driven API calls. The constructor seeds the POST parameters with an API key and
 * the main shop id, and subclasses add their own and start a loader. onLoadFinished hands a
 * non-null JSON response to loadFinish. A null result, which PostLoader returns on network or
 * parse failure, ends silently, while JSON errors thrown by loadFinish are only logged.
 */
package com.prilaria.chain.api;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.prilaria.chain.vid50058.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loaderで読み込むAPIの共通処理
 *
 */
public abstract class AbstractAPI implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * Loader ids must differ per API sharing a LoaderManager; the subclasses use 2, 3 and 4.
	 */
	private static final int TICKER_ID = 1;
	private static final String TICKER_URL = "http://api.example/api/ticker";

	protected FragmentActivity activity = null;

	/** POSTパラメータ */
	protected ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	/**
	 * Every request therefore starts with key and sid ahead of any subclass parameters.
	 */
	public AbstractAPI(FragmentActivity a) {
		activity = a;
		params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
		params.add(new BasicNameValuePair("sid", a.getString(R.string.shop_main_id)));
	}

	protected int getTickerID() {
		return TICKER_ID;
	}

	protected String getTickerURL() {
		return TICKER_URL;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
		// 通信エラーの時は null
		if (data == null) {
			// No callback runs on failure, so callers get neither a result nor an error.
			return;
		}
		try {
			loadFinish(data);
		} catch (JSONException e) {
			Log.e(getClass().getSimpleName(), "応答を読めませんでした", e);
		}
	}

	/**
	 * No reference to the loader's data is kept, so there is nothing to clear.
	 */
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
	}

	/**
	 * 読み込み完了時の処理
	 */
	abstract void loadFinish(JSONObject data) throws JSONException;
}
