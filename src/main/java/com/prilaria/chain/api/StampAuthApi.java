/*
 * Sends a stamp code for a shop and the device's user id to the stamp server with Volley, and
 * hands the reply back to the owning stamp dialog. load builds the GET URL. The response listener
 * pulls out statusCode and an optional stamp_url and passes both to the fragment's result method.
 * Network failures only show a toast. Both listeners return early once the fragment is no longer
 * added, so no callback reaches a detached dialog.
 */
package com.prilaria.chain.api;

import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.fragment.StampAuthDialogFragment;
import com.prilaria.chain.util.DeployUtil;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.util.StringUtil;
import com.prilaria.chain.vid50058.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StampAuthApi {
	
	private StampAuthDialogFragment context = null;
	private RequestQueue rq = null;
	private String shopId = null;
	
	public StampAuthApi(StampAuthDialogFragment f,RequestQueue queue,String sid){
		context = f;
		shopId = sid;
		
		// When no queue is shared, a private one is built from the fragment's activity, so the
		// fragment must already be attached at construction.
		if(queue == null){
			rq = Volley.newRequestQueue(context.getActivity());
		}else{
			rq = queue;
		}
		
	}
	
	public void load(String code,String stampCount){
		String url = null;
		
		// A count of "0" leaves stamp_count out of the URL. Any other value, e.g. "3", is appended
		// unencoded as &stamp_count=3. stampCount must not be null. code is passed through
		// StringUtil.url2encode and stampCount is not.
		if(stampCount.equals("0")){
			url = String.format(
					"http://api.example/api/stamp/codestamp?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&code=%3$s", 
					shopId, 
					SharedData.getUUID(context.getActivity()),
					StringUtil.url2encode(code));
		}else{
			url = String.format(
					"http://api.example/api/stamp/codestamp?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&code=%3$s&stamp_count=%4$s", 
					shopId, 
					SharedData.getUUID(context.getActivity()),
					StringUtil.url2encode(code),
					stampCount);
		}
		
		DeployUtil.debugLog(context.getActivity(), "API_URL_STAMP_AUTH_CODE", url);
		
		JsonObjectRequest req = new JsonObjectRequest(url, null, responseListener,errorlistener);
		rq.add(req);
	}
	
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject data) {
			if(!context.isAdded()) return;
			String code = null;

			try{
				code = data.getString("statusCode");

				String stamp_url = "";
				if(data.has("stamp_url")){
					stamp_url = data.getString("stamp_url");
				}
				
				// Every statusCode is passed on, not only success, and a missing stamp_url arrives
				// as an empty string.
				context.result(code,stamp_url);
				
			}catch(JSONException e){
				e.printStackTrace();
			}catch(Exception e){
				Toast.makeText(context.getActivity(), "エラー: " + code , Toast.LENGTH_LONG).show();
			}
		}
	};

	private Response.ErrorListener errorlistener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if(!context.isAdded()) return;
			Toast.makeText(context.getActivity(), context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
		}
	};
	
}
