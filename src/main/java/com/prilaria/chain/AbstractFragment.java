/*
 * Base for screen fragments that shows a progress dialog while the view is built and loaded, and
 * delegates the view itself to createView. Subclasses call finishProgress from a load-complete
 * callback to close the dialog. The class also stacks another fragment over this one, and sizes a
 * ListView to all its rows so it can sit inside a scroll view.
 */
package com.prilaria.chain;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prilaria.chain.util.ProgressDialogEx;

/**
 * 画面フラグメントの共通処理（読み込み中表示・画面追加）
 *
 */
public abstract class AbstractFragment extends Fragment {

	private ProgressDialogEx progress = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 読み込みが終わるまで表示する
		progress = new ProgressDialogEx(getActivity());
		// Shown before createView runs, so a callback fired during or after creation can already
		// dismiss it.
		progress.show();
		return createView(inflater, container);
	}

	/**
	 * 画面の作成
	 */
	public abstract View createView(LayoutInflater inflater, ViewGroup container);

	/**
	 * 読み込み中表示を終える
	 */
	protected void finishProgress() {
		// The isShowing check makes repeated calls harmless.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * 画面を追加する（この画面は隠して残し、戻るで元の状態のまま表示）
	 */
	protected void addFragmentToStack(Fragment fragment) {
		// Hiding instead of replacing keeps this fragment and its view alive; back pops the
		// transaction, removes the new fragment and shows this one unchanged.
		getFragmentManager().beginTransaction()
				.hide(this)
				.add(android.R.id.content, fragment)
				.addToBackStack(null)
				.commit();
	}

	/**
	 * リストの高さを全行分にする（ScrollView内のため）
	 */
	protected void setHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only sit between rows: 3 rows of 40px with 2px dividers give 120 + 2*2 = 124,
		// and max(...,0) keeps an empty list at 0.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
