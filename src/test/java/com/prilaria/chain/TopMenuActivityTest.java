package com.prilaria.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopMenuActivityTest extends ServerTest {

	private TopMenuActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(TopMenuActivity.class, intent).setup().get();
	}

	@Test
	public void launchLoadsTopMenuWithNewDeviceId() throws Exception {
		final TopMenuActivity activity = launch();
		String uid = SharedData.getUUID(activity);
		assertFalse(uid.isEmpty());
		WebView webView = (WebView) activity.findViewById(R.id.webViewTop);
		assertEquals("http://shop-portal.example/sp/top-menu?sid=1000&uid=" + uid, shadowOf(webView).getLastLoadedUrl());
		// ShopAPI がメイン店舗のトラッキングIDを保存する
		waitFor(() -> !SharedData.getTrackingId(activity).isEmpty());
		assertEquals("UA-0000-1000", SharedData.getTrackingId(activity));
	}
}
