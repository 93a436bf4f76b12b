/*
 * Network helpers for the app: a one-shot GET that returns the whole response body as bytes, and
 * wrappers that queue Volley requests through the application object. Before Lollipop both paths
 * use a socket factory built on a TLSv1.2 context and wrapped in NoSSLv3SocketFactory; on later
 * versions that factory is null and platform defaults stay. A lazily built shared HttpClient with
 * 30-second timeouts is also kept in a static field.
 */
package com.android.utils;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.miletor.sq.FiftyLanguagesApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {
	public static final boolean LOG_ENABLED = false;
	private static final boolean DEBUG_ENABLED = false;

	private static HttpClient mHttpClient = null;
	/**
	 * 30 * 1000 ms = 30 seconds, used for the connect, socket and connection-manager timeouts.
	 */
	private static final int HTTP_TIMEOUT = 30 * 1000; // httpd로 부터의 응답을 얼마동안 기다릴것인가

	public static final String LOG_FORMAT = "%s (%d) %s";
	public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	private static final SSLSocketFactory getSSLSocketFactory() {
		SSLSocketFactory factory = null;
		try {
			// Lollipop and later skip this branch and return null.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
				// Null key managers, trust managers and random source make init use the defaults.
				sslContext.init(null, null, null);

				factory = new NoSSLv3SocketFactory(sslContext.getSocketFactory());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return factory;
	}

	/**
	 * 신뢰할수 있는 연결을 만든다.
	 */
	public static void makeConnectionTrusted() {
		try {
			SSLSocketFactory socketFactory = getSSLSocketFactory();
			if (socketFactory != null) {
				HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 데이터(이미지 등)를 서버로부터 다운로드한다.
	 * 
	 * @param urlStr
	 *            : 읽으려는 데이터가 있는 망 주소
	 * @return:로드된 byte배렬
	 * @throws IOException
	 */
	public static final byte[] getHttpResponse(String urlStr)
			throws IOException {

		byte[] bytes = null;

		// 로드하려는 이미지가 있는 url을 만든다.
		URL url = new URL(urlStr);

		// Runs before each connection, resetting the global HttpsURLConnection default factory on
		// older versions.
		makeConnectionTrusted();

		final HttpURLConnection conn = (HttpURLConnection) url
				.openConnection();
		// 접속 대기시간을 5초로 정한다.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		conn.connect();

		// Any status other than 200 returns null, and the stream is not read. The connection is
		// let go either way, also when reading fails.
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				final InputStream in = conn.getInputStream();
				final ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
				final byte[] buffer = new byte[1024];
				int numRead = 0;

				while ((numRead = in.read(buffer)) != -1) {
					// read returns -1 only at end of stream; a 0 read is skipped and looping
					// continues.
					if (numRead > 0)
						tempOut.write(buffer, 0, numRead);
				}
				bytes = tempOut.toByteArray();
				tempOut.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}

		return bytes;
	}

	private static HttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
			final HttpParams params = mHttpClient.getParams();

			HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
			ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
		}
		return mHttpClient;
	}

	public static void addToRequestQueue(Context context,final int method,
			String url, Response.Listener<String> listener, Response.ErrorListener errListener, final Map<String, String> params) {
		addToRequestQueue(
				context,
				new StringRequest(method, url, listener, errListener) {

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// Volley calls getParams to build the form body of POST and PUT requests,
						// so the map given here becomes that body; a null map sends none.
						return params;
					}

				});
	}

	public static <T> void addToRequestQueue(Context context, Request<T> request) {
		// Requests go to the application object's queue; if the application context is not a
		// FiftyLanguagesApp the cast throws, the stack trace is printed and the request is not
		// queued.
		try {
			((FiftyLanguagesApp) context.getApplicationContext())
					.addToRequestQueue(request, context.getApplicationContext(),
							getSSLSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
