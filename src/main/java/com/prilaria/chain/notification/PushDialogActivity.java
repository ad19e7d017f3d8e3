/*
 * Shows a received push as a dialog and, when the open button is pressed, either views the pushed
 * link or hands the push to WebViewActivity. onCreate reads the extras once, and the positive
 * button passes them on to open. Any dismissal, including either button, finishes the activity, so
 * the activity lasts only as long as the dialog.
 */
package com.prilaria.chain.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prilaria.chain.WebViewActivity;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.util.StringUtil;
import com.prilaria.chain.vid50058.R;

/**
 * プッシュ通知のダイアログ
 *
 */
public class PushDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		// contents_type goes through StringUtil.null2string before open compares it with "SNS".
		// That is the only value with a branch of its own.
		final String contentsType = StringUtil.null2string(intent.getStringExtra("contents_type"));
		String title = intent.getStringExtra("title");

		// Without a title extra, the message falls back to the title_news string. PushTest checks
		// both cases.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage(title != null ? title : getString(R.string.title_news))
				.setPositiveButton(getString(R.string.button_open), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						open(intent, contentsType);
					}
				})
				.setNegativeButton(getString(R.string.button_close), null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Both buttons dismiss the dialog, so finish is called from this one place
						// rather than from each button.
						finish();
					}
				})
				.show();
	}

	/**
	 * SNSはリンク先、それ以外はプッシュ詳細を表示
	 */
	private void open(Intent intent, String contentsType) {
		if (contentsType.equals("SNS")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("link"))));
			return;
		}
		// WebViewActivity.onResume でプッシュ詳細を取得する
		SharedData.setEventType(this, "1");
		SharedData.setEventId(this, StringUtil.null2string(intent.getStringExtra("push_id")));

		Intent detail = new Intent(this, WebViewActivity.class);
		detail.putExtra(WebViewActivity.INTENT_PUSH_KEY, intent.getStringExtra("push_key"));
		detail.putExtra(WebViewActivity.INTENT_SHOP_ID, getString(R.string.shop_main_id));
		startActivity(detail);
	}
}
