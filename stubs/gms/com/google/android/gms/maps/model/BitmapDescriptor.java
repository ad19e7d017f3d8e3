// Stand-in for the Google Maps class BitmapDescriptor; used because the real library is not available in this build.
package com.google.android.gms.maps.model;

// opaque: only keeps the resource id
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
