package com.prilaria.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prilaria.chain.db.Shop;
import com.prilaria.chain.db.ShopDAO;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends ServerTest {

	static final String APP = "http://shop-app.example/sp/", Q = "?sid=1001&uid=u1", TICKETS = APP + "stamp/complete" + Q;

	/**
	 * Set by start; null until it runs.
	 */
	ActivityController<WebViewActivity> c;
	WebViewActivity a;
	WebView web;

	// アプリと同じく shop_id 付きのインテントで開く
	private void start() {
		// Stored before the activity is built so it is already in place during creation; the first
		// URL asserted ends in uid=u1.
		SharedData.setUUID(RuntimeEnvironment.getApplication(), "u1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("shop_id", "1001");
		// setup takes the activity through create, start and resume, so the first page load has
		// already been requested when it returns.
		c = Robolectric.buildActivity(WebViewActivity.class, i).setup();
		a = c.get();
		web = a.findViewById(R.id.webView);
	}

	private String url() {
		// Changes only when loadUrl is called on this WebView, not when a page finishes, which is
		// why tests reset it with about:blank.
		return shadowOf(web).getLastLoadedUrl();
	}

	private void idle() {
		// Runs the tasks posted to the main looper, so work that a click or link posts has
		// finished before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(View v) {
		v.performClick();
		idle();
	}

	private void click(int id) {
		press(a.findViewById(id));
	}

	private Dialog tap(String link) {
		// The client's return value is ignored; the dialog returned is the latest one ever shown,
		// which is an older dialog when the link opens none.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private void toast(String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/**
	 * An empty count is typed as is. The wait ends either when the dialog closes on success or
	 * when its message view gets error text, so callers must check which of the two happened.
	 */
	private void stamp(String code, String count) throws Exception {
		Dialog d = tap("stampauth:");
		((TextView) d.findViewById(R.id.edit_code)).setText(code);
		((TextView) d.findViewById(R.id.edit_stamp_count)).setText(count);
		press(d.findViewById(R.id.btn_ok));
		TextView msg = d.findViewById(R.id.message);
		waitFor(() -> !d.isShowing() || msg.length() > 0);
	}

	private int card() throws Exception {
		// The key is shop id and user id joined by a slash, the form the server uses for cards;
		// getInt throws if the key is absent.
		return server.data().getJSONObject("cards").getInt("1001/u1");
	}

	@Test
	public void footerAndHeader() {
		start();
		assertEquals(APP + "top" + Q, url());
		assertTrue(a.findViewById(R.id.btnFooterHome).isSelected());
		click(R.id.btnFooterEvent);
		// The event page URL carries sid only, unlike top and notice.
		assertEquals(APP + "event?sid=1001", url());
		click(R.id.btnFooterPush);
		assertEquals(APP + "notice" + Q, url());
		assertTrue(a.findViewById(R.id.btnFooterPush).isSelected());
		assertFalse(a.findViewById(R.id.btnFooterEvent).isSelected());
		click(R.id.btnFooterOther);
		assertEquals(APP + "setting?sid=1001", url());
		// ページ内の top-menu-shop: リンクはホームへ
		tap("top-menu-shop:");
		assertEquals(APP + "top" + Q, url());
		assertTrue(a.findViewById(R.id.btnFooterHome).isSelected());
		click(R.id.btnFooterHome);
		assertEquals(APP + "top" + Q, url());

		// ヘッダーにページタイトル（12文字で切る）
		ShadowWebView sw = shadowOf(web);
		TextView title = a.findViewById(R.id.lblHeaderTitle);
		// "Shop 1001" has nine characters and is shown whole; the sixteen-character title below is
		// cut to its first twelve, "0123456789ab", plus an ellipsis.
		sw.pushEntryToHistory("Shop 1001");
		sw.getWebViewClient().onPageFinished(web, url());
		assertEquals("Shop 1001", title.getText().toString());
		sw.pushEntryToHistory("0123456789abcdef");
		sw.getWebViewClient().onPageFinished(web, url());
		assertEquals("0123456789ab…", title.getText().toString());

		click(R.id.btnHeaderBack);
		// The shadow counts goBack calls.
		assertEquals(1, sw.getGoBackInvocations());
		click(R.id.btnHeaderShare);
		// The share button starts a chooser, so the text is read from the intent wrapped in
		// EXTRA_INTENT.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://shop-app.example/app/download?sid=1001"));
		click(R.id.btnAppHome);
		assertEquals(WebViewActivity.STATUS_RESULT_APP_HOME, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void shopDataIsStoredAndMarkedOnMap() throws Exception {
		start();
		// Waits until the started counter reaches 1, after which the row for shop 1001 is expected
		// in the local database with the tel and password the server gave.
		waitFor(() -> SharedData.getStarted(a) == 1);
		Shop shop = new ShopDAO(a).findRow("shop_id", "1001");
		assertEquals("03-0000-1001", shop.getTel());
		assertEquals("pw1001", shop.getPassword());

		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		CameraPosition camera = map[0].getCameraPosition();
		// The camera is expected on the shop's own coordinates, within 1e-9, at exactly zoom 16.
		assertEquals(35.689487, camera.target.latitude, 1e-9);
		assertEquals(139.691706, camera.target.longitude, 1e-9);
		assertEquals(16f, camera.zoom, 0);
		// マーカーの情報ウィンドウ（CustomInfoWindowAdapter）
		Object adapter = map[0].getInfoWindowAdapter();
		// Reads the adapter's private field window by reflection, so renaming that field breaks
		// this test.
		Field f = adapter.getClass().getDeclaredField("window");
		f.setAccessible(true);
		View window = (View) f.get(adapter);
		// Nothing here opens an info window, so the activity is expected to have shown the shop
		// marker's window already.
		assertEquals("チェーン 新宿店", ((TextView) window.findViewById(R.id.title)).getText().toString());
		assertEquals("東京都新宿区西新宿2-2-2", ((TextView) window.findViewById(R.id.snippet)).getText().toString());
		// 住所の無い店舗
		map[0].addMarker(new MarkerOptions().title("x")).showInfoWindow();
		assertEquals("", ((TextView) window.findViewById(R.id.snippet)).getText().toString());

		// Play開発者サービスが無いのでマップタブはWEBの地図
		click(R.id.btnFooterMap);
		assertEquals(APP + "map?sid=1001", url());
		assertTrue(a.findViewById(R.id.btnFooterMap).isSelected());
	}

	@Test
	public void settingsPanel() throws Exception {
		start();
		tap("setting:");
		// The web layer is hidden as INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, a.findViewById(R.id.laySetting).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layWebview).getVisibility());

		ToggleButton push = a.findViewById(R.id.togPush), msg = a.findViewById(R.id.togMessage), sound = a.findViewById(R.id.togSound);
		// Clicked without idling, so the stored flag and the disabled button are checked before
		// the request for the change finishes; once it does, the button is expected clickable
		// again and the registration toast shown.
		push.performClick();
		assertFalse(SharedData.getPush(a));
		assertFalse(push.isClickable());
		waitFor(push::isClickable);
		assertEquals(a.getString(R.string.msg_regist_complete), ShadowToast.getTextOfLatestToast());
		press(sound);
		assertFalse(SharedData.getSound(a));
		waitFor(sound::isClickable);
		// The settings the server stored for u1: pf and sf are "0" after push and sound were
		// turned off.
		JSONObject sent = server.data().getJSONObject("settings").getJSONObject("u1");
		assertEquals("0", sent.getString("pf"));
		assertEquals("0", sent.getString("sf"));
		// 保存値（既定は ON）を表示し、タップで反転
		assertTrue(msg.isChecked());
		press(msg);
		assertFalse(SharedData.getMessage(a));
		waitFor(msg::isClickable);

		// About は5回目のタップで
		for (int i = 0; i < 4; i++) {
			click(R.id.btnAbout);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(R.id.btnAbout);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.app_name), shadowOf(about).getTitle());
		about.dismiss();
		tap("about:");
		// The about: link must build a new dialog rather than reshow the dismissed one.
		assertNotSame(about, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void stampAuthWithWrongAndRightCodeThenReset() throws Exception {
		start();
		// Wrong code: the dialog stays open and shows the app's own error text from resources.
		stamp("9999", "");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.msg_stamp_error), ((TextView) d.findViewById(R.id.message)).getText().toString());
		press(d.findViewById(R.id.btn_cancel));

		// The right code with an empty count adds one stamp, so the card holds 1 and the stamp
		// page loads instead of TICKETS.
		stamp("1001", "");
		assertEquals(APP + "stamp" + Q, url());
		assertEquals(1, card());

		tap("ticketlist:");
		assertEquals(TICKETS, url());
		tap("stampreset:");
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming sets the card back to 0 and loads the stamp page again.
		press(reset.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> url().equals(APP + "stamp" + Q));
		assertEquals(0, card());
		// 他のアプリから戻っても同じ画面で2回目も確認する
		c.pause().stop().restart().resume();
		assertFalse(a.isFinishing());
		web.loadUrl("about:blank");
		tap("stampreset:");
		// A second reset link must open a new confirmation dialog, not the old one.
		assertNotSame(reset, ShadowAlertDialog.getLatestAlertDialog());
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> url().equals(APP + "stamp" + Q));
	}

	@Test
	public void completedCardGivesTicketToUseAndDelete() throws Exception {
		start();
		tap("complete:");
		// The card is not full yet, so the ticket is refused and the server's message comes up as
		// a toast.
		toast("スタンプが足りません");

		// Five stamps fill the card in this test's data, so the reply carries a stamp URL equal to
		// TICKETS and the app loads it.
		stamp("1001", "5");
		assertEquals(TICKETS, url());
		web.loadUrl("about:blank");
		// With the card full, a ticket with complete_id 1 is issued, the card returns to 0 and the
		// ticket list is loaded again.
		tap("complete:");
		waitFor(() -> url().equals(TICKETS));
		// Kept as a live reference: later assertions read the same array that the server marks and
		// removes from.
		JSONArray tickets = server.data().getJSONArray("tickets");

		web.loadUrl("about:blank");
		// tid=1 is matched to the ticket's complete_id 1.
		Dialog d = tap("ticketuse://?tid=1");
		assertEquals(a.getString(R.string.msg_ticket_use), ((TextView) d.findViewById(R.id.message)).getText().toString());
		press(d.findViewById(R.id.btn_ticket));
		waitFor(() -> !d.isShowing());
		assertEquals(TICKETS, url());
		assertTrue(tickets.getJSONObject(0).getBoolean("used"));

		// A used ticket is refused; the error comes as a toast, and the dialog is then closed with
		// cancel.
		Dialog again = tap("ticketuse://?tid=1");
		press(again.findViewById(R.id.btn_ticket));
		toast("この特典は使用できません");
		press(again.findViewById(R.id.btn_cancel));

		web.loadUrl("about:blank");
		// Deleting removes the only ticket, leaving the array empty.
		Dialog del = tap("ticketdelete://?tid=1");
		assertEquals(a.getString(R.string.msg_ticket_delete), ((TextView) del.findViewById(R.id.message)).getText().toString());
		press(del.findViewById(R.id.btn_ticket));
		waitFor(() -> !del.isShowing());
		assertEquals(TICKETS, url());
		assertEquals(0, tickets.length());

		// 止めたサーバーのポートへ：通信エラーが届く前にダイアログを閉じる
		String port = System.getProperty("http.proxyPort");
		// The server's stop clears the proxy properties, so they are set again to the old port,
		// where nothing listens now and the request fails.
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		Dialog closed = tap("ticketuse://?tid=1");
		// Both clicks run without idling, so the dialog is closed before the failed request
		// reports back; pending fragment transactions are run, and the one-second wait gives the
		// error time to arrive. The test passes if nothing throws.
		closed.findViewById(R.id.btn_ticket).performClick();
		closed.findViewById(R.id.btn_cancel).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void couponUseReloadsThenUsedAndFailedRequest() throws Exception {
		start();
		tap("coupon:");
		String page = APP + "coupon" + Q;
		assertEquals(page, url());
		Dialog d = tap("couponuse://?coupon_id=c1");
		// Loaded after the dialog opens, so the reload that follows a successful use shows as a
		// change back to page.
		web.loadUrl("about:blank");
		press(d.findViewById(R.id.btn_ticket));
		waitFor(() -> !d.isShowing());
		assertEquals(page, url());

		Dialog again = tap("couponuse://?coupon_id=c1");
		press(again.findViewById(R.id.btn_ticket));
		// A second use of c1 is rejected; the toast shows and the dialog stays open.
		toast("このクーポンは使用済みです");
		assertTrue(again.isShowing());
		press(again.findViewById(R.id.btn_cancel));

		// 止めたサーバーのポートへ：接続できない
		String port = System.getProperty("http.proxyPort");
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		// With nothing listening on the port the request fails and the app's network error text is
		// shown.
		press(tap("couponuse://?coupon_id=c2").findViewById(R.id.btn_ticket));
		toast(a.getString(R.string.msg_volley_error));
	}

	@Test
	public void pushLinkLoadsDetailWithStoredShop() throws Exception {
		start();
		waitFor(() -> SharedData.getStarted(a) == 1);
		String detail = "https://tenpo.example/sp/top-push/detail/?sid=";
		// The key is looked up for its push id and shop id; for stored shop 1001 the detail URL
		// also gets the saved tel and password.
		tap("push://?pk=pk1");
		waitFor(() -> url().startsWith(detail));
		assertEquals(detail + "1001&uid=u1&pid=501&tel=03-0000-1001&password=pw1001", url());
		tap("push://?pk=pk2");
		waitFor(() -> url().contains("pid=502"));
		// Shop 1002 has no local row yet, so no tel or password is added.
		assertEquals(detail + "1002&uid=u1&pid=502", url());
		new ShopDAO(a).save(new Shop("1002", "045 1", "p&w#"));
		tap("push://?pk=pk2");
		// After the row is saved its values are percent-encoded in the URL: space as %20, & as %26
		// and # as %23.
		waitFor(() -> url().endsWith("&tel=045%201&password=p%26w%23"));
	}
}
