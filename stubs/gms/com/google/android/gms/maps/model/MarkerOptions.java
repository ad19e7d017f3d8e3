// Stand-in for the Google Maps class MarkerOptions; used because the real library is not available in this build.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private String title;
	private String snippet;

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	String getTitle() {
		return title;
	}

	String getSnippet() {
		return snippet;
	}
}
