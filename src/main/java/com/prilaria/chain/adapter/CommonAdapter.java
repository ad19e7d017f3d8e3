/*
 * Adapter that shows a list of ShopModel as check boxes labelled with each shop's name, reusing
 * recycled rows. setData replaces the whole list and notifies attached views to redraw.
 */
package com.prilaria.chain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.prilaria.chain.model.ShopModel;
import com.prilaria.chain.vid50058.R;

import java.util.ArrayList;
import java.util.List;

/**
 * チェックボックス付き店舗リスト
 *
 */
public class CommonAdapter extends BaseAdapter {

	private Context context;
	private int layoutId;
	private List<ShopModel> data = new ArrayList<ShopModel>();

	public CommonAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public void setData(List<ShopModel> list) {
		// Keeps the caller's list by reference; it must not be null, since getCount calls size()
		// on it.
		data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when setData reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// layoutId must inflate a view that contains a CheckBox with id checkBox, or the cast
		// below fails.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		((CheckBox) view.findViewById(R.id.checkBox)).setText(data.get(position).getName());
		return view;
	}
}
