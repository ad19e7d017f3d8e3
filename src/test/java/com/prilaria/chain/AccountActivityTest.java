/*
 * Checks the account screens against the server that ServerTest starts: registering a user, taking
 * over another account by number and PIN, and the reserve pages. Each test reaches AccountActivity
 * or ReserveWebViewActivity the way a user would. It feeds a link to WebViewActivity's
 * WebViewClient and builds the activity from the intent that was started. After each server call,
 * the tests poll with waitFor until SharedData or a toast changes. They then compare SharedData,
 * the text on screen and the server's stored record.
 */
package com.prilaria.chain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends ServerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** WebViewActivity（店舗1001）でリンクをタップし、開いた画面の Intent を返す */
	private Intent tap(String url) {
		// Shop 1001 is set on WebViewActivity so that the started intent carries it.
		// profileRegistersUser checks that it arrives as the "shopId" extra.
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra("shop_id", "1001")).setup().get();
		WebView v = (WebView) w.findViewById(R.id.webView);
		// The client is called directly, as a tap on a link would call it, and the result is read
		// from the activity's queue of started intents.
		shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, url);
		return shadowOf(w).getNextStartedActivity();
	}

	private AccountActivity account() {
		// The UUID must be set before the activity is built. user() reads the server record under
		// the same key "u1".
		SharedData.setUUID(app, "u1");
		return Robolectric.buildActivity(AccountActivity.class, tap("profile:")).setup().get();
	}

	private static void click(Activity a, int text) {
		ArrayList<View> found = new ArrayList<>();
		// Matching uses the visible text of a string resource, and only Buttons are clicked, so a
		// TextView with the same label is ignored. If nothing matches, nothing is clicked and the
		// wait that follows times out.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button) v.performClick();
		}
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webViewTop)).getLastLoadedUrl();
	}

	/** サーバーに保存された u1 の会員情報 */
	private JSONObject user() throws Exception {
		return server.data().getJSONObject("users").getJSONObject("u1");
	}

	private void assertStoredAndShown(Activity a) throws Exception {
		// The stored values and the displayed values must all equal u1's user_no and
		// model_change_pin on the server.
		assertEquals(user().getString("user_no"), SharedData.getUserId(app));
		assertEquals(user().getString("model_change_pin"), SharedData.getUserPin(app));
		assertEquals(SharedData.getUserId(app), shown(a, R.id.txt_user_no));
		assertEquals(SharedData.getUserPin(app), shown(a, R.id.txt_user_pin));
	}

	private static void change(Activity a, String no, String pin) throws Exception {
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.edit_user_no)).setText(no);
		((EditText) a.findViewById(R.id.edit_user_pin)).setText(pin);
		click(a, R.string.button_change);
		// Any toast ends the wait. The reset above stops a toast from an earlier change from
		// ending it at once.
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void profileRegistersUser() throws Exception {
		AccountActivity a = account();
		assertEquals("1001", a.getIntent().getStringExtra("shopId"));
		click(a, R.string.button_regist);
		// A non-empty PIN is taken as the sign that registration has finished.
		waitFor(() -> !SharedData.getUserPin(app).isEmpty());
		assertStoredAndShown(a);
	}

	@Test
	public void changeMovesAccountOnlyWithRightPin() throws Exception {
		// Registers a second user, "other", directly over HTTP to get a real number and PIN. The
		// "\\A" delimiter makes Scanner return the whole body as one token.
		JSONObject other = new JSONObject(new Scanner(new URL("http://api.example/api/user/regist?key=k&msid=1001&uid=other")
				.openStream(), "UTF-8").useDelimiter("\\A").next());
		String no = other.getString("user_no"), pin = other.getString("model_change_pin");
		AccountActivity a = account();
		// Appending "9" gives a wrong PIN. The expected toast and the empty stored id and PIN show
		// that nothing was taken over.
		change(a, no, pin + "9");
		assertEquals("データが見つかりません", ShadowToast.getTextOfLatestToast());
		// Joining the two values checks that both are empty in one assertion.
		assertEquals("", SharedData.getUserId(app) + SharedData.getUserPin(app));
		change(a, no, pin);
		assertEquals(no, SharedData.getUserId(app));
		assertStoredAndShown(a);
	}

	@Test
	public void reservePagesOfOneShop() {
		SharedData.setUUID(app, "u1");
		// The reserve link from shop 1001 opens sid=1001 for uid u1. A direct intent with shop
		// 1002 and TYPE regist changes both the shop and the page.
		Activity r = Robolectric.buildActivity(ReserveWebViewActivity.class, tap("reserve:")).setup().get();
		assertEquals("http://shop-app.example/sp/reserve?sid=1001&uid=u1", loaded(r));
		r = Robolectric.buildActivity(ReserveWebViewActivity.class, new Intent(app, ReserveWebViewActivity.class)
				.putExtra("shop_id", "1002").putExtra("TYPE", "regist")).setup().get();
		assertEquals("http://shop-app.example/sp/regist?sid=1002&uid=u1", loaded(r));
	}
}
