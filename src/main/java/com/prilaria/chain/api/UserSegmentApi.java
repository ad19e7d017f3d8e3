/*
 * Registers or changes the user's record for a shop through Volley, appending caller-supplied
 * query parameters. It reports to the UserAccount screen whether the server refused the request.
 * On success it stores user_no and model_change_pin in SharedData before calling result. setParam
 * must come before load for its values to be sent, and they stay set for later loads.
 */
package com.prilaria.chain.api;

import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.UserAccount;
import com.prilaria.chain.util.DeployUtil;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSegmentApi{
	
	private UserAccount context = null;
	private RequestQueue rq = null;
	private ArrayList<NameValuePair> params = null;
	private String shopId = null;
	
	public UserSegmentApi(UserAccount a,RequestQueue queue,String sid){
		context = a;
		shopId = sid;
		
		if(queue == null){
			rq = Volley.newRequestQueue(context);
		}else{
			rq = queue;
		}
		
	}
	
	// Leaves context, queue and shop id unset.
	public UserSegmentApi(Class<UserAccount> c,RequestQueue queue,String sid){
	}
	
	public void setParam(ArrayList<NameValuePair> p){
		params = p;
	}
	
	public void load(String action){
		String url = null;
		
		// "update" targets the regist endpoint and "change" the change endpoint; action must not
		// be null.
		if(action.equals("update")){
			url = String.format(
					"http://api.example/api/user/regist?key=YOUR_API_KEY&msid=%1$s&uid=%2$s", 
					shopId, 
					SharedData.getUUID(context));
		
		}else if(action.equals("change")){
			url = String.format(
					"http://api.example/api/user/change?key=YOUR_API_KEY&msid=%1$s&uid=%2$s", 
					shopId, 
					SharedData.getUUID(context));
		}
		
		if(params != null){
			// URLEncodedUtils form-encodes each pair in UTF-8, e.g. a=1 and b=x y become
			// &a=1&b=x+y.
			url += "&" + URLEncodedUtils.format(params, "UTF-8");
		}
		
		DeployUtil.debugLog(context, "API_URL_REGIST_SEGMENT", url);
		
		JsonObjectRequest req = new JsonObjectRequest(url, null, authListener,errorlistener);
		req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		rq.add(req);
	}
	
	private Response.Listener<JSONObject> authListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject data) {

			String code = "";
			boolean isError = false;
			
			try{
				code = data.getString("statusCode");
				
				// Both 801 and 201 call result with isError true. 801 shows the server's message
				// if there is one, and 201 shows a not-found toast.
				if("801".equals(code)){
					isError = true;
					if(!data.optString("message").equals("")){
						Toast.makeText(context,data.getString("message"),Toast.LENGTH_LONG).show();
					}
					
				}else if("201".equals(code)){
					isError = true;
					Toast.makeText(context, "データが見つかりません" , Toast.LENGTH_LONG).show();
				}else{
					
					// Any code other than 000, 801 or 201 throws, so result is skipped and an
					// error toast with the code appears.
					if(!"000".equals(code)) throw new Exception();
					
					// Each value is saved only if present, so a value stored earlier survives a
					// reply that lacks it.
					if(data.has("user_no")){
						SharedData.setUserId(context, data.getString("user_no"));
					}
					
					if(data.has("model_change_pin")){
						SharedData.setUserPin(context, data.getString("model_change_pin"));
					}
				}

				context.result(isError);
				
			}catch(JSONException e){
			}catch(Exception e){
				Toast.makeText(context, "エラー: " + code , Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private Response.ErrorListener errorlistener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
			error.printStackTrace();
		}
	};
	
}
