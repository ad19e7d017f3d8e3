/*
 * Shows one image in a WebView with zoom. The image URL comes from the fragment arguments under
 * IMAGE_PATH, and the progress indicator ends when the page finishes loading.
 */
package com.prilaria.chain.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilaria.chain.AbstractFragment;

/**
 * 画像の拡大表示画面
 *
 */
public class ImageFragment extends AbstractFragment {
	
	/**
	 * Argument key that callers set to the image URL. It is package-private so other classes in
	 * this package can build the arguments.
	 */
	static final String IMAGE_PATH = "IMAGE_PATH";
	
	/** 親 */
	private WebView webView = null;
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle arg = getArguments();
		// createView must already have set webView. The path is loaded exactly as given.
		String path = arg.getString(IMAGE_PATH);
		//webViewにセット
		webView.loadUrl(path);
	}
	
	@Override
	public View createView(final LayoutInflater inflater, final ViewGroup container) {
		webView = new WebView(getActivity().getApplicationContext());
		webView.setWebViewClient(new MyWebViewClient());
		// Built-in zoom controls let the user pinch to enlarge the image.
		webView.getSettings().setBuiltInZoomControls(true);
		return webView;
	}
	
	/**
	 * Web表示用クライアント
	 *
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(final WebView view, final String uri) {
			super.onPageFinished(view, uri);
			finishProgress();
		}
	}
}
