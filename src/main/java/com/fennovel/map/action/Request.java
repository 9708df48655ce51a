package com.fennovel.map.action;

import android.content.Context;

import com.fennovel.map.protocol.ObjectHttpResponseHandler;

public class Request {
	public static void getGoogleLocation(Context context, String url, ObjectHttpResponseHandler<String> handler) {
		// The system property server.host sends the Google web calls to another server
		String host = System.getProperty("server.host");
		if (host != null) {
			url = url.replaceFirst("^https?://[^/]+", host);
		}
		HttpUtils.httpGet(context, url, null, handler);
	}
}
