/*
 * Sends a request to the API host with the given path and form parameters, and hands the response
 * body to the listener as a JSONObject. Volley calls getParams to build the request body. It calls
 * parseNetworkResponse to decode the body and deliverResponse with the parsed object. An unknown
 * charset or invalid JSON becomes a ParseError, which goes to the error listener instead of the
 * listener.
 */
package com.prilaria.chain.provider;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.prilaria.chain.util.DeployUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIサーバーへのリクエスト（パラメータはフォーム送信、応答はJSON）
 *
 */
public class CustomRequest extends Request<JSONObject> {

	private static final String API_HOST = "http://api.example";

	private Map<String, String> params = null;
	private Response.Listener<JSONObject> listener = null;

	public CustomRequest(Context context, int method, String path, Map<String, String> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// path is appended to the host constant as it is, with no separator added, so it must
		// carry its own leading slash.
		super(method, API_HOST + path, errorListener);
		this.params = params;
		this.listener = listener;

		// This is logged only when the build is debuggable (see DeployUtil.debugLog).
		DeployUtil.debugLog(context, "API_URL", API_HOST + path);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with UTF-8 when none is given. Cache
			// headers from the same response are attached to the success result.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
