// Stand-in for the Google Maps class MapsInitializer; used because the real library is not available in this build.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	// nothing to initialize
	public static int initialize(Context context) {
		return 0;
	}
}
