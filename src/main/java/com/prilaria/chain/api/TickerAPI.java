/*
 * Fetches ticker items through the activity's support LoaderManager, using a PostLoader built with
 * the ticker URL and params. loadFinish joins the text of each entry in items.
 */
package com.prilaria.chain.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.prilaria.chain.TopMenuActivity;
import com.prilaria.chain.api.loader.PostLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TickerAPI extends AbstractAPI {
	private TopMenuActivity menuActivity = null;
	
	public TickerAPI(TopMenuActivity a) {
		super(a);
		
		menuActivity = a;
    }
	
	public void load(){
		// restartLoader drops any loader under the ticker ID, so each call starts a fresh request.
		menuActivity.getSupportLoaderManager().restartLoader(getTickerID(), null, this);
	}
    
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		Context c = menuActivity.getApplicationContext();
		return new PostLoader(c, getTickerURL() , params);
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}

	@Override
	void loadFinish(JSONObject data) throws JSONException {
		StringBuilder text = new StringBuilder();
		
		if(data.has("items")){
			JSONArray items = data.getJSONArray("items");
			// Each item's text is followed by a space, e.g. "A" and "B" give "A B ".
			for (int i = 0; i < items.length(); i++) {
				text.append(items.getJSONObject(i).getString("text"));
				text.append(" ");
			}
		}
	}
}
