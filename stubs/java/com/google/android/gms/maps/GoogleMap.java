// Stand-in for Google Maps' GoogleMap: no drawing; it keeps the markers and polylines it was given
// in lists (getMarkers, getPolylines) and the camera position of the last move.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private CameraPosition cameraPosition;
	private boolean myLocationEnabled;

	GoogleMap(Context context) {
		this.context = context;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Like the real map, refuses to show the location without a location permission. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && !granted(Manifest.permission.ACCESS_FINE_LOCATION)
				&& !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	private boolean granted(String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	/** Removes all markers and polylines. */
	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		markers.add(options);
		return new Marker(options.getPosition());
	}

	public Polyline addPolyline(PolylineOptions options) {
		polylines.add(options);
		return new Polyline(options.getPoints());
	}

	/** Moves the camera at once (no animation). */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	/** The position of the last camera move, null before any. */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * The real GoogleMap has no such getter.
	 */
	public List<MarkerOptions> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public List<PolylineOptions> getPolylines() {
		return Collections.unmodifiableList(polylines);
	}
}
