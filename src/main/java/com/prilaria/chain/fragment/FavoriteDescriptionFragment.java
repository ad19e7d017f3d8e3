/*
 * Shows a fixed, scrolling help page for the favorites screen. Nothing loads, so the progress
 * indicator ends as soon as the activity is created.
 */
package com.prilaria.chain.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.prilaria.chain.AbstractFragment;
import com.prilaria.chain.vid50058.R;

/**
 * お気に入り画面の説明の表示
 *
 */
public class FavoriteDescriptionFragment extends AbstractFragment {

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		finishProgress();
	}
	@Override
	public View createView(final LayoutInflater inflater, final ViewGroup container) {
		// The root view of favorite_description must be a ScrollView for this cast to work.
		ScrollView parent = (ScrollView) inflater.inflate(R.layout.favorite_description, container, false);
		
		return parent;
	}
}
