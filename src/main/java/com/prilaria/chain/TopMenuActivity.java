/*
 * Shows a web-rendered top menu in a WebView and turns the links it tries to open into native
 * screens. Each intercepted URL is matched by the first marker it contains and mapped to an Intent
 * with extras. Several branches first POST the user id and main shop id to a shop-detail endpoint,
 * then choose a destination from the returned branch count. The mRequest field keeps at most one
 * such request pending, and both callbacks clear it; rq is created in onCreate and stopped in
 * onDestroy. Some launches schedule a reload of the menu one second later, and load errors trigger
 * an offline alert.
 */
package com.prilaria.chain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.api.ShopAPI;
import com.prilaria.chain.provider.CustomRequest;
import com.prilaria.chain.util.ProgressDialogEx;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.util.StringUtil;
import com.prilaria.chain.vid50058.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopMenuActivity extends FragmentActivity {
	/**
	 * The menu page; created from the layout in onCreate and reloaded later by runnable.
	 */
	private WebView webView;
	/**
	 * Kept so an earlier offline dialog can be dismissed before a new one is built, which stops
	 * dialogs from stacking when several load errors arrive.
	 */
	private AlertDialog alertNetWork;
	/**
	 * Null until onCreate reads it from resources; it goes into the menu URL and is the default
	 * shop_id extra for WebViewActivity.
	 */
	private String mainShopId = null;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ShopAPI(this).load();
        // requestFeature must run before setContentView, because Android throws once content has
        // been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mainShopId= getString(R.string.shop_main_id);
        setContentView(R.layout.activity_webview_top);
        // Created before any page loads, so every link branch that posts a request finds a live
        // queue.
        rq = Volley.newRequestQueue(this);
		// Shared by onPageStarted and onPageFinished: it is shown when each page load starts and
		// dismissed when it ends.
		final ProgressDialogEx loading = new ProgressDialogEx(this);
		WebViewClient webViewClient = new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Default target for most branches. The branches add a "topmenu" extra to choose
            	// what WebViewActivity shows. The async branches capture this final intent and
            	// fill it in inside their callbacks, while the shop, reserve and regist branches
            	// build their own intents.
            	final Intent intent =  new Intent(TopMenuActivity.this,WebViewActivity.class);
            	intent.putExtra("shop_id", mainShopId);
            	// Markers are tested as substrings and in this order, so a URL that contains two
            	// markers goes to the earlier branch.
            	if(url.contains("top-menu-shop:")) {
            		Map<String, String> params = new HashMap<String, String>();
            		params.put("uid", SharedData.getUserId(TopMenuActivity.this));
            		params.put("sid", getString(R.string.shop_main_id));
            		// A tap while a shop-detail request is pending is dropped, and the method
            		// still returns true.
            		if (mRequest == null) {
            			mRequest =  rq.add(new CustomRequest(TopMenuActivity.this, Request.Method.POST, "/api/shop/detail", params
            					,new Response.Listener<JSONObject>() {
                					@Override
                					public void onResponse(JSONObject response) {
                						try {
                							final String count		= response.getString("count");
                							// The branch count arrives as a string. For example,
                							// "3" opens shop search, while "1" (or "0") opens the
                							// single branch_shop_id in WebViewActivity.
                							if (Integer.valueOf(count) > 1) {
                								Intent intent =  new Intent(TopMenuActivity.this,ShopSearchActivity.class);
                								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                								startActivity(intent);
                							} else {
                								Intent intent  = new Intent(TopMenuActivity.this,WebViewActivity.class);
                								intent.putExtra("shop_id", response.getString("branch_shop_id"));
                								intent.putExtra("model_type", "chain");
                								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                								// Request code 1 gets no handling in
                								// onActivityResult, which reacts only to 200.
                								startActivityForResult(intent, 1);
                							}
                						} catch (JSONException e) {
                						} finally {
                							// Runs after success and after a JSON failure, so the
                							// next tap can send a new request.
                							mRequest = null;
                						}
                					}
                        }, new Response.ErrorListener() {
                					@Override
                					public void onErrorResponse(VolleyError error) {
                						// Without this reset, every later tap that needs shop
                						// detail would be ignored.
                						mRequest = null;
                					}
								}));
            		}
            	}
            	else if(url.contains("top-menu-menu:")) {
            		intent.putExtra("topmenu", "top_menu");
            		Uri uri = Uri.parse(url);
            		// menu_id and top_menu_type are set only when the URL has a query. Without
            		// one, the menu screen receives neither extra.
            		if (uri.getQuery() != null) {
            			intent.putExtra("menu_id", uri.getQueryParameter("top_menu_id"));
            			intent.putExtra("top_menu_type", uri.getQueryParameter("top_menu_type"));
            		}
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            		// The menu page reloads one second after the new screen is started.
            		mHandler.postDelayed(runnable, 1000);
            	}
            	else if(url.contains("top-menu-stamp:")){
            		intent.putExtra("topmenu", "top_stamp");
                    // No NEW_TASK flag here, and request code 200 lets onActivityResult show the
                    // title that the stamp screen returns.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivityForResult(intent, 200);
            	}
            	else if(url.contains("top-menu-event:")){
         			 // Only the bare marker does the shop-detail lookup. Anything after it is
         			 // treated as an event detail link that carries page_id.
         			 if(url.equals("top-menu-event:")){
                 		Map<String, String> params = new HashMap<String, String>();
                 		params.put("uid", SharedData.getUserId(TopMenuActivity.this));
                 		params.put("sid", getString(R.string.shop_main_id));
                 		if (mRequest == null) {
                 			mRequest =  rq.add(new CustomRequest(TopMenuActivity.this, Request.Method.POST, "/api/shop/detail", params
                 					,new Response.Listener<JSONObject>() {
                     					@Override
                     					public void onResponse(JSONObject response) {
                     						try {
                     							final String count		= response.getString("count");
                     							// With several branches the calendar opens under the
                     							// main shop id. With one branch, the event screen
                     							// opens and branch_shop_id replaces the shop_id
                     							// extra.
                     							if (Integer.valueOf(count) > 1) {
                     								intent.putExtra("topmenu", "top_calendar");
                     		            			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     								startActivity(intent);
                     								mHandler.postDelayed(runnable, 1000);
                     							} else {
                     								intent.putExtra("topmenu", "top_event");
                     								intent.putExtra("shop_id", response.getString("branch_shop_id"));
                     		            			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     								startActivity(intent);
                     								mHandler.postDelayed(runnable, 1000);
                     							}
                     						} catch (JSONException e) {
                     						} finally {
                     							mRequest = null;
                     						}
                     					}
                             }, new Response.ErrorListener() {
                     					@Override
                     					public void onErrorResponse(VolleyError error) {
                     						mRequest = null;
                     					}
     								}));
                 		}
         		}
         		else{
         			// page_id is passed as it is, so a URL without it sends a null page_id.
         			String  page_id= Uri.parse(url).getQueryParameter("page_id");
         			intent.putExtra("topmenu", "top_event_detail");
         			intent.putExtra("page_id", page_id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
         			startActivity(intent);
            	}
            }
            else if(url.contains("top-menu-movie:")) {
            		intent.putExtra("topmenu", "top_movie");
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            		mHandler.postDelayed(runnable, 1000);
            	}
            	else if(url.contains("top-menu-push:")) {
            		intent.putExtra("topmenu", "top_push");
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            		mHandler.postDelayed(runnable, 1000);
            	}
            	else if(url.contains("top-menu-info:")) {
            		intent.putExtra("topmenu", "top_info");
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            	}
            	else if(url.contains("top-menu-coupon:")) {
            		Uri uri = Uri.parse(url);
                    // A coupon link with top_menu_id needs the branch lookup. Without it, the link
                    // is a coupon detail page identified by page_id.
                    if(uri.getQueryParameter("top_menu_id")!=null) {
                		Map<String, String> params = new HashMap<String, String>();
                		params.put("uid", SharedData.getUserId(TopMenuActivity.this));
                		params.put("sid", getString(R.string.shop_main_id));
                		if (mRequest == null) {
                			mRequest =  rq.add(new CustomRequest(TopMenuActivity.this, Request.Method.POST, "/api/shop/detail", params
                					,new Response.Listener<JSONObject>() {
                    					@Override
                    					public void onResponse(JSONObject response) {
                    						try {
                    							final String count		= response.getString("count");
                    							// With more than one branch the chain coupon list
                    							// opens under the main shop id. Otherwise the single
                    							// branch's coupons open with its branch_shop_id.
                    							if (Integer.valueOf(count) > 1) {
                    								intent.putExtra("topmenu", "top_coupon_chain");
                    		            			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    								startActivity(intent);
                    							} else {
                    								intent.putExtra("topmenu", "top_coupon");
                    								intent.putExtra("shop_id", response.getString("branch_shop_id"));
                    		            			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    								startActivity(intent);
                    							}
                    						} catch (JSONException e) {
                    						} finally {
                    							mRequest = null;
                    						}
                    					}
                            }, new Response.ErrorListener() {
                    					@Override
                    					public void onErrorResponse(VolleyError error) {
                    						mRequest = null;
                    					}
    								}));
                		}
                	}
                    else{
                    	String  page_id=uri.getQueryParameter("page_id");
             			intent.putExtra("topmenu", "top_coupon_detail");
             			intent.putExtra("page_id", page_id);
            			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
             			startActivity(intent);
                    }
             }
             else if(url.contains("top-menu-photo:")) {
                     	intent.putExtra("topmenu", "top_photo");
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
             			startActivity(intent);
                		mHandler.postDelayed(runnable, 1000);
             }
            else if(url.contains("link:")) {
            	Uri uri = Uri.parse(url);
                String  id = uri.getQueryParameter("top_menu_id");
                if (id != null) {
                    // The target flag is searched in the output of StringUtil.url2decode, not in
                    // the raw URL.
                    String subUrl = StringUtil.url2decode(url);
                    if (subUrl.contains("target=_blank")) {
                        // The address is built from the main shop id, the menu id and the device
                        // UUID, then given to an ACTION_VIEW intent so another app handles it.
                        // Returning here skips the in-app launch and the reload.
                        String strUrl = String.format("http://shop-portal.example/sp/setting/menu-page?sid=%1$s&top_menu_id=%2$s&uid=%3$s", getString(R.string.shop_main_id), id, SharedData.getUUID(getApplicationContext()));
                        Intent intentTmp = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                        intentTmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        view.getContext().startActivity(intentTmp);
                        return true;
                    } else {
                        intent.putExtra("topmenu", "top_link_page");
                        intent.putExtra("menu_id", id);
                    }
                } else {
                    String subUrl = StringUtil.url2decode(url);
                    if (subUrl.contains("target=_blank")) {
                        String  page_id=uri.getQueryParameter("page_id");
                        // The page_id parameter is used as the address itself. Clearing the
                        // component and selector and adding CATEGORY_BROWSABLE leave the choice of
                        // handler to apps that accept browsable links.
                        Intent intentTmp = new Intent(Intent.ACTION_VIEW, Uri.parse(page_id));
                        intentTmp.addCategory(Intent.CATEGORY_BROWSABLE);
                        intentTmp.setComponent(null);
                        intentTmp.setSelector(null);
                        intentTmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        view.getContext().startActivity(intentTmp);
                        return true;
                    } else {
                        String  page_id=uri.getQueryParameter("page_id");
                        intent.putExtra("topmenu", "slide_link_page");
                        intent.putExtra("page_id", page_id);
                    }
                }
                // The two in-app link cases share this launch and the delayed reload.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                mHandler.postDelayed(runnable, 1000);
            }
            else if(url.contains("list-link-page:")) {
            	// A missing top_menu_id sends a null menu_id extra.
            	String  menu_id= Uri.parse(url).getQueryParameter("top_menu_id");
    			intent.putExtra("topmenu", "top_list_link");
    			intent.putExtra("menu_id", menu_id);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				startActivity(intent);
 				mHandler.postDelayed(runnable, 1000);
    		}
            else if(url.contains("reserve:")) {
           	 // Same branch lookup as above, but the target is ReserveWebViewActivity with TYPE
           	 // "reserve". Several branches give ACTION_SHOP_LIST, and one branch gives its
           	 // branch_shop_id.
           	 Map<String, String> params = new HashMap<String, String>();
        		params.put("uid", SharedData.getUserId(TopMenuActivity.this));
        		params.put("sid", getString(R.string.shop_main_id));
        		if (mRequest == null) {
        			mRequest =  rq.add(new CustomRequest(TopMenuActivity.this, Request.Method.POST, "/api/shop/detail", params
        					,new Response.Listener<JSONObject>() {
            					@Override
            					public void onResponse(JSONObject response) {
            						try {
            							final String count		= response.getString("count");
            							if (Integer.valueOf(count) > 1) {
            								Intent reserveIntent =  new Intent(TopMenuActivity.this,ReserveWebViewActivity.class);
            								reserveIntent.putExtra("ACTION", "ACTION_SHOP_LIST");
            								reserveIntent.putExtra("TYPE", "reserve");
            								reserveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            								startActivity(reserveIntent);
            							} else {
            								Intent reserveIntent  = new Intent(TopMenuActivity.this,ReserveWebViewActivity.class);
            								reserveIntent.putExtra("shop_id", response.getString("branch_shop_id"));
            								reserveIntent.putExtra("TYPE", "reserve");
            								reserveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            								startActivity(reserveIntent);
            							}
            						} catch (JSONException e) {
            						} finally {
            							mRequest = null;
            						}
            					}
                    }, new Response.ErrorListener() {
            					@Override
            					public void onErrorResponse(VolleyError error) {
            						mRequest = null;
            					}
								}));
        		}
            }
            else if(url.contains("top-menu-regist:")) {
                 	 // Identical to the reserve branch except that TYPE is "regist".
                 	 Map<String, String> params = new HashMap<String, String>();
                		params.put("uid", SharedData.getUserId(TopMenuActivity.this));
                		params.put("sid", getString(R.string.shop_main_id));
                		if (mRequest == null) {
                			mRequest =  rq.add(new CustomRequest(TopMenuActivity.this, Request.Method.POST, "/api/shop/detail", params
                					,new Response.Listener<JSONObject>() {
                    					@Override
                    					public void onResponse(JSONObject response) {
                    						try {
                    							final String count		= response.getString("count");
                    							if (Integer.valueOf(count) > 1) {
                    								Intent intent =  new Intent(TopMenuActivity.this,ReserveWebViewActivity.class);
                    								intent.putExtra("ACTION", "ACTION_SHOP_LIST");
                    								intent.putExtra("TYPE", "regist");
                    								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    								startActivity(intent);
                    							} else {
                    								Intent intent  = new Intent(TopMenuActivity.this,ReserveWebViewActivity.class);
                    								intent.putExtra("shop_id", response.getString("branch_shop_id"));
                    								intent.putExtra("TYPE", "regist");
                    								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    								startActivity(intent);
                    							}
                    						} catch (JSONException e) {
                    						} finally {
                    							mRequest = null;
                    						}
                    					}
                            }, new Response.ErrorListener() {
                    					@Override
                    					public void onErrorResponse(VolleyError error) {
                    						mRequest = null;
                    					}
    								}));
                		}
            }
            else{
            	// Any unrecognised URL is replaced by a fresh load of the top menu, so this view
            	// never moves to another page.
            	String url2 = String.format("https://shop-portal.example/sp/top-menu?sid=%1$s&uid=%2$s", mainShopId, SharedData.getUUID(getApplicationContext()));
            	view.loadUrl(url2);
            }
                // Returning true tells the WebView the URL was handled, so it never loads the
                // tapped URL itself.
                return true;
            }
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Showing or dismissing a dialog can throw when the activity's window is no longer
				// valid, so errors here are swallowed and do not break page loading.
				try {
					if (loading.isShowing()) {
						loading.dismiss();
					}
				} catch (Exception e) {}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    super.onPageStarted(view, url, favicon);
			    try {
			    	loading.show();
				} catch (Exception e) {	}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    // Only an offline device gets feedback. Other load errors leave the page as it is.
			    checkConnected();
			  }
		  };

		  webView = (WebView)findViewById(R.id.webViewTop);
		  webView.setWebViewClient(webViewClient);
		  WebChromeClient wvcc = new WebChromeClient();
		  webView.setWebChromeClient(wvcc);
		  // The user agent comes from SharedData for every request this view makes.
		  webView.getSettings().setUserAgentString(SharedData.getUA(getApplicationContext()));
		  webView.getSettings().setJavaScriptEnabled(true);
		  // Enable plugins
		  if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
		       webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		  }
		  // cache setting
		  webView.getSettings().setAppCacheEnabled(true);
		  // 1024*1024*8 = 8,388,608 bytes, or 8 MiB, of application cache.
		  webView.getSettings().setAppCacheMaxSize(1024*1024*8);
		  webView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
		  // Cached pages are used even when expired, and the network is used only when no cached
		  // copy exists.
		  webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		  webView.getSettings().setUseWideViewPort(true);
		  webView.getSettings().setLoadWithOverviewMode(true);
		  // Same format as the fallback load in the link handler: the main shop id and the device
		  // UUID.
		  String reqUrl = String.format("https://shop-portal.example/sp/top-menu?sid=%1$s&uid=%2$s", mainShopId, SharedData.getUUID(getApplicationContext()));
		  webView.loadUrl(reqUrl);
	}
	/**
	 * Created during construction on the main thread, so runnable runs on the UI thread where the
	 * WebView can be touched.
	 */
	private Handler mHandler = new Handler();
	@Override
    public void onResume() {
        super.onResume();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so pending shop-detail requests are not
		// processed once the activity is gone.
		rq.stop();
	}
	/**
	 * Reports false when no active network exists. Otherwise it reports whether that network is
	 * connected.
	 */
	protected boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm.getActiveNetworkInfo() != null) {
	        return cm.getActiveNetworkInfo().isConnected();
	    } else {
	        return false;
	    }
	}
	// ネットワーク接続の確認
	protected void checkConnected(){
	    // Online devices get no dialog, even though a load error occurred.
	    boolean network = isConnected();
	    if(!network){
	    	// Dismissing the earlier dialog first means at most one offline alert is on screen.
	    	if (alertNetWork != null) {
	    		if (alertNetWork.isShowing()) {
	    			alertNetWork.dismiss();
	    		}
	    	}
	    	alertNetWork = new AlertDialog.Builder(this).create();
	    	alertNetWork.setTitle(getString(R.string.msg_network_check_title));
	    	alertNetWork.setMessage(getString(R.string.msg_network_check_message));
	    	// The empty handler still lets the positive button close the dialog.
	    	alertNetWork.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    }
	    	});
	    	alertNetWork.setOnKeyListener(new DialogInterface.OnKeyListener(){
	    	    @Override
	    	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    	        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {}
	    	        // Returning false leaves the back key to the dialog's default handling, which
	    	        // cancels it.
	    	        return false;
	    	    }
	    	});
	    	alertNetWork.show();
	    }
	}
	
	/**
	 * view is never read, which lets onKeyDown call this with null.
	 */
	public void OnClickPageBack(View view) {
		this.finish();
	}
	/**
	 * Reloads the menu after a launch. removeCallbacks drops any other posts still queued, so two
	 * taps within one second cause a single reload.
	 */
	Runnable runnable = new Runnable() {
		  public void run() {
			  webView.reload();
			 mHandler.removeCallbacks(runnable);
		  }
		};
		/**
		 * Non-null while a shop-detail request is pending; reset in both callbacks.
		 */
		private Request mRequest = null;
		private RequestQueue rq = null;
		 @Override
		   public void onActivityResult(int requestCode, int resultCode, Intent data) {
		      super.onActivityResult(requestCode, resultCode, data);
		      // Reacts only to the stamp screen (code 200) and only when it returned data. The
		      // title is shown in a dialog that cannot be cancelled and has no buttons.
		      if (requestCode == 200 && data != null) {
		    	  AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TopMenuActivity.this,R.style.AlertDialogTheme));
		    	  String  title = data.getStringExtra("title");
					builder.setMessage(title);
					builder.setCancelable(false);
					builder.show();
		      }
		   }
		 @Override
		 public boolean onKeyDown(int keyCode, KeyEvent event) {
			 // Back finishes the activity instead of moving back through the WebView's history.
			 if (keyCode == KeyEvent.KEYCODE_BACK) {
				  OnClickPageBack(null);
				  return true;
			  }
			  return super.onKeyDown(keyCode, event);
		 }
}
