package com.zalnotor.utility.route;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class RouteUtils {

	public RouteUtils() {
		super();
	}

	public static final PolylineOptions getRoute(LatLng sLatLng,LatLng dLatLng, String mode, int width, int color) throws Exception {
		return getRoute(new GMapV2Direction(), sLatLng, dLatLng, mode, width, color); 
	}
	
	public static final PolylineOptions getRoute(GMapV2Direction map,LatLng sLatLng,LatLng dLatLng, String mode, int width, int color) throws Exception {
		ArrayList<LatLng> _places;
		// The fetched document is parsed into route points, which are added to the line in order.
		_places = map.getDirection(map.getDocument(sLatLng, dLatLng, mode));
		PolylineOptions rectLine = new PolylineOptions().width(width).color(color);

		for(int i = 0 ; i < _places.size() ; i++){
			rectLine.add(_places.get(i));
		}
		return rectLine;
	}
	
	public static void showRoute(final GoogleMap map,Context context,
			final LatLng sLatLng, final LatLng dLatLng) throws Exception {

		new AsyncTask<String, PolylineOptions, String>() {

			@Override
			protected void onProgressUpdate(PolylineOptions... values) {
				try {
					map.addPolyline(values[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					PolylineOptions rectLine = RouteUtils.getRoute(
							sLatLng, dLatLng, "driving",5,
							Color.RED);
					if(rectLine != null){
						// publishProgress carries the line to the UI thread, because the map is
						// changed there; if the fetch throws, the exception is printed and nothing
						// is drawn.
						this.publishProgress(rectLine);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
}
