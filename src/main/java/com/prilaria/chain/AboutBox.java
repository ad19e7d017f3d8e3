/*
 * Shows a dialog titled with the app name whose message embeds the installed package's version
 * name, with an OK button that only closes it.
 */
package com.prilaria.chain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.prilaria.chain.vid50058.R;

/**
 * アプリ名とバージョンのダイアログ
 *
 */
public class AboutBox {

	public static void Show(Activity activity) {
		String version = "";
		try {
			// A failed lookup leaves version empty instead of aborting the dialog.
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.app_name))
				.setMessage(activity.getString(R.string.msg_about_version, version))
				.setPositiveButton(activity.getString(R.string.ok), null)
				.show();
	}
}
