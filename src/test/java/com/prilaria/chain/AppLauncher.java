/*
 * Drives the app from the command line and prints what each screen shows. start opens
 * TopMenuActivity with a launcher intent. For each non-empty entry of the comma-separated "tap"
 * property, it hands the URL to the current screen's WebViewClient. show runs after each step: it
 * waits a fixed time, builds any activity that was started, and prints the screen class, the
 * loaded URL, the text of a new dialog and the newest toast. lastDialog and toasts carry over
 * between steps, so each dialog and each toast is printed once.
 */
package com.prilaria.chain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * アプリの起動（mvn -B test -Dtest=AppLauncher [-Dtap=url1,url2]）：
 * APIサーバーの代役を起動し、ランチャーと同じインテントで TopMenuActivity を開いて画面の内容を表示する。
 * -Dtap の各URLを今の画面の WebViewClient に渡し（リンクのタップ）、その結果の画面を表示する。
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends ServerTest {

	/**
	 * Number of toasts already printed. It is compared with shownToastCount so that only a newer
	 * toast is reported.
	 */
	private int toasts = 0;
	/**
	 * The last dialog printed, kept so that the same latest dialog is not printed again on later
	 * steps.
	 */
	private Dialog lastDialog = null;

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = show(Robolectric.buildActivity(TopMenuActivity.class, launcher).setup().get());
		// With no property, the default "" splits into one empty entry, which is skipped, so only
		// the start screen is shown. In "a,,b" the empty middle entry is skipped in the same way.
		for (String url : System.getProperty("tap", "").split(",")) {
			if (url.isEmpty()) {
				continue;
			}
			// The WebView is searched again at each step, because show may have replaced the
			// screen.
			WebView webView = findWebView(screen.getWindow().getDecorView());
			System.out.println("\ntap: " + url);
			if (webView == null) {
				System.out.println("  (this screen has no web page)");
				continue;
			}
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
			screen = show(screen);
		}
	}

	/** 応答を待って画面を表示する。新しい画面が開いたらそれを返す */
	private Activity show(Activity screen) throws Exception {
		settle();
		// getNextStartedActivity removes the intent from the queue, so each started screen is
		// followed once, and at most one per step.
		Intent started = shadowOf(screen.getApplication()).getNextStartedActivity();
		if (started != null) {
			System.out.println("  started: " + started + " " + started.getExtras());
			// An intent with no component, such as an ACTION_VIEW for an outside link, is printed,
			// but no screen is built for it. The old screen stays current.
			if (started.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, started).setup().get();
				// The wait runs again so that the new screen's own requests are answered before it
				// is printed.
				settle();
			}
		}
		System.out.println("  screen: " + screen.getClass().getSimpleName());
		WebView webView = findWebView(screen.getWindow().getDecorView());
		if (webView != null) {
			System.out.println("  shows: " + shadowOf(webView).getLastLoadedUrl());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// isShowing leaves out a latest dialog that has already been dismissed.
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		return screen;
	}

	/** 通信の応答が届くまでメインスレッドを回す */
	private static void settle() throws InterruptedException {
		// This is a fixed wait of at least 1.5 s of sleep (100 × 15 ms) rather than a condition.
		// The main looper is idled on every round, so responses posted to the main thread are
		// delivered.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(15);
		}
	}

	private static WebView findWebView(View view) {
		// 隠れている画面（戻る先として残した画面）は除く
		if (view.getVisibility() == View.GONE) {
			return null;
		}
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			// The search is depth-first in child order, and the first visible WebView found is
			// used.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// isShown also leaves out text inside hidden parents. Empty texts are skipped, and each
		// printed text is wrapped in brackets.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.isShown()) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
