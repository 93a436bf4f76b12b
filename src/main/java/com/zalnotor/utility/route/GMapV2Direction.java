package com.zalnotor.utility.route;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Asks a directions service for the route between two points. The service answers in XML: a
 * status, then one route whose leg holds steps, each with a start_location and an end_location
 * (lat, lng). The service URL is the system property "sq.directions.url".
 */
public class GMapV2Direction {

	private static final String DIRECTIONS_URL_PROPERTY = "sq.directions.url";
	private static final String DEFAULT_DIRECTIONS_URL = "https://directions.sq.example/directions/xml";

	public GMapV2Direction() {
		super();
	}

	/**
	 * Blocking HTTP GET; the answer is parsed into a DOM document.
	 */
	public Document getDocument(LatLng start, LatLng end, String mode) throws Exception {
		// The property is read on every call. Double's string form always uses '.', so the
		// coordinates need no encoding. A null mode is sent as an empty value.
		String url = System.getProperty(DIRECTIONS_URL_PROPERTY, DEFAULT_DIRECTIONS_URL)
				+ "?origin=" + start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude
				+ "&mode=" + URLEncoder.encode(mode == null ? "" : mode, "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each give up after 15 s with a SocketTimeoutException.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			// Only 200 is accepted; any other status throws.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception(String.format(Locale.ENGLISH, "directions: HTTP %d", connection.getResponseCode()));
			}
			InputStream in = connection.getInputStream();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} finally {
			// This runs even when parsing throws, so the connection is always released.
			connection.disconnect();
		}
	}

	/**
	 * The points of the route in order: each step's start, then the last step's end. A status
	 * other than OK (or no steps) gives an empty list.
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		// A missing status gives null here, which also counts as not OK.
		if (!"OK".equals(getText(doc.getDocumentElement(), "status"))) {
			return points;
		}
		// This takes every step in the document, in document order, whatever leg or route holds
		// it.
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(getLocation(step, "start_location"));
			// Only the last step adds its end, so 3 steps give 4 points.
			if (i == steps.getLength() - 1) {
				points.add(getLocation(step, "end_location"));
			}
		}
		return points;
	}

	private LatLng getLocation(Element step, String name) {
		// The step must hold this element with lat and lng children, or this throws.
		Element location = (Element) step.getElementsByTagName(name).item(0);
		return new LatLng(Double.parseDouble(getText(location, "lat")), Double.parseDouble(getText(location, "lng")));
	}

	private String getText(Element parent, String name) {
		NodeList list = parent.getElementsByTagName(name);
		// This is the first match in document order among all descendants, not only direct
		// children. It is trimmed so whitespace around a number does not break parsing.
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}
}
