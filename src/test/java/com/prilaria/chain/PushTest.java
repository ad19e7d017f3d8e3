/*
 * Checks the push path from a received message to the detail page. This covers
 * MyFirebaseMessagingService posting a notification and starting PushDialogActivity, the dialog's
 * open button, and WebViewActivity loading the push detail. receive feeds a RemoteMessage built
 * from a Bundle and returns the single notification. open builds the dialog activity from the
 * given extras, presses the positive button and returns the intent it started. The server from
 * ServerTest answers the detail request.
 */
package com.prilaria.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.prilaria.chain.fcm.MyFirebaseMessagingService;
import com.prilaria.chain.notification.PushDialogActivity;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * receive expects exactly one notification in this manager. A test that receives twice cancels
	 * the earlier notifications first.
	 */
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** プッシュを受信し、通知を返す */
	private Notification receive(String type, String pushId) {
		Bundle b = new Bundle();
		b.putString("title", "セール");
		b.putString("contents_type", type);
		b.putString("push_id", pushId);
		b.putString("push_key", "pk1");
		b.putString("link", "http://sns.example/p");
		// A new service is created for each message, so nothing held by a service instance carries
		// over between receives.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
		assertEquals(1, shadowOf(nm).size());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** ダイアログを開き「ひらく」を押して、開いた画面を返す */
	private Intent open(Intent extras) {
		PushDialogActivity a = Robolectric.buildActivity(PushDialogActivity.class, extras).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the title extra when there is one, and the title_news text otherwise.
		// receive always sends "セール", so the expected text depends only on hasExtra.
		assertEquals(extras.hasExtra("title") ? "セール" : "お知らせ", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button click posts the dialog's dismissal. Idling runs it, and the dismiss listener
		// then finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void receivedPushNotifiesAndOpensDialog() {
		assertEquals("セール", receive("INFO", "501").extras.getString(Notification.EXTRA_TEXT));
		// With the default settings, the service also starts the dialog directly. For an INFO
		// push, its intent carries the push id and key but not the link.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PushDialogActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("501", started.getStringExtra("push_id"));
		assertEquals("pk1", started.getStringExtra("push_key"));
		assertNull(started.getStringExtra("link"));
	}

	@Test
	public void messageOffOnlyNotifiesAndSnsCarriesLink() throws Exception {
		// With messages off, the notification is still posted but no activity is started. The
		// notification's content intent holds the extras for the dialog.
		SharedData.setMessage(app, false);
		PendingIntent first = receive("SNS", "501").contentIntent;
		Intent tap = shadowOf(first).getSavedIntent();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("セール", tap.getStringExtra("title"));
		// SNS はリンク先を開く
		Intent view = open(tap);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://sns.example/p", view.getDataString());
		// 次のプッシュ（通知IDは秒ごと）の後も、前の通知は前のプッシュを開く
		nm.cancelAll();
		// The one-second wait gives the second push a different notification id. The assertion
		// below then shows that the first PendingIntent still holds push 501.
		Thread.sleep(1000);
		receive("SNS", "502");
		assertEquals("501", shadowOf(first).getSavedIntent().getStringExtra("push_id"));
	}

	@Test
	public void openedPushShowsDetail() throws Exception {
		// uid u1 is part of the detail URL waited for below, together with the main shop id 1001
		// and push id 501.
		SharedData.setUUID(app, "u1");
		// There is no title extra here, so the dialog shows the fallback message.
		Intent started = open(new Intent(app, PushDialogActivity.class)
				.putExtra("push_id", "501").putExtra("push_key", "pk1").putExtra("contents_type", "INFO"));
		final WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		final WebView v = (WebView) w.findViewById(R.id.webView);
		// String.valueOf turns a last URL that is still null into "null". The check then simply
		// fails and waitFor keeps polling instead of throwing.
		waitFor(() -> String.valueOf(shadowOf(v).getLastLoadedUrl()).startsWith("https://tenpo.example/sp/top-push/detail/?sid=1001&uid=u1&pid=501"));
		// The footer's push button is selected while the push detail is shown.
		assertTrue(w.findViewById(R.id.btnFooterPush).isSelected());
	}
}
