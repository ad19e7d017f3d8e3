/*
 * Screen fragment that reuses the host ShopSearchActivity's map view and layout. Once the map is
 * ready, it turns on the my-location layer and closes the base class's progress dialog.
 */
package com.prilaria.chain.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.prilaria.chain.AbstractFragment;
import com.prilaria.chain.ShopSearchActivity;

/**
 * 予約用の地図（現在地）画面
 *
 */
public class MapLocationFragment extends AbstractFragment {

	@Override
	public View createView(final LayoutInflater inflater, final ViewGroup container) {
		// The host must be ShopSearchActivity, or this cast throws ClassCastException.
		ShopSearchActivity activity = (ShopSearchActivity) getActivity();
		activity.getMapView().getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				// 現在地を表示
				map.setMyLocationEnabled(true);
				// The progress dialog stays up until the map is ready.
				finishProgress();
			}
		});
		return activity.getMapLayout();
	}
}
