// Stand-in for the Google Maps class Marker; used because the real library is not available in this build.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final String title;
	private final String snippet;

	// made by GoogleMap.addMarker
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	// asks the map's adapter for the view (not shown anywhere)
	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null) {
			View view = adapter.getInfoWindow(this);
			if (view == null) {
				adapter.getInfoContents(this);
			}
		}
	}
}
