/*
 * Turns a push key into a detail page by POSTing the key through CustomRequest. On status "000" it
 * builds the page URL from the returned shop_id and push_id plus the device UUID. It then loads
 * that URL into the given WebView and notifies the activity. If the shop was saved locally, its
 * tel and password are appended. Other statuses are ignored, and network errors show a toast.
 */
package com.prilaria.chain.api;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.WebViewActivity;
import com.prilaria.chain.db.Shop;
import com.prilaria.chain.db.ShopDAO;
import com.prilaria.chain.provider.CustomRequest;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDetailApi {
	private WebViewActivity context = null;
	private RequestQueue rq = null;
	private WebView webView = null;

	public PushDetailApi(WebViewActivity activity,RequestQueue queue,WebView view){
		context = activity;
		webView = view;

		if(queue == null){
			rq = Volley.newRequestQueue(context);
		}else{
			rq = queue;
		}
	}

	public void load(String pushKey){
		Map<String, String> params = new HashMap<String, String>();
		params.put("pk", pushKey);
		// The parameter map carries only pk; everything else is up to CustomRequest.
		rq.add(new CustomRequest(context, Request.Method.POST, "/api/push/detail", params, responseListener, errorlistener));
	}

	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject data) {
			try{
				// A non-"000" status stops silently, with no page and no toast.
				if(!"000".equals(data.getString("statusCode"))) return;

				String sid = data.getString("shop_id");
				String url = String.format("https://tenpo.example/sp/top-push/detail/?sid=%1$s&uid=%2$s&pid=%3$s", sid, SharedData.getUUID(context), data.getString("push_id"));
				// 保存済みの店舗なら電話番号・パスワードを付ける
				Shop shop = new ShopDAO(context).findRow("shop_id", sid);
				// findRow searches the shop_id column; null means no saved row, and the URL then
				// goes out without tel and password.
				if(shop != null){
					// Uri.encode escapes characters such as & and = so the values stay within
					// their own query parameters.
					url += "&tel=" + Uri.encode(shop.getTel()) + "&password=" + Uri.encode(shop.getPassword());
				}
				webView.loadUrl(url);
				// Reached only after loadUrl, on success.
				context.setPushDetail();
			}catch(JSONException e){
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
