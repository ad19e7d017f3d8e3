// Stand-in for the Google Maps class UiSettings; used because the real library is not available in this build.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
