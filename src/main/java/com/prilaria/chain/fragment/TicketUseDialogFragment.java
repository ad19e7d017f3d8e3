/*
 * Confirmation dialog for using or deleting a ticket. The ticket_status argument picks the message
 * and button label. The button sends status, ticket id and shop id through TicketUseApi. result
 * closes the dialog and has the host WebViewActivity show the ticket page.
 */
package com.prilaria.chain.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.WebViewActivity;
import com.prilaria.chain.api.TicketUseApi;
import com.prilaria.chain.vid50058.R;

public class TicketUseDialogFragment extends DialogFragment {

	private RequestQueue rq = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if(rq == null){
			rq = Volley.newRequestQueue(this.getActivity());
		}
		Bundle bundle = this.getArguments();
		final String shopId = bundle.getString("shopId");
		final String tid = bundle.getString("tid");
		// "use" つかう / "delete" さくじょ
		final String status = bundle.getString("ticket_status");

		Dialog dialog = new Dialog(this.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.coupon_use_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final Button btn = (Button)dialog.findViewById(R.id.btn_ticket);
		// Any status other than "use", null included, is treated as delete.
		if("use".equals(status)){
			((TextView)dialog.findViewById(R.id.message)).setText(R.string.msg_ticket_use);
		}else{
			((TextView)dialog.findViewById(R.id.message)).setText(R.string.msg_ticket_delete);
			btn.setText(R.string.button_delete);
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 二重送信を防ぐ
				btn.setEnabled(false);
				// The button is never re-enabled in this class, so after a failed request the
				// dialog has to be reopened.
				new TicketUseApi(TicketUseDialogFragment.this, rq, shopId).load(status, tid);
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
	 * 閉じてチケット画面を表示
	 */
	public void result(){
		// The host must be WebViewActivity, or this cast throws.
		WebViewActivity activity = (WebViewActivity)this.getActivity();
		this.dismiss();
		activity.getTicketPage();
	}
}
