// Stand-in for the Google Maps interface OnMapReadyCallback; used because the real library is not available in this build.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
