/*
 * Fetches one shop's info by GET for the WebView activity. On status "000" it saves the shop id,
 * tel and password to the local shop table, sets the started flag, and passes name, address,
 * coordinates and tracking id to the activity as a map marker. Other statuses are ignored, JSON
 * errors are printed, and network failures show a toast. PushDetailApi later reads the saved row
 * to extend push detail URLs.
 */
package com.prilaria.chain.api;

import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.WebViewActivity;
import com.prilaria.chain.db.Shop;
import com.prilaria.chain.db.ShopDAO;
import com.prilaria.chain.db.ShopDto;
import com.prilaria.chain.util.DeployUtil;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSaveApi {
	private WebViewActivity context = null;
	private RequestQueue rq = null;
	private String shopId = null;

	public ShopSaveApi(WebViewActivity activity,RequestQueue queue,String sid){
		context = activity;
		shopId = sid;

		if(queue == null){
			rq = Volley.newRequestQueue(context);
		}else{
			rq = queue;
		}
	}

	public void load(){
		// The constructor's shop id goes into msid; uid comes from SharedData.
		String url = String.format("http://api.example/api/shop/info?key=YOUR_API_KEY&msid=%1$s&uid=%2$s", shopId,SharedData.getUUID(context));

		DeployUtil.debugLog(context, "API_URL_SHOP_INFO", url);

		JsonObjectRequest req = new JsonObjectRequest(url, null, responseListener,errorlistener);
		req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		rq.add(req);
	}

	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject data) {
			try{
				// Any other status returns before anything is saved.
				if(!"000".equals(data.getString("statusCode"))) return;

				// 店舗を保存（プッシュ詳細の電話番号・パスワード用）
				new ShopDAO(context).save(new Shop(data.getString("shop_id"), data.getString("tel"), data.getString("password")));
				// Set only after save returns, so a failed read of shop_id, tel or password leaves
				// the flag untouched.
				SharedData.setStarted(context, 1);

				// 地図のマーカー
				context.setMarker(new ShopDto(data.getString("shop_name"), data.getString("address"),
						data.getDouble("lat"), data.getDouble("lng"), data.getString("tracking_id")));
			}catch(JSONException e){
				// A missing or non-numeric field stops at that point; a bad lat or lng skips the
				// marker but not the save and flag before it.
				e.printStackTrace();
			}
		}
	};

	private Response.ErrorListener errorlistener =  new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
		}
	};
}
