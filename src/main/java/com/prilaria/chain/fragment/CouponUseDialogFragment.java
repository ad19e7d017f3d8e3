/*
 * Shows a borderless dialog with no title that asks the user to confirm using a coupon. Confirming
 * disables the button and hands the coupon id to CouponUseApi, along with this fragment and the
 * shared request queue. result() then closes the dialog and has the hosting WebViewActivity reload
 * reloadUrl. Cancel only closes the dialog.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.prilaria.chain.WebViewActivity;
import com.prilaria.chain.api.CouponUseApi;
import com.prilaria.chain.vid50058.R;

public class CouponUseDialogFragment extends DialogFragment {

	private RequestQueue rq = null;
	
	private String couponId = null;
	
	private Button usedBtn = null;

	private String reloadUrl = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The Volley queue is created once for each fragment instance and reused if the dialog is
		// built again.
		if(rq == null){
			rq = Volley.newRequestQueue(this.getActivity());
		}
		
		// Arguments must be set and carry "tid" (the coupon id) and "reloadUrl"; without
		// arguments, the next line throws.
		Bundle bundle = this.getArguments();
		this.couponId = bundle.getString("tid");
		
		this.reloadUrl = bundle.getString("reloadUrl");

		Dialog dialog = new Dialog(this.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.coupon_use_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		this.usedBtn = (Button)dialog.findViewById(R.id.btn_ticket);
		this.usedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button is disabled before the request, so further taps cannot send the same
				// coupon again. Nothing in this class turns it back on.
				usedBtn.setEnabled(false);
				CouponUseApi api = new CouponUseApi(CouponUseDialogFragment.this, rq);
				api.load(couponId);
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
	 * The host activity must be a WebViewActivity, or the cast below throws. The dialog is closed
	 * before the reload is requested.
	 */
	public void result(){
		this.dismiss();
		((WebViewActivity)this.getActivity()).getReloadPage(this.reloadUrl);
	}
    
}
