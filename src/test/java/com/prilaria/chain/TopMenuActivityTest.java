/*
 * Checks TopMenuActivity opened with the launcher intent: the first load with a new device id, and
 * where each top-menu link leads. tap hands a link to the top WebView's client, waits until an
 * activity start is queued and returns that intent. Tests build that intent into the next screen
 * and check the URL it loads. Several tests change the server's shop list or alert data between
 * taps, and the later taps see the changed data.
 */
package com.prilaria.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.android.volley.NetworkDispatcher;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TopMenuActivityTest extends ServerTest {

	private TopMenuActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(TopMenuActivity.class, intent).setup().get();
	}

	/** トップメニューのリンクをタップして、開かれた画面のインテントを返す */
	private Intent tap(TopMenuActivity activity, String url) throws Exception {
		WebView webView = (WebView) activity.findViewById(R.id.webViewTop);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		final ShadowApplication app = shadowOf(activity.getApplication());
		final Intent[] started = new Intent[1];
		// The assignment inside the lambda both takes the queued intent and keeps it, and waitFor
		// stops as soon as one appears.
		waitFor(() -> (started[0] = app.getNextStartedActivity()) != null);
		return started[0];
	}

	private static long dispatchers() {
		// Counts the live Volley network dispatcher threads. It is used to check that repeated
		// taps do not add more of them.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	private String loadedUrl(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void launchLoadsTopMenuWithNewDeviceId() throws Exception {
		final TopMenuActivity activity = launch();
		String uid = SharedData.getUUID(activity);
		// A device id is created on first launch, and the top menu URL carries it together with
		// sid 1000.
		assertFalse(uid.isEmpty());
		assertEquals("https://shop-portal.example/sp/top-menu?sid=1000&uid=" + uid, loadedUrl((WebView) activity.findViewById(R.id.webViewTop)));
		// ShopAPI がメイン店舗のトラッキングIDを保存する
		waitFor(() -> !SharedData.getTrackingId(activity).isEmpty());
		assertEquals("UA-0000-1000", SharedData.getTrackingId(activity));
	}

	@Test
	public void menuAndStampLinksOpenTheirSections() throws Exception {
		TopMenuActivity activity = launch();
		String uid = SharedData.getUUID(activity);

		Intent menu = tap(activity, "top-menu-menu://?top_menu_id=5&top_menu_type=2");
		// top_menu_id from the link's query becomes the menu_id extra. The menu page URL carries
		// it again as top_menu_id.
		assertEquals("5", menu.getStringExtra("menu_id"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, menu).setup().get();
		assertEquals("http://shop-app.example/sp/menu?sid=1000&top_menu_id=5&uid=" + uid, loadedUrl((WebView) page.findViewById(R.id.webView)));

		Intent stamp = tap(activity, "top-menu-stamp:");
		// 結果を待つので新しいタスクにしない
		assertEquals(0, stamp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		page = Robolectric.buildActivity(WebViewActivity.class, stamp).setup().get();
		assertEquals("http://shop-app.example/sp/stamp?sid=1000&uid=" + uid, loadedUrl((WebView) page.findViewById(R.id.webView)));
	}

	@Test
	public void shopLinkOpensSearchForSeveralBranchesAndTheBranchForOne() throws Exception {
		TopMenuActivity activity = launch();
		long dispatchers = dispatchers();
		// With the initial server data, the shop link opens the search screen.
		assertEquals(ShopSearchActivity.class.getName(), tap(activity, "top-menu-shop:").getComponent().getClassName());

		// 支店を一つにする
		JSONArray shops = server.data().getJSONArray("shops");
		// remove(2) drops the third shop, leaving one branch, 1001. The next tap then opens that
		// branch directly, so the shop list is read from the server again on each tap.
		shops.remove(2);
		Intent branch = tap(activity, "top-menu-shop:");
		assertEquals(WebViewActivity.class.getName(), branch.getComponent().getClassName());
		assertEquals("1001", branch.getStringExtra("shop_id"));
		// タップごとに通信スレッドが増えない
		assertTrue(dispatchers() <= dispatchers);
	}

	@Test
	public void reserveAndRegistOpenReservePages() throws Exception {
		TopMenuActivity activity = launch();
		Intent list = tap(activity, "reserve:");
		// The reserve link opens ReserveWebViewActivity in shop-list mode, which loads the shop
		// list for sid 1000.
		assertEquals("ACTION_SHOP_LIST", list.getStringExtra("ACTION"));
		ReserveWebViewActivity reserve = Robolectric.buildActivity(ReserveWebViewActivity.class, list).setup().get();
		assertEquals("http://shop-portal.example/sp/reserve/shop-list?sid=1000&uid=" + SharedData.getUUID(activity),
				loadedUrl((WebView) reserve.findViewById(R.id.webViewTop)));

		// With one branch left, the regist link goes straight to shop 1001 with TYPE regist.
		server.data().getJSONArray("shops").remove(2);
		Intent regist = tap(activity, "top-menu-regist:");
		assertEquals("1001", regist.getStringExtra("shop_id"));
		assertEquals("regist", regist.getStringExtra("TYPE"));
	}

	@Test
	public void userCheckOnReturnShowsAlertOnTopMenu() throws Exception {
		TopMenuActivity activity = launch();
		Intent stamp = tap(activity, "top-menu-stamp:");
		// スタンプカードが満了した状態
		server.data().getJSONObject("alerts").put("1000/" + SharedData.getUUID(activity), true);

		// The alert is set on the server after the stamp page has started. Pausing, stopping and
		// restarting the page makes it check the user again, and it ends with
		// STATUS_RESULT_APP_HOME.
		ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, stamp).setup();
		page.pause().stop().restart();
		final WebViewActivity web = page.get();
		waitFor(() -> shadowOf(web).getResultIntent() != null);
		assertEquals(WebViewActivity.STATUS_RESULT_APP_HOME, shadowOf(web).getResultCode());

		// The page's result is handed to the top menu as if returning from the stamp page. The top
		// menu then shows the alert message.
		shadowOf(activity).receiveResult(stamp, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("スタンプカードが満了しました", shadowOf(dialog).getMessage().toString());
	}
}
