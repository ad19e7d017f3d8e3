/*
 * Hosts a shop's web pages in a WebView, with a Google Maps layer and a settings layer stacked in
 * the same screen and a footer of navigation buttons. onCreate reads the launch intent's extras,
 * configures the WebView, and then picks the first page from the mode and top-menu values.
 * ShopSaveApi loads the shop record, which setMarker, the map-navigation handler and sendAnalytics
 * read. Most OnClick methods follow one pattern: show the web layer, adjust the header and footer,
 * and load a page URL built from the shop ID and the stored user ID. The toggle buttons save
 * preferences to SharedData and report them to a settings endpoint through the shared Volley
 * queue, which onStop stops and onRestart starts again.
 */
package com.prilaria.chain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prilaria.chain.api.PushDetailApi;
import com.prilaria.chain.api.ShopSaveApi;
import com.prilaria.chain.api.StampResetApi;
import com.prilaria.chain.api.TicketLoadApi;
import com.prilaria.chain.api.UserCheckApi;
import com.prilaria.chain.db.ShopDto;
import com.prilaria.chain.util.DeployUtil;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.util.StringUtil;
import com.prilaria.chain.vid50058.R;

import org.json.JSONObject;

// ●WebViewActivity：WebView
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends FragmentActivity implements OnMapReadyCallback {
	
	// インテントKEY：トップメニュータイプ
	public static final String INTENT_MENU_TYPE = "top_menu_type";
	// インテントKEY：ページID
	public static final String INTENT_PAGE_ID = "page_id";
	// インテントKEY：メニューID
	public static final String INTENT_MENU_ID = "menu_id";
	// インテントKEY：モード
	public static final String INTENT_MODE = "mode";
	// インテントKEY：トップメニュー
	public static final String INTENT_TOPMENU = "topmenu";
	// インテントKEY：モーダルタイプ
	public static final String INTENT_MODEL_TYPE = "model_type";
	// モーダルタイプ：チェーン
	public static final String MODEL_TYPE_CHAIN = "chain";
	// インテントKEY：店舗ID
	public static final String INTENT_SHOP_ID = "shop_id";
	// インテントKEY：プッシュキー
	public static final String INTENT_PUSH_KEY = "push_key";

	// ステータスコード：戻る
	public static final int STATUS_RESULT_APP_HOME = 2;

	/**
	 * Created in setWebView during onCreate. onResume, onPause, onKeyDown and the page-loading
	 * methods all dereference it, so setWebView must run before any of them.
	 */
	private WebView webView; // WEBVIEW
	/**
	 * Null until onMapReady delivers it, and onResume requests it again while it is still null.
	 * setMarker and setMap call it directly, so they expect the map to be ready.
	 */
	private GoogleMap map; // MAP
	/**
	 * The shop marker. setMarker adds it once, and later calls keep it and only move the camera.
	 */
	private Marker makShop; // 店舗Marker
	/**
	 * Non-null only while the stamp-reset prompt is open. resetStamp uses it to avoid a second
	 * prompt, and every way out of that prompt sets it back to null.
	 */
	private AlertDialog.Builder alertDialogBuilder = null; // アラートダイアログ
	/**
	 * Kept so that a repeated check can dismiss the dialog already on screen before it builds a
	 * new one.
	 */
	private AlertDialog alertNetWork; // アラートダイアログ
	/**
	 * Kept for the same reason as the network dialog: isGps dismisses the old one before showing
	 * another.
	 */
	private AlertDialog alertGps; // アラートダイアログ

	/**
	 * Zoom level used for every camera position built in setMap and setMarker.
	 */
	private float mapZoom = 16; // ズーム
	/**
	 * Shop record, replaced only through setMarker. It stays null until then, which makes
	 * sendAnalytics and the map-navigation handler do nothing.
	 */
	private ShopDto shop = null; // 店舗

	/**
	 * One Volley queue is shared by every API helper created here. onStop stops it, and onRestart
	 * and sendSetting start it again.
	 */
	private RequestQueue rq = null; //
	/**
	 * This helper and the two below are created lazily on first use and then reused.
	 */
	private PushDetailApi pushDetailApi = null; // プッシュ通知詳細API
	private ShopSaveApi shopSaveApi = null; // 店舗情報保存API
	private TicketLoadApi ticketLoadApi = null; // スタンプ再取得API

	/**
	 * 地図デフォルト座標：東京
	 */
	private static final LatLng TOKYO = new LatLng(35.681382, 139.766084);

	/**
	 * 店舗ID
	 */
	private String shopId = null;
	
	/**
	 * モード：画面遷移
	 */
	private String pageMode = null;
	
	/**
	 * トップメニュータイプ：画面遷移
	 */
	private String topMenu = null;
	
	/**
	 * ページID：画面遷移
	 */
	private String page_id = null;
	
	/**
	 * メニューID：画面遷移
	 */
	private String top_menu_id = null;
	
	/**
	 * メニュータイプ：画面遷移
	 */
	private String top_menu_type = null;
	
	/**
	 * プッシュキー：画面遷移
	 */
	private String push_key = null;

	/*
	 * 画面生成時の処理
	 * （レイアウト情報の設定、Activityの初期化）
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; the framework rejects the
		// request afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// レイアウト情報の設定
		setContentView(R.layout.activity_webview);

		// On a fresh instance the field is still null here. The same guard appears in sendSetting,
		// which may run first in other paths.
		if (rq == null) {
			rq = Volley.newRequestQueue(getApplicationContext());
		}

		Intent intent = getIntent();
		// The extras must be read before setWebView, which builds its first URL from them. Every
		// extra except the shop ID goes through StringUtil.null2string, and setWebView compares
		// pageMode and topMenu with equals. A missing shop ID stays null and is formatted as the
		// text "null" in page URLs.
		if (intent != null) {
			topMenu = StringUtil.null2string(intent.getStringExtra(INTENT_TOPMENU));
			page_id = StringUtil.null2string(intent.getStringExtra(INTENT_PAGE_ID));
			top_menu_id = StringUtil.null2string(intent.getStringExtra(INTENT_MENU_ID));
			top_menu_type = StringUtil.null2string(intent.getStringExtra(INTENT_MENU_TYPE));
			shopId = intent.getStringExtra(INTENT_SHOP_ID);
			pageMode = StringUtil.null2string(intent.getStringExtra(INTENT_MODE));
			push_key = StringUtil.null2string(intent.getStringExtra(INTENT_PUSH_KEY));

			// 「戻る」ボタンを表示
			ImageButton btnAppHome = (ImageButton) this.findViewById(R.id.btnAppHome);
			// Both header buttons become visible whenever the screen has a launch intent.
			btnAppHome.setVisibility(View.VISIBLE);
			// 戻るボタン
			ImageButton btnHeaderBack = (ImageButton) this.findViewById(R.id.btnHeaderBack);
			btnHeaderBack.setVisibility(View.VISIBLE);

		}

		// WEBVIEWの設定
		setWebView();

		// 各種設定の設定
		setSetting();

		// 店舗情報取得
		getShopData();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	public void onStop() {
		super.onStop();
		onPause();

		// Stopping the queue holds pending Volley requests until onRestart starts it again.
		if (rq != null) {
			rq.stop();
		}
	}

	// 復帰時の処理
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read the push key from the newest intent
		// rather than the first one. The push_key field read in onCreate is not updated here.
		setIntent(intent);
	}

	// 前面表示時の処理
	@Override
	public void onResume() {
		super.onResume();
		// The WebView is resumed together with the activity because onPause pauses it.
		webView.onResume();

		// The network check runs on every resume, so a device that stays offline gets the dialog
		// again each time the screen returns.
		checkConnected();

		// 未登録の場合は店舗情報を再取得
		if (SharedData.getStarted(getApplicationContext()) == 0) {
			// While the stored started flag is 0, the shop data is requested again on every
			// resume.
			getShopData();
		}

		// マップフラグメント
		if (map == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		}

		// 事前に設定されたイベントタイプとID
		if (SharedData.getEventType(this).equals("2") || SharedData.getEventType(this).equals("1")) {
			// プッシュ通知詳細情報取得
			String pushKey = getIntent().getStringExtra(INTENT_PUSH_KEY);
			// Push details load only when the current intent carries a push key. For event type 1
			// or 2 without a key, the stored type and ID are still cleared below.
			if (pushKey != null) {
				getPushDetail(pushKey);
			}
			// いずれの場合もイベントタイプとイベントID削除
			SharedData.setEventType(this, "");
			// Clearing both values makes the push handling run once per stored event, not on every
			// resume.
			SharedData.setEventId(this, "");
		}
	}

	// マップ読み込み完了時の処理
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The field is stored first because setMap and the later setMarker calls read it.
		this.map = googleMap;

		if (map != null) {
			// MAPの設定
			setMap();
		}
	}

	// 処理中止前の処理
	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused first. Its cache, including disk files because of the true
		// argument, its back history and its find-in-page highlights are then dropped, so each
		// return starts without web history.
		webView.onPause();

		// WEBVIEWキャッシュ削除
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearMatches();
	}

	// 破棄時の処理
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// キーダウン時の処理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻るキー
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is only taken over when the WebView has history; otherwise the default handling
			// below runs.
			if (webView.canGoBack() == true) {
				if (webView == null)
					return true;

				// WEBVIEWを戻す
				if (((ImageButton) findViewById(R.id.btnFooterOther)).isSelected()) {
					// WEBVIEWを表示
					if (((FrameLayout) findViewById(R.id.laySetting)).getVisibility() == View.VISIBLE) {
						((FrameLayout) findViewById(R.id.layWebview)).setVisibility(View.VISIBLE);
						((FrameLayout) findViewById(R.id.layMap)).setVisibility(View.INVISIBLE);
						((FrameLayout) findViewById(R.id.laySetting)).setVisibility(View.INVISIBLE);
					} else {
						// With the Other footer button selected, Back first leaves the settings
						// layer for the web layer. It navigates back only when settings is not
						// showing.
						webView.goBack();
					}
				} else {
					webView.goBack();
				}
				// Returning true stops the activity from also handling the key, which would close
				// the screen.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * ネットワーク接続確認
	 */
	protected void checkConnected() {
		// Any earlier network dialog is dismissed first, so repeated checks while offline leave
		// only one dialog on screen.
		if (!isConnected()) {
			if (alertNetWork != null) {
				if (alertNetWork.isShowing()) {
					alertNetWork.dismiss();
				}
			}

			alertNetWork = new AlertDialog.Builder(this).create();
			alertNetWork.setTitle(getString(R.string.msg_network_check_title));
			alertNetWork.setMessage(getString(R.string.msg_network_check_message));
			// The OK button has no action of its own and just closes the dialog.
			alertNetWork.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// Returning false leaves keys to the default handling, so Back still cancels the
			// dialog.
			alertNetWork.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				}
			});
			alertNetWork.show();
		}
	}

	/**
	 * ネットワーク接続確認
	 */
	protected boolean isConnected() {
		// ConnectivityManager オブジェクトを取得
		ConnectivityManager cManager = (ConnectivityManager) getApplication().getSystemService(CONNECTIVITY_SERVICE);

		// ネットワークの接続状態判定
		if (cManager.getActiveNetworkInfo() != null) {
			return cManager.getActiveNetworkInfo().isConnected();
		} else {
			// When there is no active network, the result is false without a further check.
			return false;
		}
	}

	/**
	 * 位置情報利用チェック
	 */
	private boolean isGps() {

		// Reads the comma-separated list of allowed location providers from the secure settings.
		String allow = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// Either GPS or network location counts as enabled; for example, a value of "network"
		// alone returns true and shows no dialog.
		if (allow.contains("gps") || allow.contains("network")) {
			return true;
		} else {
			if (alertGps != null) {
				if (alertGps.isShowing()) {
					alertGps.dismiss();
				}
			}

			alertGps = new AlertDialog.Builder(this).create();
			alertGps.setTitle(getString(R.string.msg_gps_check_title));
			alertGps.setMessage(getString(R.string.msg_gps_check_message));
			alertGps.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK opens the system location settings screen so the user can turn a
							// provider on.
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							startActivity(intent);
						}
					});
			alertGps.show();
			// The caller gets false immediately; the dialog does not block until the user answers.
			return false;
		}
	}

	/**
	 * トップメニュー
	 */
	public void OnClickTopMenu() {
		// フラグメント切り替え
		webViewVisible();
		// Sub-pages show the header and hide the footer. The same steps repeat in each top-level
		// page method below, before a page URL is built from the shop ID, the user ID and
		// sometimes the top menu ID.
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/menu?sid=%1$s&top_menu_id=%2$s&uid=%3$s", shopId, top_menu_id, SharedData.getUUID(getApplicationContext())));
	}

	/**
	 * トップスタンプ
	 */
	public void OnClickTopStamp() {
		// フラグメント切り替え
		webViewVisible();
		// The stamp page URL carries the shop ID and the stored user ID.
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/stamp?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}
	
	/**
	 * トップイベント
	 */
	public void OnClickTopEvent() {
		// フラグメント切り替え
		webViewVisible();
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/event?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}
	
	/**
	 * カレンダー
	 */
	public void OnClickTopCalendar() {
		// フラグメント切り替え
		webViewVisible();
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/top-calendar?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}
	
	/**
	 * イベント詳細
	 */
	public void OnClickTopEventDetail(String eventId) {
		// フラグメント切り替え
		webViewVisible();
		// Unlike most pages, the event detail URL carries only the shop ID and the given event ID,
		// not the user ID.
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/event/detail?sid=%1$s&eid=%2$s", shopId, eventId));
	}

	/**
	 * トップ動画
	 */
	public void OnClickTopMovie() {
		// フラグメント切り替え
		webViewVisible();
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/movie?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}
	
	/**
	 * トッププッシュ
	 */
	public void OnClickTopPush() {
		// フラグメント切り替え
		webViewVisible();
		// The notice list loaded here is the same page that OnClickPushList loads from the footer.
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/notice?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}
	
	/**
	 * トッププッシュ(チェーン用)
	 */
	public void OnClickTopChainPush() {
		// フラグメント切り替え
		webViewVisible();
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/top-push?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}

	/**
	 * プッシュ詳細(プッシュタイプがschemeのとき)
	 */
	public void OnClickPushDetail() {
		// フラグメント切り替え
		webViewVisible();
		// The push key comes from the push_key field read in onCreate; an empty key still loads
		// the page, with an empty pk value.
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		String url = String.format("http://shop-app.example/sp/top-push/scheme?sid=%1$s&uid=%2$s&pk=%3$s", shopId, SharedData.getUUID(getApplicationContext()), push_key);
		webView.loadUrl(url);
	}
	
	/**
	 * トップクーポン
	 */
	public void OnClickTopCoupon() {
		// フラグメント切り替え
		webViewVisible();
		// This coupon list adds the top menu ID to the shop and user IDs.
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/coupon?sid=%1$s&uid=%2$s&top_menu_id=%3$s", shopId, SharedData.getUUID(getApplicationContext()), top_menu_id));
	}

	/**
	 * トップクーポン（複数）
	 */
	public void OnClickTopCouponChain() {
		// フラグメント切り替え
		webViewVisible();
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/top-coupon?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}

	/**
	 * クーポン詳細
	 */
	public void OnClickTopCouponDetail(String couponId) {
		// フラグメント切り替え
		webViewVisible();
		// The coupon ID goes into the cid parameter of the same coupon page that OnClickTopCoupon
		// loads.
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/coupon?sid=%1$s&uid=%2$s&cid=%3$s", shopId, SharedData.getUUID(getApplicationContext()), couponId));
	}

	/**
	 * トップフォトギャラリー
	 */
	public void OnClickTopPhoto() {
		// フラグメント切り替え
		webViewVisible();
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/photo?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}

	/**
	 * トップインフォ
	 */
	public void OnClickTopInfo() {
		// フラグメント切り替え
		webViewVisible();
		// The format has one placeholder, so String.format ignores the user ID argument and the
		// URL carries only the shop ID.
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/setting?sid=%1$s", shopId, SharedData.getUUID(getApplicationContext())));
	}

	/**
	 * リンクリスト
	 */
	public void OnClickLinkList() {
		// フラグメント切り替え
		webViewVisible();
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/setting/menu-link?sid=%1$s&top_menu_id=%2$s&uid=%3$s", shopId, top_menu_id, SharedData.getUUID(getApplicationContext())));
	}

	/**
	 * リンクページ
	 */
	public void OnClickLinkPage(String idStr) {
		// フラグメント切り替え
		webViewVisible();
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		String url = String.format("http://shop-app.example/sp/setting/menu-page?sid=%1$s&top_menu_id=%2$s&uid=%3$s", shopId, top_menu_id, SharedData.getUUID(getApplicationContext()));
		// A non-null idStr replaces the built URL entirely, so callers pass a full address rather
		// than an ID. setWebView passes null for top_link_page and page_id for slide_link_page.
		if (idStr != null) {
			url = idStr;
		}
		webView.loadUrl(url);
	}

	/**
	 * WEBページ
	 */
	public void OnClickWeb(String url) {
		// フラグメント切り替え
		webViewVisible();
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(url);
	}

	/**
	 * ホーム
	 * 
	 * @param view
	 */
	public void OnClickHome(View view) {
		ImageButton imageButton = (ImageButton) view;

		// Tapping the Home button while it is already selected does nothing, which avoids
		// reloading the top page and sending analytics again.
		if (imageButton.isSelected())
			return;

		// フラグメント切り替え
		webViewVisible();

		// 現在のナビゲーションの設定
		setButtonSelected();

		// The Home page is where the share button is shown; the app-home button is shown again as
		// well.
		ImageButton btnHeaderShare = (ImageButton) this.findViewById(R.id.btnHeaderShare);
		btnHeaderShare.setVisibility(View.VISIBLE);
		ImageButton btnAppHome = (ImageButton) this.findViewById(R.id.btnAppHome);
		btnAppHome.setVisibility(View.VISIBLE);

		// The selection is set after setButtonSelected has cleared every footer button, so Home
		// ends up the only one selected.
		imageButton.setSelected(true);

		// GoogleAnalyticsの送信処理
		sendAnalytics(getString(R.string.navi_title_home));

		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/top?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));

	}

	/**
	 * マップ
	 * 
	 * @param view
	 */
	public void OnClickMap(View view) {
		// Analytics is sent before the availability check, so both branches count as a map view.
		sendAnalytics(getString(R.string.navi_title_map));
		// 現在のナビゲーションの設定
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			// フラグメント切り替え
			((FrameLayout) findViewById(R.id.layWebview)).setVisibility(View.INVISIBLE);
			((FrameLayout) findViewById(R.id.layMap)).setVisibility(View.VISIBLE);
			((FrameLayout) findViewById(R.id.laySetting)).setVisibility(View.INVISIBLE);

			// mapのtextをセット
			String text = getString(R.string.navi_title_map);
			((TextView) findViewById(R.id.lblHeaderTitle)).setText(text);
			// With Play services, the native map layer is shown instead of the web layer. isGps
			// only shows a dialog, and its result is not used. setMarker receives the current shop
			// field; when that is still null, setMarker requests the shop data instead of moving
			// the camera.
			setButtonSelected();
			((ImageButton) view).setSelected(true);

			// 位置情報の確認
			isGps();
			// マーカーのセット
			setMarker(shop);
		} else {
			// フラグメント切り替え
			webViewVisible();

			// Without Play services, the map falls back to a web map page in the WebView.
			setButtonSelected();

			((ImageButton) view).setSelected(true);

			// 位置情報の確認
			isGps();
			// The fallback map page takes only the shop ID.
			webView.loadUrl((String.format("http://shop-app.example/sp/map?sid=%1$s", shopId)));
		}
	}

	/**
	 * クーポン
	 */
	public void OnClickCoupon() {
		// フラグメント切り替え
		webViewVisible();

		// 現在のナビゲーションの設定
		sendAnalytics(getString(R.string.navi_title_coupon));
		// This method clears every footer selection and selects none.
		setButtonSelected();

		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/coupon?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}
	/**
	 * イベント
	 */
	public void OnClickEvent() {
		// 現在のナビゲーションの設定
		setButtonSelected();

		// This overload does not switch layers or send analytics; it only clears the footer
		// selection and loads the event list.
		webView.loadUrl(String.format("http://shop-app.example/sp/event?sid=%1$s", shopId));
	}
	
	/**
	 * イベント
	 * 
	 * @param view
	 */
	public void OnClickEvent(View view) {
		// フラグメント切り替え
		webViewVisible();

		// 現在のナビゲーションの設定
		sendAnalytics(getString(R.string.navi_title_event));
		// The tapped view is selected after all footer buttons are cleared, so exactly one stays
		// highlighted.
		setButtonSelected();
		((ImageButton) view).setSelected(true);

		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/event?sid=%1$s", shopId));
	}

	/**
	 * プッシュ通知一覧
	 * 
	 * @param view
	 */
	public void OnClickPushList(View view) {
		// The same guard as Home applies: a selected Notices button ignores repeated taps.
		ImageButton imageButton = (ImageButton) view;

		// 選択状態の場合何もしない
		if (imageButton.isSelected())
			return;

		// フラグメント切り替え
		webViewVisible();

		sendAnalytics(getString(R.string.navi_title_news));
		// 現在のナビゲーションの設定
		setButtonSelected();

		imageButton.setSelected(true);

		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/notice?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));

	}

	/**
	 * その他
	 * 
	 * @param view
	 */
	public void OnClickOther(View view) {
		// フラグメント切り替え
		webViewVisible();

		// Unlike Home and Notices, Other has no guard, so each tap reloads the settings page and
		// sends analytics again.
		sendAnalytics(getString(R.string.navi_title_info));
		// 現在のナビゲーションの設定
		setButtonSelected();

		((ImageButton) view).setSelected(true);

		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/setting?sid=%1$s", shopId, SharedData.getUUID(getApplicationContext())));
	}

	/**
	 * 共有ボタン
	 * 
	 * @param view
	 */
	public void OnClickHeaderShare(View view) {
		// 共有ボタンタップ時のメッセージ送信画面を表示
		// 後はアプリ選択して自由に共有
		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
		// The shared text is the app name in brackets, followed by the share message and a
		// download link that carries this shop's ID. The chooser lets the user pick the target
		// app.
		String title = getString(R.string.app_name);
		String message = getString(R.string.msg_share);
		builder.setChooserTitle(title);
		builder.setText("[" + title + "]" + message + String.format("http://shop-app.example/app/download?sid=%1$s", shopId));
		builder.setType("text/plain");
		builder.startChooser();
	}

	/**
	 * 地図ナビリンク
	 * 
	 * @param view
	 */
	public void OnClickMapNavi(View view) {

		// Nothing happens until a shop record has been set.
		if (shop != null) {
			// GoogleMapアプリで店舗の地図を表示する
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
			// The destination is the shop's latitude and longitude, with the URI-encoded shop name
			// as the query, sent directly to the Maps navigation activity by class name.
			intent.setData(Uri.parse("google.navigation:///?ll=" + String.valueOf(shop.getLat()) + "," + String.valueOf(shop.getLng()) + "&q="
					+ Uri.encode(shop.getShopName())));
			startActivity(intent);

		}
	}

	/**
	 * プッシュ通知ボタン
	 * 
	 * @param view
	 */
	public void OnClickTogglePush(View view) {
		// プッシュ通知設定
		ToggleButton toggleBtn = (ToggleButton) view;
		// 連打対策の為Clickを無効にする
		toggleBtn.setClickable(false);
		// The preference is saved before the request goes out. sendSetting makes the button
		// clickable again once the request either succeeds or fails.
		SharedData.setPush(getApplicationContext(), toggleBtn.isChecked());
		// プッシュ通知設定はユーザー更新APIを実行
		sendSetting(toggleBtn);
	}

	/**
	 * メッセージボタン
	 * 
	 * @param view
	 */
	public void OnClickToggleMessage(View view) {
		// メッセージ設定
		ToggleButton toggleBtn = (ToggleButton) view;
		// 連打対策の為Clickを無効にする
		toggleBtn.setClickable(false);
		// sendSetting reports only the push and sound flags, so the message setting is stored
		// locally but is not part of the request.
		SharedData.setMessage(getApplicationContext(), toggleBtn.isChecked());

		// プッシュ通知設定はユーザー更新APIを実行
		sendSetting(toggleBtn);

	}

	/**
	 * サウンドボタン
	 * 
	 * @param view
	 */
	public void OnClickToggleSound(View view) {
		// 音声設定
		ToggleButton toggleBtn = (ToggleButton) view;
		// 連打対策の為Clickを無効にする
		toggleBtn.setClickable(false);
		// The sound flag is saved first because sendSetting reads it back from SharedData to build
		// the sf parameter.
		SharedData.setSound(getApplicationContext(), toggleBtn.isChecked());

		// プッシュ通知設定はユーザー更新APIを実行
		sendSetting(toggleBtn);
	}

	/**
	 * Aboutボタン
	 * 
	 * @param view
	 */
	public void OnClickAbout(View view) {

		int count = SharedData.getClickCount(getApplicationContext());
		// Each tap increments a counter stored in SharedData, so the count survives leaving the
		// screen. For example, taps one to four do nothing, and the fifth shows the about box and
		// resets the count to 0.
		SharedData.setClickCount(getApplicationContext(), ++count);

		// アプリバージョンダイアログ表示
		if (SharedData.getClickCount(getApplicationContext()) >= 5) {

			AboutBox.Show(this);
			SharedData.setClickCount(getApplicationContext(), 0);
		}
	}

	/**
	 * 前画面へ戻る
	 * 
	 * @param view
	 */
	public void OnClickPageBack(View view) {
		// Steps back through the web history first; the screen closes only when there is no
		// history left.
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			finish();
		}
	}

	/**
	 * ユーザーカード
	 */
	public void OnClickTopMemberCard() {
		// フラグメント切り替え
		webViewVisible();
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView 表示
		webView.loadUrl(String.format("http://shop-app.example/sp/setting/membercard?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}

	/**
	 * 予約
	 */
	public void OnClickReserve() {
		// フラグメント切り替え
		webViewVisible();
		// The web layer is still switched and the footer hidden, even though the reservation page
		// opens in a separate activity.
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setVisibility(View.VISIBLE);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		// WebView表示
		Intent intent = new Intent(WebViewActivity.this, ReserveWebViewActivity.class);
		// Only the shop ID is handed to the reservation screen.
		intent.putExtra(INTENT_SHOP_ID, shopId);
		startActivity(intent);
	}

	/**
	 * アプリホーム
	 * 
	 * @param view
	 */
	public void OnClickAppHome(View view) {
		// Result code 2 with no data tells the caller to go back to the app home.
		setResult(STATUS_RESULT_APP_HOME, null);
		finish();
	}

	/**
	 * スタンプ詳細取得処理
	 */
	public void getTicketPage() {
		// Only the footer selection is cleared before the completed-stamp page loads; the layers
		// are left as they are.
		setButtonSelected();
		webView.loadUrl(String.format("http://shop-app.example/sp/stamp/complete?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}
	/**
	 * スタンプ取得処理
	 */
	public void getStampPage() {
		setButtonSelected();
		webView.loadUrl(String.format("http://shop-app.example/sp/stamp?sid=%1$s&uid=%2$s", shopId, SharedData.getUUID(getApplicationContext())));
	}
	/**
	 * ページ再読み込み
	 */
	public void getReloadPage(String url) {
		// The given URL is loaded unchanged after the footer selection is cleared.
		setButtonSelected();
		webView.loadUrl(url);
	}

	/**
	 * ナビゲーションボタンの選択状態変更
	 */
	public void setButtonSelected() {
		((ImageButton) findViewById(R.id.btnFooterHome)).setSelected(false);
		((ImageButton) findViewById(R.id.btnFooterMap)).setSelected(false);
		((ImageButton) findViewById(R.id.btnFooterEvent)).setSelected(false);
		((ImageButton) findViewById(R.id.btnFooterPush)).setSelected(false);
		((ImageButton) findViewById(R.id.btnFooterOther)).setSelected(false);
	}

	/**
	 * プッシュ詳細のボタン表示変更
	 */
	public void setPushDetail() {
		// Leaves the push button as the only selected footer button.
		setButtonSelected();
		((ImageButton) findViewById(R.id.btnFooterPush)).setSelected(true);
	}

	/**
	 * WEBVIEW表示
	 */
	private void webViewVisible() {
		((FrameLayout) findViewById(R.id.layWebview)).setVisibility(View.VISIBLE);
		((FrameLayout) findViewById(R.id.layMap)).setVisibility(View.INVISIBLE);
		((FrameLayout) findViewById(R.id.laySetting)).setVisibility(View.INVISIBLE);
	}

	/**
	 * WEBVIEWの設定
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setWebView() {

		// WebViewClient
		MyWebViewClient webViewClient = new MyWebViewClient(this, shopId);
		// The client is created with shopId, which onCreate has already read from the intent, so
		// setWebView must run after that read.
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(webViewClient);
		// Chrome対応
		webView.setWebChromeClient(new WebChromeClient());
		// UA設定
		webView.getSettings().setUserAgentString(SharedData.getUA(getApplicationContext()));
		// JavaScriptの利用設定
		webView.getSettings().setJavaScriptEnabled(true);
		// Plugin(Flash等)の利用設定
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			// Plugins are enabled only above API level 7.
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// キャッシュ設定
		webView.getSettings().setAppCacheEnabled(true);
		// 8 * 1024 * 1024 = 8,388,608 bytes of application cache, stored under the app's cache
		// directory.
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		webView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale, and uses the network
		// only when nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// A wide viewport with overview mode scales pages to fit the screen width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// スタンプ画面ならフッターを隠してスタンプ表示
		if (pageMode.equals("stamp")) {
			// pageMode is checked before topMenu, so a stamp or push mode wins whatever top menu
			// is passed.
			LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
			footer.setVisibility(View.GONE);
			getStampPage();
		} else if (pageMode.equals("push")) {
			// Push mode opens the scheme push page for the key taken from the intent.
			OnClickPushDetail();
		} else if(topMenu.equals("top_menu")){
			OnClickTopMenu();
		} else if(topMenu.equals("top_stamp")){
			OnClickTopStamp();
		} else if (topMenu.equals("top_event")) {
			OnClickTopEvent();
		} else if (topMenu.equals("top_movie")) {
			OnClickTopMovie();
		} else if (topMenu.equals("top_push")) {
			LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
			footer.setVisibility(View.GONE);
			OnClickTopChainPush();
		} else if (topMenu.equals("top_info")) {
			OnClickTopInfo();
		} else if (topMenu.equals("top_coupon")) {
			OnClickTopCoupon();
		} else if (topMenu.equals("top_coupon_chain")) {
			OnClickTopCouponChain();
		} else if (topMenu.equals("top_photo")) {
			OnClickTopPhoto();
		} else if (topMenu.equals("top_event_detail")) {
			// For detail pages, page_id is the event or coupon ID.
			OnClickTopEventDetail(page_id);
		} else if (topMenu.equals("top_coupon_detail")) {
			OnClickTopCouponDetail(page_id);
		} else if (topMenu.equals("top_list_link")) {
			OnClickLinkList();
		} else if (topMenu.equals("top_link_page")) {
			OnClickLinkPage(null);
		} else if (topMenu.equals("slide_link_page")) {
			OnClickLinkPage(page_id);
		} else if(topMenu.equals("top_calendar")) {
			OnClickTopCalendar();
		} else if(topMenu.equals("membercard")) {
			OnClickTopMemberCard();
		} else if(topMenu.equals("reserve")) {
			OnClickReserve();
		} else {

			// Any other top-menu value, including an empty one, opens the home page with the Home
			// button selected.
			OnClickHome(findViewById(R.id.btnFooterHome));
		}

	}

	/**
	 * 店舗情報取得
	 */
	private void getShopData() {
		// The helper is built once with the current queue and shop ID and is reused by onResume
		// and setMarker.
		if (shopSaveApi == null) {
			shopSaveApi = new ShopSaveApi(this, rq, shopId);
		}
		shopSaveApi.load();
	}

	/**
	 * スタンプ情報再取得
	 */
	protected void getTicket() {
		// Same lazy pattern: one TicketLoadApi per screen, bound to the shared queue and shop ID.
		if (ticketLoadApi == null) {
			ticketLoadApi = new TicketLoadApi(this, rq, shopId);
		}
		ticketLoadApi.getTicket();
	}

	/**
	 * スタンプリセット確認
	 */
	protected void resetStamp() {

		// While a reset prompt is open the builder is non-null, so repeated calls show nothing
		// new.
		if (alertDialogBuilder == null) {

			// アラートダイアログの表示
			alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));

			alertDialogBuilder.setMessage(getString(R.string.msg_new_stampcard));

			alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Clearing the builder first lets a later reset prompt appear. A new
					// StampResetApi is made for each confirmed reset.
					alertDialogBuilder = null;
					StampResetApi stampResetApi = new StampResetApi(WebViewActivity.this, rq, shopId);
					stampResetApi.resetStamp();
				}
			});

			alertDialogBuilder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel must also clear the builder; otherwise resetStamp would never show
					// the prompt again.
					alertDialogBuilder = null;
				}
			});
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Dismissal by Back or by touching outside clears the builder too.
					alertDialogBuilder = null;
				}
			});

			alertDialogBuilder.create().show();
		}

	}

	/**
	 * プッシュ通知詳細取得
	 */
	protected void getPushDetail(String pushKey) {
		if (pushDetailApi == null) {
			// The helper is bound to the WebView that exists when it is first created.
			pushDetailApi = new PushDetailApi(this, rq, webView);
		}
		pushDetailApi.load(pushKey);

	}

	/**
	 * MAPマーカーセット
	 * 
	 * @param shop
	 */
	public void setMarker(ShopDto shop) {
		// The given record replaces the field even when it is null.
		this.shop = shop;
		if (this.shop != null) {
			if (makShop == null) {
				// マーカー設定
				makShop = addMarker(this.shop.getShopName(), this.shop.getAddress(), this.shop.getLat(), this.shop.getLng(), BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
			}
			// カメラ移動処理
			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(this.shop.getLat(), this.shop.getLng())).zoom(mapZoom).build();
			// animateCamera uses the map field directly, so this path expects onMapReady to have
			// run.
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		} else {
			// Without a record, the shop data is requested again.
			getShopData();
		}

		if (makShop != null) {
			// The info window opens whenever a marker exists, including on the null path when an
			// earlier marker is still present.
			makShop.showInfoWindow();
		}

	}

	/**
	 * MAP設定
	 */
	private void setMap() {

		if (shop == null) {
			// Without shop data the map starts over central Tokyo at the default zoom; moveCamera
			// jumps there without animation.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(TOKYO).zoom(mapZoom).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} else {
			// With shop data the map opens directly over the shop, again without animation.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(shop.getLat(), shop.getLng())).zoom(mapZoom).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}

		// 現在地ボタン表示
		map.setMyLocationEnabled(true);
		// ズームボタン非表示
		map.getUiSettings().setZoomControlsEnabled(false);

		// マーカーInfoWindow用Adapter
		map.setInfoWindowAdapter(new CustomInfoWindowAdapter());

		// マーカークリック処理
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false keeps the map's default marker-tap behaviour, which centres on
				// the marker and opens its info window.
				return false;
			}
		});

		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

			@Override
			public void onMyLocationChange(Location location) {
			}
		});
	}

	/**
	 * マーカーセット
	 */
	private Marker addMarker(String title, String snippet, double lat, double lng, BitmapDescriptor bitmapDescriptor) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(lat, lng));
		markerOptions.title(title);
		// The snippet is set only when it is non-null; setMarker passes the shop address here.
		if (snippet != null) {
			markerOptions.snippet(snippet);
		}

		return map.addMarker(markerOptions);
	}

	/**
	 * Copies the stored push, message and sound preferences into the three toggles, so they match
	 * SharedData when the screen opens.
	 */
	private void setSetting() {
		((ToggleButton) findViewById(R.id.togPush)).setChecked(SharedData.getPush(getApplicationContext()));
		((ToggleButton) findViewById(R.id.togMessage)).setChecked(SharedData.getMessage(getApplicationContext()));
		((ToggleButton) findViewById(R.id.togSound)).setChecked(SharedData.getSound(getApplicationContext()));
	}

	/**
	 * 設定保存
	 */
	private void sendSetting(final ToggleButton toggleBtn) {
		// パラメータ取得
		// ユーザーID
		String uid = SharedData.getUUID(getApplicationContext());
		// The user agent is URL-encoded because it becomes a query parameter; the user ID is
		// inserted as it is.
		String ua = StringUtil.url2encode(SharedData.getUA(getApplicationContext()));
		// Booleans become "1" or "0"; for example, push on and sound off gives pf=1 and sf=0.
		String pf = SharedData.getPush(getApplicationContext()) ? "1" : "0";
		String sf = SharedData.getSound(getApplicationContext()) ? "1" : "0";

		String urlStr = String.format("http://shop-app.example/api/user/setting?key=YOUR_API_KEY&uid=%1$s&ua=%2$s&pf=%3$s&sf=%4$s", uid, ua, pf, sf);

		DeployUtil.debugLog(this, "API_URL_SETTING", urlStr);

		if (rq == null) {
			rq = Volley.newRequestQueue(this.getApplicationContext());
		}

		// With a null request body, this Volley constructor sends a GET request.
		JsonObjectRequest request = new JsonObjectRequest(urlStr, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {

				// 連打対策の為Clickを有効にする
				toggleBtn.setClickable(true);

				try {
					// A statusCode of 801 shows the server's message if one is present, and 000
					// shows the local success message. Any other code shows nothing, and so does a
					// missing statusCode, whose JSON exception is caught below.
					String statusCode = json.getString("statusCode");

					if ("801".equals(statusCode)) {
						if (json.has("message")) {
							Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}

					if ("000".equals(statusCode)) {
						Toast.makeText(getApplicationContext(), getApplication().getString(R.string.msg_regist_complete), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			// On failure the button becomes clickable again, but the stored preference keeps its
			// new value.
			@Override
			public void onErrorResponse(VolleyError error) {
				// 連打対策の為Clickを有効にする
				toggleBtn.setClickable(true);

			}
		});

		rq.add(request);
		// start is called after add, so the request runs even if onStop has halted the queue.
		rq.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStopで止めたリクエストキューを再開
		if (rq != null) {
			// Restarting the queue must happen before UserCheckApi queues its request.
			rq.start();
		}

		// ユーザーチェックAPI
		UserCheckApi userCheckApi = new UserCheckApi(WebViewActivity.this, rq, shopId);
		// ユーザー変更通知履歴取得
		userCheckApi.load();

	}

	public void result(String title) {

		// An empty title does nothing and the screen stays open. With a title, RESULT_OK is
		// returned only when shopId is the empty string; any other value, including null, returns
		// code 2.
		if (title.length() != 0) {
			Intent intent = new Intent();
			intent.putExtra("title", title);
			if ("".equals(shopId)) {
				setResult(RESULT_OK, intent);
			} else {
				setResult(STATUS_RESULT_APP_HOME, intent);
			}
			finish();
		}
	}

	/**
	 * カスタムインフォウィンドウ
	 * 
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * One view is inflated when the adapter is created and reused for every marker; render
		 * rewrites its contents on each call.
		 */
		private final View window = View.inflate(getApplicationContext(), R.layout.maker_info_window, null);

		@Override
		public View getInfoWindow(Marker marker) {

			// Returning a view from getInfoWindow replaces the whole default window, so
			// getInfoContents is not used.
			render(marker, window);
			return window;
		}

		private void render(Marker marker, View view) {
			int badge = R.drawable.ic_launcher;
			((ImageView) view.findViewById(R.id.badge)).setImageResource(badge);

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(com.prilaria.R.id.title));
			if (title != null) {
				// スパンを適用し赤色の文字にする。
				SpannableString titleText = new SpannableString(title);
				// The span runs from 0 to the title's length, so the whole title is drawn in red.
				titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			// A null snippet is passed through StringUtil.null2string before it reaches the
			// SpannableString.
			SpannableString snippetText = new SpannableString(StringUtil.null2string(snippet));
			snippetUi.setText(snippetText);
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Returning null is allowed here because getInfoWindow already supplies the whole
			// view.
			return null;
		}

	}

	protected void sendAnalytics(String screen) {
		// Analytics runs only once the shop record is set and its tracking ID is non-empty; screen
		// views before that are dropped.
		if (shop != null) {
			Context context = getApplicationContext();
			String trackingId = shop.getTrackingId();
			// trackingIdが空の場合には実行しない
			if (trackingId != null && trackingId.length() != 0) {
				// A new tracker is created for every screen view sent.
				Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
				tracker.setScreenName(screen);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
	}

}
