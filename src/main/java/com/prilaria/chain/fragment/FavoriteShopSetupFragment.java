/*
 * Lets the user tick favorite shops within one area and builds the comma-separated list of shop
 * ids to save. onActivityCreated starts FavoriteShopSetupAPI for the area from PARAM_STATE.
 * setStateHallList builds the checkbox list and starts FavoriteShopSearchAPI. setHallList stores
 * the favorites that come back and ends the progress indicator. getSid merges the ticked rows with
 * saved favorites from other areas.
 */
package com.prilaria.chain.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.prilaria.chain.AbstractFragment;
import com.prilaria.chain.actionbarcompat.ActionBarActivity;
import com.prilaria.chain.adapter.CommonAdapter;
import com.prilaria.chain.api.FavoriteShopSearchAPI;
import com.prilaria.chain.api.FavoriteShopSetupAPI;
import com.prilaria.chain.model.ShopModel;
import com.prilaria.chain.vid50058.R;

import java.util.List;

/**
 * お気に入り店舗の設定
 *
 */
public class FavoriteShopSetupFragment extends AbstractFragment implements StateShopList, ShopList{
	
	/** 親 */
	private ScrollView parent = null;
	
	//ListView
	private ListView listView = null;
	
	/**
	 * Favorites from all areas, set by setHallList. It must be set before getSid runs, because
	 * getSid loops over it.
	 */
	private List<ShopModel> favoList = null;
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must include PARAM_STATE, the area to list; getSid reads the same key again.
		Bundle bundle = getArguments();
		//地域情報セット
		String state = bundle.getString("PARAM_STATE");
		
		//エリアで検索する
		FavoriteShopSetupAPI api = new FavoriteShopSetupAPI(this, state);
		api.load();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The host activity must be an ActionBarActivity. The helper shows the OK action and hides
		// the item with id actionbar_compat_item_invisible.
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		activity.getActionBarHelper().showMenu(R.id.actionbar_compat_item_ok, true);
		activity.getActionBarHelper().showMenu(R.id.actionbar_compat_item_invisible, false);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The matching options-menu items stay hidden, while onResume shows OK through the action
		// bar helper.
		menu.findItem(R.id.menu_ok).setVisible(false);
		menu.findItem(R.id.menu_invisible).setVisible(false);
	}
	
	@Override
	public View createView(final LayoutInflater inflater, final ViewGroup container) {
		parent = (ScrollView) inflater.inflate(R.layout.favorite_hall_setup, container, false);
		
		Button help = (Button)parent.findViewById(R.id.help_favo_hall_button);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				AbstractFragment helpBean = new FavoriteDescriptionFragment();
				// The help button pushes the description page onto the back stack, so Back returns
				// to this setup screen.
				addFragmentToStack(helpBean);
			}
		});
		
		return parent;
	}

	@Override
	public void setStateHallList(final List<ShopModel> hallList) {
		//リストをセットする
		setListView(hallList, R.id.hall_list);
		
		// The favorites request starts only after the area list is built.
		FavoriteShopSearchAPI api = new FavoriteShopSearchAPI(this);
		api.load();
	}

	/**
	 * リストビューを表示する
	 * @param listData リスト
	 * @param linearLayoutId 追加するレイアウトのリソースID
	 */
	private void setListView(final List<ShopModel> listData, final int linearLayoutId){
		//リストアイテムのインスタンス生成
		CommonAdapter adapter = new CommonAdapter(getActivity(), R.layout.check_item);
		//リストデータのセット
		adapter.setData(listData);
		
		// A ColorDrawable divider with height 1 draws a one-pixel line between rows.
		android.graphics.drawable.Drawable draw = new ColorDrawable(getResources().getColor(R.color.list_divider));
		//リスト作成
		listView = new ListView(getActivity().getApplicationContext());
		listView.setAdapter(adapter);
		listView.setDivider(draw);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				CheckBox chb = (CheckBox)view.findViewById(R.id.checkBox);
				// Tapping anywhere on a row toggles that row's checkbox, so the user need not hit
				// the box itself.
				chb.setChecked(!chb.isChecked());
			}
		});
		//指定のレイアウトに追加する
		LinearLayout l = (LinearLayout)parent.findViewById(linearLayoutId);
		l.addView(listView);
		
		//リストの高さを設定する
		setHeight(listView);
	}
	
	/**
	 * 選択したの店舗IDを取得する
	 * @return カンマ区切りの店舗ID
	 */
	public String getSid(){
		StringBuilder sb = new StringBuilder();
		//リストから取得する
		CommonAdapter adapter =  ((CommonAdapter)listView.getAdapter());
		// Only laid-out child views are visited, and child i is paired with adapter item i. The
		// pairing holds only when every row is laid out, starting with the first.
		for(int i = 0; i < listView.getChildCount(); i++){
			CheckBox chb = (CheckBox)(listView.getChildAt(i).findViewById(R.id.checkBox));
			if(chb.isChecked()){
				ShopModel shop = (ShopModel)adapter.getItem(i);
				sb.append(shop.getId());
				// If shops 3 and 7 are ticked here and shop 12 is a favorite in another area, the
				// result is "3,7,12," with a trailing comma.
				sb.append(",");
			}
		}
		//他エリアの選択値をセットする
		Bundle bundle = getArguments();
		String state = bundle.getString("PARAM_STATE");
		for(ShopModel shop :favoList){
			// Favorites in the current area are skipped because the checkboxes above stand for
			// them, so unticking one drops it from the result.
			if(shop.getState().equals(state)){
				continue;
			}
			sb.append(shop.getId());
			sb.append(",");
		}
		return sb.toString();
	}

	@Override
	public void setHallList(final List<ShopModel> hallList) {
		favoList = hallList;
		finishProgress();
	}
}
