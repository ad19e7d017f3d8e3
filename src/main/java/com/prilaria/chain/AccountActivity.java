/*
 * Profile screen that displays the stored member number and PIN and offers two server actions
 * through UserSegmentApi. One is a plain register ("update"); the other is a device change
 * ("change") that posts the old device's number and PIN as typed. When result reports no error,
 * the screen re-reads both values from SharedData and shows a completion toast.
 */
package com.prilaria.chain;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaria.chain.api.UserSegmentApi;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.vid50058.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * プロフィール（会員番号の登録・機種変更）
 *
 */
public class AccountActivity extends UserAccount {

	/** 店舗ID */
	private String shopId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);

		// May be null when the launching intent has no shopId; it is passed as-is to both
		// UserSegmentApi calls.
		shopId = getIntent().getStringExtra("shopId");
		showUser();
	}

	/**
	 * 登録ボタン
	 */
	public void OnClickRegist(View view) {
		new UserSegmentApi(this, null, shopId).load("update");
	}

	/**
	 * 機種変更ボタン（旧端末の会員番号とPIN）
	 */
	public void OnClickChange(View view) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Field text is sent exactly as typed, empty strings included, with no local checks.
		params.add(new BasicNameValuePair("user_no", ((EditText) findViewById(R.id.edit_user_no)).getText().toString()));
		params.add(new BasicNameValuePair("model_change_pin", ((EditText) findViewById(R.id.edit_user_pin)).getText().toString()));

		UserSegmentApi api = new UserSegmentApi(this, null, shopId);
		api.setParam(params);
		api.load("change");
	}

	@Override
	public void result(boolean isError) {
		if (!isError) {
			showUser();
			// The error case does nothing here, so the displayed values stay as they were.
			Toast.makeText(this, getString(R.string.msg_regist_complete), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存済みの会員番号とPINを表示
	 */
	private void showUser() {
		((TextView) findViewById(R.id.txt_user_no)).setText(SharedData.getUserId(this));
		((TextView) findViewById(R.id.txt_user_pin)).setText(SharedData.getUserPin(this));
	}
}
