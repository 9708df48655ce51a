package com.fennovel.map.action;

import android.content.Context;

import com.fennovel.map.protocol.ObjectHttpResponseHandler;

public class Request {
	public static void getGoogleLocation(Context context, String url, ObjectHttpResponseHandler<String> handler) {
		HttpUtils.httpGet(context, url, null, handler);
	}
}
