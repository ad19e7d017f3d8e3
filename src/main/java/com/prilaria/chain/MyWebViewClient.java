/*
 * Turns link clicks inside a shop's web pages into native app actions and shows page state in the
 * surrounding activity. shouldOverrideUrlLoading tests each URL against custom schemes, marker
 * strings and this shop's page addresses, and the first match wins. A match either calls a
 * WebViewActivity handler, opens a dialog fragment, starts an external intent, or loads a page in
 * the same view. The page callbacks share one loading dialog: onPageStarted shows it and
 * onPageFinished hides it, after setting the header title and the footer button highlight. Push
 * links post to the server through a lazily created Volley queue and load the detail page when the
 * reply arrives.
 */
package com.prilaria.chain;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.db.Shop;
import com.prilaria.chain.db.ShopDAO;
import com.prilaria.chain.fragment.CouponUseDialogFragment;
import com.prilaria.chain.fragment.StampAuthDialogFragment;
import com.prilaria.chain.fragment.TicketUseDialogFragment;
import com.prilaria.chain.provider.CustomRequest;
import com.prilaria.chain.util.ProgressDialogEx;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.util.StringUtil;
import com.prilaria.chain.vid50058.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the owning activity and shop id for its whole life, so one instance serves one shop's
 * WebView.
 */
public class MyWebViewClient extends WebViewClient {
    public static final String PARAM_SHOP_ID = "shop_id";
    /**
     * One tag for the coupon, stamp and ticket dialogs, so findFragmentByTag only lets one of them
     * be open at a time.
     */
    private static final String DIALOG_TAG = "dialog";

    private WebViewActivity activity = null;
    private ProgressDialogEx loading = null;
    private String shopId = null;
    /**
     * Created on the first push link and then reused for every later push request.
     */
    private RequestQueue rq = null;

    /**
     * The loading dialog is built once here against the activity and is reused for every page
     * load.
     */
    public MyWebViewClient(WebViewActivity activity, String shopId) {
        this.activity = activity;
        this.loading = new ProgressDialogEx(this.activity);
        this.shopId = shopId;
    }

    /**
     * Branches use contains, so their order matters: "top-menu-stamp:" contains "stamp:", and
     * "top-menu-coupon:" contains "coupon:", so the top-menu checks must stay above the plain
     * ones. Returning true stops the WebView loading the URL. Returning false lets the WebView go
     * on to load it after the handler runs.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // スキームから処理を分岐
        Map<String, String> params = StringUtil.getQueryMap(url);
        // The first four branches test the "scheme" entry of the map that StringUtil.getQueryMap
        // builds from the URL. The other branches test the raw URL.
        if(params.get("scheme").contains("window.open:")) {
            // For window.open links, the real target is the decoded "url" parameter, which opens
            // outside the app.
            String urlCallback = StringUtil.url2decode(params.get("url"));
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlCallback));
            view.getContext().startActivity(i);
            return true;
        } else if(params.get("scheme").contains("tel:")) {
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            view.getContext().startActivity(i);
            return true;
        } else if(params.get("scheme").contains("mailto:")) {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            // The mail subject and body come from the decoded query parameters of the same link.
            i.putExtra(Intent.EXTRA_SUBJECT, StringUtil.url2decode(params.get("subject")));
            i.putExtra(Intent.EXTRA_TEXT, StringUtil.url2decode(params.get("body")));
            view.getContext().startActivity(i);
            return true;
        } else if(params.get("scheme").contains("about:")) {
            AboutBox.Show(activity);
            return true;
        } else if(url.substring(0,"tel:".length()).equals("tel:")) {
            // カスタムハンドリング
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            view.getContext().startActivity(i);

            return true;
        } else if(url.contains("top-menu-shop:")) {
            // トップ
            activity.OnClickHome(activity.findViewById(R.id.btnFooterHome));
            // This branch and the other top-menu branches return false, so the page still loads
            // after the activity handler runs.
            return false;
        } else if(url.contains("top-menu-menu:")) {
            // メニュー
            activity.OnClickTopMenu();
            return false;
        } else if(url.contains("top-menu-stamp:")) {
            // スタンプ
            activity.OnClickTopStamp();
            return false;
        } else if(url.contains("top-menu-event:")) {
            // イベント
            activity.OnClickTopEvent();
            return false;
        } else if(url.contains("top-menu-movie:")) {
            // ムービー
            activity.OnClickTopMovie();
            return false;
        } else if(url.contains("top-menu-push:")) {
            // プッシュ
            activity.OnClickTopPush();
            return false;
        } else if(url.contains("top-menu-coupon:")) {
            // クーポン
            activity.OnClickTopCoupon();
            return false;
        } else if(url.contains("top-menu-photo:")) {
            // 写真
            activity.OnClickTopPhoto();
            return false;
        } else if(url.contains("top-menu-info:")) {
            // info
            activity.OnClickTopInfo();
            return false;
        } else if(url.contains("stamp:")){
            // スタンプ
            activity.sendAnalytics(activity.getString(R.string.navi_title_stamp));
            activity.getStampPage();
            return false;
        } else if(url.contains("stampreset:")) {
            // スタンプリセット
            activity.resetStamp();
            return true;
        } else if(url.contains("mailto:")) {
            // メール
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            view.getContext().startActivity(i);
            return true;
        } else if(url.contains("couponuse:")) {
            // つかう
            String tid = Uri.parse(url).getQueryParameter("coupon_id");

            Bundle args = new Bundle();
            args.putString("shopId", shopId);
            args.putString("tid", tid);
            args.putString("reloadUrl", view.getUrl());
            CouponUseDialogFragment dialog = new CouponUseDialogFragment();
            dialog.setArguments(args);
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.findFragmentByTag(DIALOG_TAG) == null) {
                dialog.show(fm, DIALOG_TAG);
            }
            return true;
        } else if(url.contains("coupon:")){
            // クーポン　タブ
            activity.OnClickCoupon();
            return true;

        } else if(url.contains("setting:")) {
            // 設定
            ((FrameLayout)activity.findViewById(R.id.layWebview)).setVisibility(View.INVISIBLE);
            ((FrameLayout)activity.findViewById(R.id.layMap)).setVisibility(View.INVISIBLE);
            ((FrameLayout)activity.findViewById(R.id.laySetting)).setVisibility(View.VISIBLE);
            // The settings panel was shown above by hiding the web and map layers and showing the
            // setting layer. The page itself stays loaded behind it.
            return true;
        } else if(url.contains("reserve:")) {
            // 空き情報
            activity.OnClickReserve();
            return true;
        } else if(url.contains("complete:")) {
            // チケット取得
            activity.getTicket();
            return true;
        }
        else if(url.contains("stampauth:")) {
            // スタンプ付与表示
            StampAuthDialogFragment dialog = new StampAuthDialogFragment();
            // The stamp dialog gets only the shop id. It opens only when no other tagged dialog is
            // up.
            Bundle args = new Bundle();
            args.putString("shopId", shopId);
            dialog.setArguments(args);
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.findFragmentByTag(DIALOG_TAG) == null) {
                dialog.show(fm, DIALOG_TAG);
            }
            return true;
        }
        // チケット
        else if(url.contains("ticketlist:")) {
            // TicketList
            activity.getTicketPage();
            return true;
        } else if(url.contains("ticketuse://")) {
            // つかう
            String tid = Uri.parse(url).getQueryParameter("tid");

            Bundle args = new Bundle();
            args.putString("shopId", shopId);
            args.putString("tid", tid);
            // The use and delete links open the same dialog and differ only in ticket_status,
            // which is "use" here and "delete" below.
            args.putString("ticket_status", "use");
            TicketUseDialogFragment dialog = new TicketUseDialogFragment();
            dialog.setArguments(args);
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.findFragmentByTag(DIALOG_TAG) == null) {
                dialog.show(fm, DIALOG_TAG);
            }

            return true;
        } else if(url.contains("ticketdelete://")) {
            // さくじょ
            String tid = Uri.parse(url).getQueryParameter("tid");

            Bundle args = new Bundle();
            args.putString("shopId", shopId);
            args.putString("tid", tid);
            args.putString("ticket_status", "delete");
            TicketUseDialogFragment dialog = new TicketUseDialogFragment();
            dialog.setArguments(args);
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.findFragmentByTag(DIALOG_TAG) == null) {
                dialog.show(fm, DIALOG_TAG);
            }
            return true;
        }  else if(url.contains("profile:")) {
            // The profile screen is a separate activity that gets this client's shop id as an
            // extra.
            Intent i = new Intent(activity, AccountActivity.class);
            i.putExtra("shopId", shopId);
            activity.startActivity(i);
            return true;
        } else if(url.contains("push://")) {
            // プッシュ
            String pk = Uri.parse(url).getQueryParameter("pk");
            // The "pk" parameter is the only field posted to the push detail API. The error
            // listener is null.
            Map<String, String> params2 = new HashMap<>();
            params2.put("pk", pk);
            CustomRequest request = new CustomRequest(activity, Request.Method.POST, "/api/push/detail", params2,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            {
                                try {
                                    String statusCode = response.getString("statusCode");
                                    // Only status "000" changes the page. Any other status, or a
                                    // JSON field that is missing, leaves the current page in
                                    // place.
                                    if(statusCode.equals("000")) {
                                        String pid = response.getString("push_id");
                                        String new_shop_id = response.getString("shop_id");
                                        // The detail URL uses the shop id from the response, which
                                        // may differ from this client's shopId, plus the device
                                        // UUID and the push id.
                                        String urlpush = String.format("https://tenpo.example/sp/top-push/detail/?sid=%1$s&uid=%2$s&pid=%3$s", new_shop_id, SharedData.getUUID(activity), pid);

                                        ShopDAO shopDao = new ShopDAO(activity);
                                        // If that shop is stored locally, its tel and password are
                                        // added as URL-encoded parameters to the same detail URL.
                                        Shop shop = shopDao.findRow("shop_id", new_shop_id);
                                        if (shop != null) {
                                            String tel = shop.getTel();
                                            String pass = shop.getPassword();
                                            urlpush = String.format("https://tenpo.example/sp/top-push/detail/?sid=%1$s&uid=%2$s&pid=%3$s", new_shop_id, SharedData.getUUID(activity), pid) + "&tel=" + Uri.encode(tel) + "&password=" + Uri.encode(pass);
                                        }
                                        // ページを読み込み
                                        view.loadUrl(urlpush);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    null);
            // The queue is made on first use and needs the activity as its context.
            if (rq == null) {
                rq = Volley.newRequestQueue(activity);
            }
            rq.add(request);
            // This returns at once, and the detail page loads later inside the response callback.
            return true;

        } else if(url.contains(String.format("http://tenpo.example/sp/top?sid=%1$s", shopId))) {
            // トップ
            activity.OnClickHome(activity.findViewById(R.id.btnFooterHome));
            // The shop-page checks are substring matches on this client's sid. With shopId "12",
            // "…top?sid=123" matches too. Pages of other shops fall through to later branches.
            return true;
        } else if(url.contains(String.format("http://tenpo.example/sp/movie?sid=%1$s", shopId))) {
            // ムービー
            activity.setButtonSelected();
            ((ImageButton) activity.findViewById(R.id.btnHeaderShare)).setVisibility(View.GONE);
            // The movie page loads in this same view after the footer selection is reset and the
            // share button is hidden.
            view.loadUrl(url);
            return true;
        } else if(url.contains(String.format("http://tenpo.example/sp/map?sid=%1$s", shopId))) {
            // マップ
            activity.OnClickMap(activity.findViewById(R.id.btnFooterMap));
            // Map, event and other pages are sent to the activity's own screens instead of loading
            // in the WebView.
            return true;
        } else if(url.contains(String.format("http://tenpo.example/sp/event?sid=%1$s", shopId))) {
            // イベント
            activity.OnClickEvent();
            return true;
        } else if(url.contains(String.format("http://tenpo.example/sp/setting?sid=%1$s", shopId, SharedData.getUUID(activity.getApplicationContext())))) {
            // その他
            activity.OnClickOther(activity.findViewById(R.id.btnFooterOther));
            return true;
        } else if(url.contains("youtube.com")) {
            // Youtube
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Only the "v" parameter of the YouTube link is kept, and it is handed on as a
            // vnd.youtube: URI.
            i.setData(Uri.parse("vnd.youtube:" + uri.getQueryParameter("v")));
            view.getContext().startActivity(i);
            return true;
        } else if(StringUtil.url2decode(url).contains("target=_blank")) {
            // 外部ブラウザ
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The target=_blank test runs on the decoded URL, so an encoded marker also sends the
            // link to an external viewer.
            view.getContext().startActivity(i);
            return true;
        } else {
            // 判定外は同じviewにロード
            view.loadUrl(url);
            // Every other URL is loaded in this view by hand. Returning true then stops the
            // WebView from loading it a second time.
            return true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        try {
            // Exceptions from showing the dialog are dropped, so page loading goes on even when
            // the dialog cannot appear.
            this.loading.show();
        } catch(Exception Ex) {
            // 表示エラーは潰す
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Adds nothing to the default behaviour.
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if(view.getTitle() != null) {
            // 表示するテキストがあり
            String html_title = view.getTitle();
            // Long titles are cut to 12 characters plus an ellipsis. A 15-character title becomes
            // its first 12 characters followed by "…".
            if (html_title.length() > 12) {
                html_title = html_title.substring(0, 12) + "…";
            }
            ((TextView) activity.findViewById(R.id.lblHeaderTitle)).setText(html_title);
        } else {
            // 表示するテキストなし
            ((TextView) activity.findViewById(R.id.lblHeaderTitle)).setText("");
        }

        // 選択状態変更
        ImageButton btnFooterSelect = null;

        // The first matching path picks the footer button. A URL that matches none leaves the
        // footer selection as it was.
        if (url.contains("http://tenpo.example/sp/top?")) {
            // トップ
            btnFooterSelect = (ImageButton) activity.findViewById(R.id.btnFooterHome);
        } else if (url.contains("http://tenpo.example/sp/event")) {
            // イベント
            btnFooterSelect = (ImageButton) activity.findViewById(R.id.btnFooterEvent);
        } else if (url.contains("http://tenpo.example/sp/notice")) {
            // PUSH
            btnFooterSelect = (ImageButton) activity.findViewById(R.id.btnFooterPush);
        } else if (url.contains(String.format("http://tenpo.example/sp/setting?sid=%1$s", shopId))) {
            // その他
            btnFooterSelect = (ImageButton) activity.findViewById(R.id.btnFooterOther);
        }

        // 選択変更
        if (btnFooterSelect != null) {
            // The activity's setButtonSelected runs before the matched button is marked as
            // selected.
            activity.setButtonSelected();
            btnFooterSelect.setSelected(true);
        }

        try {
            // The dialog is dismissed only if it is showing, to pair with the show call in
            // onPageStarted. Errors here are dropped too.
            if(this.loading.isShowing()) {
                this.loading.dismiss();
            }
        } catch(Exception Ex) {
            // 表示エラーは潰す
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // A load error only makes the activity check the network connection. The failing URL and
        // error code are not used.
        activity.checkConnected();

    }

}
