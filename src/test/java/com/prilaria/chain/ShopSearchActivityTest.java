/*
 * Checks ShopSearchActivity's stack of fragments in android.R.id.content. This covers web pages,
 * an image page, the favorite-shop setup list with its help page, push news and the reserve map,
 * and how Up, Back and recreation treat the stack. top runs pending fragment transactions first,
 * so it reports the fragment that a tap or key has just put on top. tap hands a URL to the top
 * WebFragment's WebViewClient; with null it only returns that fragment's WebView. The last test
 * loads the ticker through TickerAPI from TopMenuActivity.
 */
package com.prilaria.chain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilaria.chain.api.TickerAPI;
import com.prilaria.chain.fragment.*;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopSearchActivityTest extends ServerTest {

	private ShopSearchActivity start(Intent intent) {
		// visible() attaches the window, which the isShown checks in these tests rely on.
		return Robolectric.buildActivity(ShopSearchActivity.class, intent).setup().visible().get();
	}

	private Fragment top(ShopSearchActivity a) {
		a.getSupportFragmentManager().executePendingTransactions();
		return a.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private WebView tap(ShopSearchActivity a, String url) {
		WebView w = ((WebFragment) top(a)).getWebView();
		if (url != null) {
			shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
		}
		return w;
	}

	@Test
	public void shopListBackAndUp() {
		SharedData.setUUID(RuntimeEnvironment.getApplication(), "u1");
		ShopSearchActivity a = start(new Intent());
		// list and shop are the two history entries recorded further down; shop is also the page
		// tapped first.
		String list = "http://shop.example/sp/top-shop?sid=1000&uid=u1", shop = "http://shop.example/sp/shop?sid=1001";
		WebView w = tap(a, shop);
		assertEquals(shop, shadowOf(w).getLastLoadedUrl());
		// An image URL, here with its extension in upper case, puts a new fragment on top, whose
		// view is a WebView showing the image.
		tap(a, "http://shop.example/img/a.PNG");
		WebView image = (WebView) top(a).getView();
		assertEquals("http://shop.example/img/a.PNG", shadowOf(image).getLastLoadedUrl());
		// the page beneath is kept, hidden from taps
		assertEquals(View.GONE, w.getVisibility());
		// The loading dialog stays until the image page reports onPageFinished.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(image).getWebViewClient().onPageFinished(image, "http://shop.example/img/a.PNG");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Up: first the back stack, to the page as it was left
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// Up pops the fragment stack first, which brings back the same WebView with its URL
		// instead of reloading it.
		assertSame(w, tap(a, null));
		assertEquals(shop, shadowOf(w).getLastLoadedUrl());
		assertTrue(w.isShown());
		// Back: then the page history (the shadow keeps none of its own: record what a WebView would), then close
		shadowOf(w).pushEntryToHistory(list);
		shadowOf(w).pushEntryToHistory(shop);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(list, w.getUrl());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void stackKeptOnRecreate() {
		// recreate rebuilds the activity from its saved state. The image fragment still on top
		// shows that the stack was restored.
		ActivityController<ShopSearchActivity> c = Robolectric.buildActivity(ShopSearchActivity.class, new Intent()).setup().visible();
		tap(c.get(), "http://shop.example/img/a.PNG");
		assertTrue(top(c.recreate().get()) instanceof ImageFragment);
	}

	@Test
	public void pushNewsAndReserveMap() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 501 is posted first, so the test can see that opening the news for push 501
		// cancels it.
		nm.notify(501, new Notification());
		String url = "http://tenpo.example/sp/top-push/detail/?pid=501";
		ShopSearchActivity news = start(new Intent().putExtra("push_id", "501").putExtra("url", url));
		// With push_id and url extras, the title becomes title_news and the url is loaded as it
		// is.
		assertEquals(news.getString(R.string.title_news), news.getTitle());
		assertEquals(url, shadowOf(tap(news, null)).getLastLoadedUrl());
		assertNull(shadowOf(nm).getNotification(501));

		// ACTION "reserve" opens the map fragment, whose view is the activity's map layout, with
		// the user's location enabled on the map.
		ShopSearchActivity map = start(new Intent().putExtra("ACTION", "reserve").putExtra("push_id", "502"));
		assertSame(map.getMapLayout(), ((MapLocationFragment) top(map)).getView());
		map.getMapView().getMapAsync(m -> assertTrue(m.isMyLocationEnabled()));
	}

	@Test
	public void favoritesListHelpAndSid() throws Exception {
		SharedData.setUUID(RuntimeEnvironment.getApplication(), "u1");
		// The server lists 1001 and 1002 as u1's favorites before the list opens.
		server.data().getJSONObject("user_favorites").put("u1", new JSONArray("[\"1001\",\"1002\"]"));
		ShopSearchActivity a = start(new Intent());
		// The favorite link with state 13 puts FavoriteShopSetupFragment on top.
		tap(a, "favorite:?state=13");
		FavoriteShopSetupFragment f = (FavoriteShopSetupFragment) top(a);
		// area list, then the favorites, then the progress ends
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) ((LinearLayout) f.getView().findViewById(R.id.hall_list)).getChildAt(0);
		// The list has three rows, and the third is shop 1003.
		assertEquals(3, list.getChildCount());
		CheckBox box = list.getChildAt(2).findViewById(R.id.checkBox);
		assertEquals("ほかのみせ 渋谷店", box.getText());
		// Clicking the row ticks its checkbox. getSid then lists the checked shop first and the
		// favorites outside this list after it, each followed by a comma; the unticked 1001 is
		// left out.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertTrue(box.isChecked());
		// checked 1003; favorite 1001 is of this area and unchecked, 1002 of another
		assertEquals("1003,1002,", f.getSid());

		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// While the setup fragment is on top, the OK item is shown and menu_invisible is hidden.
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_ok).isVisible());
		assertFalse(menu.findItem(R.id.menu_invisible).isVisible());

		f.getView().findViewById(R.id.help_favo_hall_button).performClick();
		// The help button puts FavoriteDescriptionFragment on top, which hides the list.
		assertTrue(top(a) instanceof FavoriteDescriptionFragment);
		assertFalse(box.isShown());
		// Back: the list as it was left, the row still ticked
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertSame(f, top(a));
		assertTrue(box.isShown() && box.isChecked());
	}

	@Test
	public void tickerLoadsItems() throws Exception {
		TopMenuActivity a = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		JSONObject[] got = new JSONObject[1];
		// The subclass captures the data before the normal handling runs, so the test can wait for
		// it.
		new TickerAPI(a) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
				got[0] = data;
				super.onLoadFinished(loader, data);
			}
		}.load();
		waitFor(() -> got[0] != null);
		// Item 1 of the ticker items carries the expected text from the server data.
		assertEquals("新メニューが登場しました", got[0].getJSONArray("items").getJSONObject(1).getString("text"));
	}
}
