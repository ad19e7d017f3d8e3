/*
 * Dialog that collects a stamp code and an optional stamp count and sends them with the shop id
 * from its arguments through StampAuthApi. It then acts on the result: any code but "000" shows an
 * error inside the dialog. "000" closes it and has the host WebViewActivity show the stamp page,
 * or load the stamp URL it was given.
 */
package com.prilaria.chain.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.WebViewActivity;
import com.prilaria.chain.api.StampAuthApi;
import com.prilaria.chain.vid50058.R;

public class StampAuthDialogFragment extends DialogFragment {

	private RequestQueue rq = null;

	private TextView message = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// One queue per fragment instance, shared by every OK press.
		if(rq == null){
			rq = Volley.newRequestQueue(this.getActivity());
		}
		// The arguments must be set and contain shopId.
		final String shopId = this.getArguments().getString("shopId");

		final Dialog dialog = new Dialog(this.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.stamp_auth_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Kept so result can write the error text into the open dialog.
		this.message = (TextView)dialog.findViewById(R.id.message);
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String code = ((EditText)dialog.findViewById(R.id.edit_code)).getText().toString();
				String count = ((EditText)dialog.findViewById(R.id.edit_stamp_count)).getText().toString();
				// スタンプ数の入力がなければ "0"（サーバーの既定数）
				new StampAuthApi(StampAuthDialogFragment.this, rq, shopId).load(code, count.length() == 0 ? "0" : count);
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return dialog;
	}

	/**
	 * "000" なら閉じてスタンプ画面（stampUrl があればそのページ）を表示、それ以外はエラー表示
	 */
	public void result(String code, String stampUrl){
		// The dialog stays open on error so the user can correct the input and try again.
		if(!"000".equals(code)){
			this.message.setText(R.string.msg_stamp_error);
			return;
		}
		// The host must be WebViewActivity, or this cast throws.
		WebViewActivity activity = (WebViewActivity)this.getActivity();
		this.dismiss();
		// stampUrl must not be null; an empty string selects the default stamp page.
		if(stampUrl.length() == 0){
			activity.getStampPage();
		}else{
			activity.getReloadPage(stampUrl);
		}
	}
}
