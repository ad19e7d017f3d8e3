/*
 * AsyncTaskLoader that POSTs form-encoded UTF-8 parameters to a URL, reads the whole response body
 * and parses it as a JSON object. It returns null on any failure. Each start forces a new load,
 * with no check for a cached result.
 */
package com.prilaria.chain.api.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * パラメータをPOSTしてJSONを受け取るLoader
 *
 */
public class PostLoader extends AsyncTaskLoader<JSONObject> {

	private String url = null;
	private List<NameValuePair> params = null;

	public PostLoader(Context context, String url, List<NameValuePair> params) {
		super(context);
		this.url = url;
		this.params = params;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	/**
	 * 通信・解析に失敗した時は null を返す
	 */
	@Override
	public JSONObject loadInBackground() {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			// For example, [sid=1, uid=a b] is written as sid=1&uid=a+b.
			out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
			out.close();

			// getInputStream throws for HTTP error statuses of 400 and above, which ends in the
			// catch with null.
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads 4096-byte chunks until read returns -1.
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("PostLoader", url, e);
			return null;
		} finally {
			if (con != null) {
				// Runs on both success and failure.
				con.disconnect();
			}
		}
	}
}
