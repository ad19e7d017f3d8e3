/*
 * Static helpers: a debug log that only runs in debuggable builds, and the default WebView user
 * agent string.
 */
package com.prilaria.chain.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.webkit.WebSettings;

/**
 * デバッグ・端末情報のユーティリティ
 *
 */
public class DeployUtil {

	/**
	 * デバッグビルドの時だけログを出力する
	 */
	public static void debugLog(Context context, String tag, String msg) {
		// FLAG_DEBUGGABLE reflects the built manifest, so a non-debuggable build logs nothing here
		// whatever the tag.
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.d(tag, msg);
		}
	}

	/**
	 * WebViewの標準ユーザーエージェントを取得する
	 */
	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}
}
