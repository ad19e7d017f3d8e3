/*
 * Requests the user's stamp ticket for a shop, sending the shop id, device user id and user agent.
 * On statusCode "000" it tells the WebView activity to show its ticket page. The isLoading flag
 * lets only one request be in flight: getTicket sets it and both listeners clear it. Volley
 * delivers both callbacks on the main thread.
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
import com.prilaria.chain.util.DeployUtil;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.util.StringUtil;
import com.prilaria.chain.vid50058.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketLoadApi {
	private WebViewActivity context = null;
	private RequestQueue rq = null;
	private boolean isLoading = false;
	private String shopId = null;
	
	public TicketLoadApi(WebViewActivity activity,RequestQueue queue,String sid){
		context = activity;
		shopId = sid;

		if(queue == null){
			rq = Volley.newRequestQueue(context);
		}else{
			rq = queue;
		}
	}
	public void getTicket(){
		// The URL is built and logged on every call, even when the request is then skipped because
		// one is already pending.
		String url = String.format("http://api.example/api/stamp/ticket?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&ua=%3$s", shopId,SharedData.getUUID(context),StringUtil.url2encode(SharedData.getUA(context)));

		DeployUtil.debugLog(context, "API_URL_STAMP_TICKET_GET", url);

		if(!isLoading){
			isLoading = true;
			JsonObjectRequest req = new JsonObjectRequest(url, null, responseListener,errorlistener);
			req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			rq.add(req);
		}
	}
	
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject data) {
			String code = null;
			// The flag is cleared before parsing, so a bad reply cannot leave it stuck and block
			// later calls.
			isLoading = false;
			try{
				code = data.getString("statusCode");
				// An 801 with a message shows that message. Since 801 is not "000", the generic
				// error toast follows as well.
				if("801".equals(code) && !data.getString("message").equals("")){
					Toast.makeText(context,data.getString("message"),Toast.LENGTH_LONG).show();
				}
				
				if(!"000".equals(code)) throw new Exception();

				context.getTicketPage();
			}catch(JSONException e){
				e.printStackTrace();
			}catch(Exception e){
				Toast.makeText(context, "エラー: " + code , Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private Response.ErrorListener errorlistener =  new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			isLoading = false;
			Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
			error.printStackTrace();
		}
	};
}
