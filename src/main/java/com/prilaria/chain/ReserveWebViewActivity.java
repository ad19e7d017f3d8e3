/*
 * Opens a reservation or registration web page in a WebView with the stored user agent. It picks a
 * chain-wide shop list URL or a single-shop URL from intent extras and appends the device UUID.
 */
package com.prilaria.chain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.util.StringUtil;
import com.prilaria.chain.vid50058.R;

/**
 * 予約・登録ページ
 *
 */
public class ReserveWebViewActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_top);

		Intent intent = getIntent();
		// reserve（予約） / regist（登録）
		String type = StringUtil.null2string(intent.getStringExtra("TYPE"));
		// After null2string, an empty TYPE falls back to "reserve".
		if (type.length() == 0) {
			type = "reserve";
		}
		String uid = SharedData.getUUID(getApplicationContext());

		String url;
		if ("ACTION_SHOP_LIST".equals(intent.getStringExtra("ACTION"))) {
			// チェーンの店舗一覧
			url = String.format("http://shop-portal.example/sp/%1$s/shop-list?sid=%2$s&uid=%3$s", type, getString(R.string.shop_main_id), uid);
		} else {
			// If the shop_id extra is absent, String.format writes the text "null" into sid.
			url = String.format("http://shop-app.example/sp/%1$s?sid=%2$s&uid=%3$s", type, intent.getStringExtra("shop_id"), uid);
		}

		WebView webView = (WebView) findViewById(R.id.webViewTop);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString(SharedData.getUA(getApplicationContext()));
		webView.loadUrl(url);
	}
}
