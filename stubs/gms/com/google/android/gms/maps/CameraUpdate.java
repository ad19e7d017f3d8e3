// Stand-in for the Google Maps class CameraUpdate; used because the real library is not available in this build.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	private final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}

	CameraPosition getPosition() {
		return position;
	}
}
