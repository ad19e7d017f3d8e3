/*
 * Checks rules from several parts of the app. These are how WebViewActivity's WebViewClient sends
 * outside links to other apps, when the network and GPS dialogs appear, which row ShopDAO returns,
 * and the StringUtil parsing helpers. Each WebViewActivity test builds the activity for shop 1001
 * while the ServerTest server runs. The DAO and StringUtil checks need only the application
 * context.
 */
package com.prilaria.chain;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilaria.chain.db.Shop;
import com.prilaria.chain.db.ShopDAO;
import com.prilaria.chain.util.StringUtil;
import com.prilaria.chain.vid50058.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends ServerTest {

	private WebViewActivity start() {
		return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("shop_id", "1001")).setup().get();
	}

	@Test
	public void outsideLinksLeaveTheApp() {
		WebViewActivity a = start();
		WebView w = a.findViewById(R.id.webView);
		WebViewClient c = shadowOf(w).getWebViewClient();
		// Each row holds the tapped URL, the expected intent action and the expected data. Null
		// data marks the mailto row, whose data is the URL unchanged and whose subject and body
		// are checked as extras.
		String[][] links = {
				{"tel:0312345678", Intent.ACTION_DIAL, "tel:0312345678"},
				{"mailto:a@shop.example?subject=%E4%BA%88%E7%B4%84&body=%E3%81%82%20b", Intent.ACTION_SENDTO, null},
				{"window.open:?url=http%3A%2F%2Fout.example%2Fp%3Fa%3D1", Intent.ACTION_VIEW, "http://out.example/p?a=1"},
				{"https://www.youtube.com/watch?v=abc&t=1", Intent.ACTION_VIEW, "vnd.youtube:abc"},
				{"http://out.example/p?o=target%3D_blank", Intent.ACTION_VIEW, "http://out.example/p?o=target%3D_blank"}};
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (String[] l : links) {
			// true means the WebView does not load the URL itself. The started intent is then
			// taken from the application's queue.
			assertTrue(c.shouldOverrideUrlLoading(w, l[0]));
			Intent i = app.getNextStartedActivity();
			// The URL is the assertion message, so a failure names its row.
			assertEquals(l[0], l[1], i.getAction());
			assertEquals(l[0], l[2] == null ? l[0] : l[2], i.getDataString());
			if (l[2] == null) {
				// The mailto query parameters are percent-decoded into the subject and the body,
				// with "%20" becoming a space.
				assertEquals("予約", i.getStringExtra(Intent.EXTRA_SUBJECT));
				assertEquals("あ b", i.getStringExtra(Intent.EXTRA_TEXT));
			}
		}
		// A URL that matches no rule is still handled here, but it is loaded into the same WebView
		// and no other app is started.
		assertTrue(c.shouldOverrideUrlLoading(w, "http://other.example/page"));
		assertNull(app.getNextStartedActivity());
		assertEquals("http://other.example/page", shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void networkAndGpsDialogs() {
		Context app = RuntimeEnvironment.getApplication();
		WebViewActivity a = start();
		// network and GPS on (Robolectric allows "gps"): no dialog
		a.findViewById(R.id.btnFooterMap).performClick();
		// This first press is the baseline: no latest dialog means neither check has fired.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A null active network makes checkConnected show the network dialog, and its title is
		// checked.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.checkConnected();
		AlertDialog net = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(net.isShowing());
		assertEquals(a.getString(R.string.msg_network_check_title), shadowOf(net).getTitle());

		// An empty allowed-providers list turns GPS off. The map button then shows the GPS dialog,
		// and its positive button opens location settings.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
		a.findViewById(R.id.btnFooterMap).performClick();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.msg_gps_check_title), shadowOf(gps).getTitle());
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the started intent is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void shopDaoFindsNewestRow() {
		ShopDAO dao = new ShopDAO(RuntimeEnvironment.getApplication());
		// Two rows share shop id 1001, and findRow returns the one saved later. An unknown id
		// returns null.
		dao.save(new Shop("1001", "03-1", "old"));
		dao.save(new Shop("1001", "03-2", "new"));
		dao.save(new Shop("1002", "045", "other"));
		Shop s = dao.findRow("shop_id", "1001");
		assertEquals("03-2", s.getTel());
		assertEquals("new", s.getPassword());
		assertNull(dao.findRow("shop_id", "9999"));
	}

	@Test
	public void queryMapDecodePadAndHexReferences() {
		// getQueryMap stores the scheme, with its colon, under "scheme" next to the query keys.
		// The "favorite:?state=13" case shows that the query is found without "//".
		Map<String, String> q = StringUtil.getQueryMap("push://?pk=pk1&state=13");
		assertEquals("push:", q.get("scheme"));
		assertEquals("pk1", q.get("pk"));
		assertEquals("13", q.get("state"));
		assertEquals("13", StringUtil.getQueryMap("favorite:?state=13").get("state"));
		// "+" decodes to a space, as in form encoding.
		assertEquals("予約 あ", StringUtil.url2decode("%E4%BA%88%E7%B4%84+%E3%81%82"));
		// padLeft pads to the given width and leaves a longer string as it is: "42" at width 5
		// becomes "00042", and "123456" stays six characters.
		assertEquals("00042", StringUtil.padLeft("42", "0", 5));
		assertEquals("123456", StringUtil.padLeft("123456", "0", 5));
		// htmlTagRemover drops tags and turns hex character references into characters, for
		// example "&#x41;" into "A".
		assertEquals("店あabc", StringUtil.htmlTagRemover("<p>店&#x3042;abc</p>"));
		assertEquals("Abc", StringUtil.htmlTagRemover("&#x41;bc"));
	}
}
