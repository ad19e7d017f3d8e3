// Stand-in for the Google Maps class SupportMapFragment; used because the real library is not available in this build.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	// plain empty view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	// answers at once on the calling thread
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map);
	}
}
