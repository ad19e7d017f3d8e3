/*
 * Fragment that shows the page from its url argument in a JavaScript-enabled WebView with the
 * app's user agent. Its client intercepts every navigation. favorite: links open the favorite shop
 * setup screen with the link's state value. Image links open an image viewer, and other links load
 * in the same view. Each new screen is stacked over this one, and the base progress dialog closes
 * when a page finishes.
 */
package com.prilaria.chain.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilaria.chain.AbstractFragment;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.util.StringUtil;

/**
 * Webページの表示画面
 *
 */
public class WebFragment extends AbstractFragment {

	/** 表示中のWebView */
	private WebView webView = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View createView(final LayoutInflater inflater, final ViewGroup container) {
		webView = new WebView(getActivity());
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString(SharedData.getUA(getActivity().getApplicationContext()));
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Web表示用クライアント
	 *
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			Bundle args = new Bundle();
			// The state query value is passed on as PARAM_STATE for the setup screen.
			if (url.startsWith("favorite:")) {
				// お気に入り店舗の設定
				args.putString("PARAM_STATE", StringUtil.getQueryMap(url).get("state"));
				FavoriteShopSetupFragment favorite = new FavoriteShopSetupFragment();
				favorite.setArguments(args);
				addFragmentToStack(favorite);
			} else if (url.toLowerCase().matches(".+\\.(jpe?g|png|gif)")) {
				// 画像の拡大表示
				args.putString(ImageFragment.IMAGE_PATH, url);
				// The regex must match the whole lowercased URL, so .jpg, .jpeg, .png or .gif
				// count only at the very end; a query after the extension falls through.
				ImageFragment image = new ImageFragment();
				image.setArguments(args);
				addFragmentToStack(image);
			} else {
				// ページ内のリンクはこの画面に表示
				view.loadUrl(url);
			}
			// Returning true tells WebView the app handled every URL itself, including the plain
			// loadUrl branch.
			return true;
		}

		@Override
		public void onPageFinished(final WebView view, final String uri) {
			super.onPageFinished(view, uri);
			// Runs for every finished page; later calls find the dialog already closed and do
			// nothing.
			finishProgress();
		}
	}
}
