/*
 * FragmentActivity whose helper records, per action item id, whether that item should be visible.
 * showMenu stores the flag and invalidates the menu. On the next onPrepareOptionsMenu, each
 * recorded id is mapped to a menu id and the visibility is applied to the matching item.
 */
package com.prilaria.chain.actionbarcompat;

import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import com.prilaria.chain.vid50058.R;

/**
 * アクションバーを持つアクティビティ
 *
 */
public class ActionBarActivity extends FragmentActivity {

	private ActionBarHelper actionBarHelper = new ActionBarHelper();

	public ActionBarHelper getActionBarHelper() {
		return actionBarHelper;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		actionBarHelper.apply(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * アクションバーの操作
	 */
	public class ActionBarHelper {

		/** アクションバー項目ID → 表示するか */
		private SparseBooleanArray shown = new SparseBooleanArray();

		/**
		 * Does nothing when the activity has no action bar.
		 */
		public void setDisplayHomeAsUpEnabled(boolean enabled) {
			if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(enabled);
			}
		}

		/**
		 * アクションバー項目の表示切替（メニューを作り直して反映）
		 */
		public void showMenu(int id, boolean visible) {
			// A later call for the same id overwrites the earlier flag.
			shown.put(id, visible);
			invalidateOptionsMenu();
		}

		private void apply(Menu menu) {
			for (int i = 0; i < shown.size(); i++) {
				// Ids with no matching item in the current menu are skipped.
				MenuItem item = menu.findItem(menuId(shown.keyAt(i)));
				if (item != null) {
					item.setVisible(shown.valueAt(i));
				}
			}
		}

		/** アクションバー項目IDに対応するメニューID */
		private int menuId(int id) {
			// Two compat item ids are translated; any other id is used as the menu id unchanged.
			if (id == R.id.actionbar_compat_item_ok) {
				return R.id.menu_ok;
			}
			if (id == R.id.actionbar_compat_item_invisible) {
				return R.id.menu_invisible;
			}
			return id;
		}
	}
}
