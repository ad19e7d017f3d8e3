/*
 * A progress dialog with a fixed loading message that the user cannot cancel with Back.
 */
package com.prilaria.chain.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 読み込み中ダイアログ
 *
 */
public class ProgressDialogEx extends ProgressDialog {

	public ProgressDialogEx(Context context) {
		super(context);
		setMessage("読み込み中…");
		setCancelable(false);
	}
}
