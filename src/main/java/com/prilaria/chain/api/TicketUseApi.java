/*
 * Either uses or deletes the ticket identified by completeId, chosen by act, and reports success
 * to the ticket dialog through result. The request goes out on the given queue or a new Volley
 * queue. Replies are ignored once the dialog fragment is detached, and only statusCode "000"
 * reaches result.
 */
package com.prilaria.chain.api;

import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.fragment.TicketUseDialogFragment;
import com.prilaria.chain.util.DeployUtil;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketUseApi {
	private TicketUseDialogFragment context = null;
	private RequestQueue rq = null;
	private String shopId = null;
	
	public TicketUseApi(TicketUseDialogFragment f,RequestQueue queue,String sid){
		context = f;
		shopId = sid;

		if(queue == null){
			rq = Volley.newRequestQueue(context.getActivity());
		}else{
			rq = queue;
		}
		
	}
	public void load(String act,String completeId){
		String url = null;

		// Only the exact string "use" hits the usestamp endpoint; any other value calls
		// privilegedel. act must not be null, and completeId is inserted without encoding.
		if(act.equals("use")){
			url = String.format(
					"http://api.example/api/stamp/usestamp?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&complete_id=%3$s", 
					shopId, 
					SharedData.getUUID(context.getActivity()),
					completeId);
			
			DeployUtil.debugLog(context.getActivity(), "API_URL_STAMP_TICKET_USE", url);
		}else{
			url = String.format(
					"http://api.example/api/stamp/privilegedel?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&complete_id=%3$s", 
					shopId, 
					SharedData.getUUID(context.getActivity()),
					completeId);
			
			DeployUtil.debugLog(context.getActivity(), "API_URL_STAMP_TICKET_DEL", url);
		}

		JsonObjectRequest req = new JsonObjectRequest(url, null, responseListener,errorlistener);
		req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		rq.add(req);
	}
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject data) {
			// Without this guard, getActivity() would be used after the dialog is detached.
			if(!context.isAdded()) return;
			String code = null;
			try{
				// optString yields "" when statusCode is missing. Such a reply therefore falls to
				// the generic branch and shows "エラー: " rather than throwing a JSONException.
				code = data.optString("statusCode");
				if("801".equals(code) && !data.optString("message").equals("")){
					// The 801 message is shown, then the check below throws and the generic error
					// toast with 801 follows.
					Toast.makeText(context.getActivity(),data.getString("message"),Toast.LENGTH_LONG).show();
				}
				
				if(!"000".equals(code)) throw new Exception();
				
				context.result();
				
			}catch(JSONException e){
				e.printStackTrace();
			}catch(Exception e){
				Toast.makeText(context.getActivity(), "エラー: " + code , Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private Response.ErrorListener errorlistener =  new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if(!context.isAdded()) return;
			Toast.makeText(context.getActivity(), context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
		}
	};
}
