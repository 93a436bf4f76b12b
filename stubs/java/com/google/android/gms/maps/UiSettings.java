// Stand-in for Google Maps' UiSettings: only keeps whether zoom controls are enabled.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
