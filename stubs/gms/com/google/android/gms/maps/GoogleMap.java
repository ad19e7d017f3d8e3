// Stand-in for the Google Maps class GoogleMap; used because the real library is not available in this build.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

// in-memory map model: nothing is drawn
public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
	private boolean myLocationEnabled;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.getPosition();
	}

	// no animation: same as moveCamera
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.getPosition();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * Unlike the real map, which throws SecurityException when location permission is missing,
	 * this stub only stores the flag.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	// not in the real API: lets Marker reach the adapter
	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	/**
	 * Stored but never called in this stub; the real map calls it when a marker is tapped.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(this, options);
	}
}
