/*
 * Shows one of three screens in the activity's content area, chosen in onCreate from the launch
 * intent: a map fragment when the ACTION extra is "reserve", a notification web page when a
 * push_id extra is present, and otherwise the shop top web page. A single MapView is inflated
 * lazily and handed out through getMapView and getMapLayout, and this activity forwards it each
 * lifecycle event. The back key and the Up button both go through back. It steps back in the
 * current WebFragment's page history first, then pops the fragment back stack, and only then
 * finishes the activity.
 */
package com.prilaria.chain;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.prilaria.chain.actionbarcompat.ActionBarActivity;
import com.prilaria.chain.fragment.MapLocationFragment;
import com.prilaria.chain.fragment.WebFragment;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.util.StringUtil;
import com.prilaria.chain.vid50058.R;

/**
 * 店舗検索画面のアクティビティです。
 */
public class ShopSearchActivity extends ActionBarActivity {
	
	/** ACTIONキー */
	final static String ACTION = "ACTION";
	/** ACTION(予約) */
	final static String ACTION_RESERVE = "reserve";
	
	/**
	 * Filled together by mapLoad on first access and null until then, so read them through
	 * getMapView or getMapLayout.
	 */
	private MapView mapView = null;
	private LinearLayout mapLayout = null;
	/**
	 * Set from the push_id extra; when it is non-null, the notification page is chosen and the
	 * value is parsed as the notification id to cancel.
	 */
	private String pushId = null;
	/**
	 * When true, back finishes the activity at once and skips the web history and the fragment
	 * back stack.
	 */
	private Boolean calendar_flg = false;
	
	/**
	 * 初期化処理
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 戻るボタンの表示
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
        
        // Google Map初期化
        try {
	        // Any exception from map setup is dropped, so the activity still starts if
	        // initialisation or MapView creation fails.
	        MapsInitializer.initialize(this);
	        
	        // MapView初期化
	        getMapView().onCreate(savedInstanceState);

        } catch (Exception e) {
        }
        
        // すでにFragmentに追加されているか確認
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
	        // The intent is read only when no fragment occupies the content area; after recreation
	        // the restored fragment is kept and pushId stays null.
	        Intent intent = getIntent();
	        pushId = intent.getStringExtra("push_id");
	        String action = StringUtil.null2string(intent.getStringExtra(ACTION));
	        String url = intent.getStringExtra("url");
	        
	        // Only the exact action "reserve" selects the map; any other value falls through to
	        // the push_id check.
	        if (action.equals(ACTION_RESERVE)) {
	    		addFragmentMapLocation(intent);
	    		
	        } else {
		        if (pushId == null) {
		        	addFragment(intent);
		        	
		        } else {
		        	addInfoDetailFragment(url);
		        }
	        }
        }
    }
    
	/**
	 * 画面ごとにGoogle Analytics 画面できせき送信.<br>
	 * 
	 * @param sendTitle 画面タイトル
	 */
	private void sendAnalytics(String sendTitle) {
		Context context = getApplicationContext();

		String trackingid = SharedData.getTrackingId(getApplicationContext());
		// idがnull or ""の場合は送信しない
		if (trackingid != null && trackingid.length() != 0) {
			
			// A new Tracker is built on each call, and it sends a single screen-view hit under the
			// given title.
			Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackingid);

			tracker.setScreenName(sendTitle);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
    
    /**
     * プッシュ通知の詳細表示を追加.
     * 
     * @param url URL
     */
    private void addInfoDetailFragment(String url) {
        setTitle(R.string.title_news);
		
		// プッシュ通知のキャンセル
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Integer.valueOf throws NumberFormatException unless push_id is a decimal integer; the
		// parsed number is the id whose notification is cancelled.
		notificationManager.cancel(Integer.valueOf(pushId));
        
        	// The url extra is passed to WebFragment under the "url" key as received, so it may be
        	// null.
        	Bundle arguments = new Bundle();
			arguments.putString("url", url);
			WebFragment webFragment = new WebFragment();
			webFragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, webFragment).commit();
    }
    
    /**
     * Fragmentの追加
     */
    private void addFragment(final Intent intent) {
        setTitle("");
        // Of the three screens, only this default shop screen sends an analytics screen view.
        sendAnalytics(getString(R.string.title_shop_search));
		
		// The placeholders are positional: with shop_main_id "12" and UUID "ab", the result ends
		// "?sid=12&uid=ab".
		String url = String.format("http://shop.example/sp/top-shop?sid=%1$s&uid=%2$s",
				getString(R.string.shop_main_id), SharedData.getUUID(getApplicationContext()));

		Bundle arguments = new Bundle();
		arguments.putString("url", url);
		WebFragment webFragment = new WebFragment();
		webFragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, webFragment).commit();
    }
    
    /**
     * MapFragmentの追加
     * 
     * @param intent　Intent
     */
    private void addFragmentMapLocation(Intent intent) {
        setTitle("");
        
		Bundle arguments = new Bundle();
		MapLocationFragment mapLocationFragment = new MapLocationFragment();
		// The map fragment receives an empty arguments Bundle.
		mapLocationFragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, mapLocationFragment).commit();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.prilaria.R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up uses the same back logic as the hardware key, and the event is still passed to
			// the superclass afterwards.
			back();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling never runs and back alone
		// decides what happens.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back() {
		if (calendar_flg){
			finish();
			calendar_flg = false;

		} else {
			// With an empty back stack, the WebView goes back if the current fragment is a
			// WebFragment whose page has history; otherwise the activity finishes.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				// バックスタックが0の場合
				boolean canBack = false;
				Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
				WebView webView = null;
				if (fragment instanceof WebFragment) {
					webView = ((WebFragment)fragment).getWebView();
					if (webView != null) {
						canBack = webView.canGoBack();
					} else {
						canBack = false;
					}
				}else{
					canBack = false;
				}
				
				if (canBack) {
					// Webviewを戻す
					webView.goBack();
				}else{
					// 画面を終了
					finish();
				}
			} else {
				// バックスタックにFragmentがある場合
				boolean canBack = false;
				// With fragments on the back stack, web history is still tried first, and the
				// previous fragment is popped instead of finishing.
				Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
				WebView webView = null;
				if (fragment instanceof WebFragment) {
					webView = ((WebFragment)fragment).getWebView();
					if (webView != null) {
						canBack = webView.canGoBack();
					}else{
						canBack = false;
					}
				} else {
					canBack = false;
				}
				
				if (canBack) {
					// Webviewを戻す
					if (webView != null) {
						webView.goBack();
					}
				}else{
					// 前のFragmentへ戻す
					getSupportFragmentManager().popBackStack();
				}
			}
		}
	}
	
	public MapView getMapView() {
		mapLoad();
		return mapView;
	}
	
	public LinearLayout getMapLayout() {
		mapLoad();
		return mapLayout;
	}
	
	private void mapLoad(){
		// Both fields are assigned together, so the layout is inflated with no parent only once
		// and mapView is looked up inside it.
		if(mapView == null){
			mapLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.map, null);
			mapView = (MapView) mapLayout.findViewById(R.id.mapview);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Each lifecycle forwarder goes through getMapView, so a view exists here even if the
		// create step in onCreate threw.
		getMapView().onDestroy();
		super.onDestroy();
	}
	
	
    @Override 
    public void onLowMemory(){
        getMapView().onLowMemory(); 
        super.onLowMemory(); 
    }

    @Override 
    protected void onPause(){
    	// The map is paused before the superclass call, and in onResume it is resumed after it.
    	getMapView().onPause(); 
        super.onPause(); 
    }

    @Override 
    protected void onResume(){
        super.onResume(); 
        getMapView().onResume(); 
    }
    
    @Override 
    protected void onStop(){
        super.onStop();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);
    	// Map state is stored in the same Bundle that onCreate later passes to MapView.onCreate on
    	// recreation.
    	getMapView().onSaveInstanceState(outState);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
