/*
 * Sends GET and POST requests through one AsyncHttpClient, built on first use, that keeps cookies
 * in a PersistentCookieStore. Parameters are passed as lists of name/value TwoValues pairs. Each
 * request first checks the network state and reports failure to the JsonHttpResponseHandler at
 * once when offline. Otherwise it builds and logs the URL, sets the timeout and hands the call to
 * the client, which delivers the response to the handler. Cookie helpers and a lookup of a
 * download's file name from response headers complete the class.
 */
package com.fennovel.map.action;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.talrator.tujun2.util.NetUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.cookie.Cookie;

public final class HttpUtils {
    public static final String SERVER_HOST = "http://172.16.0.101";

    public static final String SERVER_PORT = ":8380";
    public static final String WEB_PROJECT = "/api";

     public static final String API_HOST = "";

    /**
     * Twenty seconds in milliseconds, applied to the shared client before every request.
     */
    public static final int TIMEOUT = 20*1000;
    /**
     * Shared by every request and created by getClient, so the cookie store and timeout are common
     * to all calls.
     */
    private static AsyncHttpClient mClient = null;

    /**
     * Same as the four-argument form, with API_HOST as the api.
     */
    public static void httpGet(Context context, List<TwoValues<String, String>> params,
                               JsonHttpResponseHandler responseHandler) {
        httpGet(context, API_HOST, params, responseHandler);
    }

    public static void httpGet(Context context, String api, List<TwoValues<String, String>> params,
                               JsonHttpResponseHandler responseHandler) {
        // 0: no network available
        if (NetUtil.getNetworkState(context) == 0) {
            // Called directly on the caller's thread with status -1 and null headers, so no
            // request is made.
            responseHandler.onFailure(-1, null, "error", new RuntimeException(""));
        } else {
            // Any exception while building or sending is only printed, and the handler then gets
            // no callback.
            try {
                AsyncHttpClient client = getClient(context);
                String url;
                // A full URL is used as given and params is never read, so a caller passing a
                // complete URL may pass null params.
                if (api.startsWith("http://") || api.startsWith("https://")) {
                    url = api;
                } else {
                    // For example, api "/x" with pairs ("q","a b") and ("n","1") gives
                    // "/x?q=a+b&n=1".
                    url = api + "?" + buildParamsToString(params);
                }

                Log.e("httpGet", url);
                // This sets the timeout on the shared client, so it affects every request.
                client.setTimeout(TIMEOUT);
                client.get(context, url, responseHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void httpPost(Context context, List<TwoValues<String, String>> params,
                                JsonHttpResponseHandler responseHandler) {
        httpPost(context, API_HOST, params, responseHandler);
    }

    public static void httpPost(Context context, String api, List<TwoValues<String, String>> params,
                                JsonHttpResponseHandler responseHandler) {
        // 0: no network available
        if (NetUtil.getNetworkState(context) == 0) {
            responseHandler.onFailure(-1, null, "error", new RuntimeException(""));
        } else {
            try {
                AsyncHttpClient client = getClient(context);
                String url = "";
                // The URL is only api; the parameters go in the request body, and the query form
                // in the log line below exists only for logging.
                url += api ;
                RequestParams requstParams = buildParams(params);
                Log.e("httpPost", url + "?" + requstParams.toString());
                client.setTimeout(TIMEOUT);
                client.post(context, url, requstParams, responseHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Always reports that the cookie has not timed out.
     */
    public static boolean isCookieTimeout(Context context) {
        return false;
    }

    public static void printCookie(String sign, List<Cookie> cookies) {
    }

    /**
     * Returns a new store object over the application context on each call.
     */
    public static PersistentCookieStore getCookie(Context context) {
        return new PersistentCookieStore(context.getApplicationContext());
    }

    /**
     * Clears the cookies held by a persistent store opened over the application context.
     */
    public static void removeCookie(Context context) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context.getApplicationContext());
        cookieStore.clear();
    }

    /**
     * Copies each pair into RequestParams in list order, as a string name and value.
     */
    private static RequestParams buildParams(List<TwoValues<String, String>> params) {
        RequestParams requstParams = new RequestParams();
        for (TwoValues<String, String> values : params) {
            requstParams.put(values.mFirst, values.mSecond);
        }
        return requstParams;
    }

    /**
     * Values are UTF-8 URL-encoded but names are not. The first pair gets no "&" because andStr
     * starts empty, and an empty list yields an empty string.
     */
    private static String buildParamsToString(List<TwoValues<String, String>> params) throws UnsupportedEncodingException {
        StringBuffer buf = new StringBuffer();
        String andStr = "";
        for (TwoValues<String, String> values : params) {
            buf.append(andStr);
            buf.append(values.mFirst);
            buf.append("=");
            buf.append(URLEncoder.encode(values.mSecond, "UTF-8"));
            andStr = "&";
        }
        return buf.toString();
    }


    /**
     * The context given on the first call is the only one used for the cookie store; later
     * contexts are ignored.
     */
    private static AsyncHttpClient getClient(Context ctx) {
        if (mClient == null) {
            mClient = new AsyncHttpClient();
            PersistentCookieStore cookieStore = new PersistentCookieStore(ctx);
            mClient.setCookieStore(cookieStore);
        }
        return mClient;
    }

    /**
     * Copies the varargs into a new list, keeping their order and any duplicates. No arguments
     * give an empty list, and the raw TwoValues type means entries are not type-checked.
     */
    public static List<TwoValues<String, String>> createrParams(TwoValues... values){
        List<TwoValues<String, String>> params= new ArrayList<TwoValues<String, String>>();
        for(TwoValues<String, String> value: values){
            params.add(value);
        }
        return params;
    }



    /**
     * 获取文件实际名称
     */
    public static String getReallyFileName(String path) {
        // Stays empty unless a header containing "filename" is found, which triggers the fallback
        // at the end.
        String fileName = "";
        boolean isOK = false;
        try {
            URL url = new URL(path);
            // The request itself is made when the header fields are read below, so this method
            // blocks on the network.
            URLConnection conn = url.openConnection();
            // These early exits return null instead of the fallback name from the path.
            if (conn == null) {
                return null;
            }
            Map<String, List<String>> maps = conn.getHeaderFields();
            if (maps == null) {
                return null;
            }
            Set<String> keys = maps.keySet();
            if (keys == null) {
                return null;
            }
            String key;
            List<String> values;
            Iterator<String> iterKeys = keys.iterator();
            while (iterKeys.hasNext()) {
                key = iterKeys.next();
                values = maps.get(key);
                for (String value : values) {
                    try {
                        // Turns the header's characters back into ISO-8859-1 bytes and reads them
                        // as GBK, so a file name sent in GBK comes out as readable text.
                        value = new String(value.getBytes("ISO-8859-1"), "GBK");
                        int pos = value.indexOf("filename");
                        if (pos >= 0) {
                            value = value.substring(pos + "filename".length());
                            // For "attachment; filename=a.zip", the text after "filename" is
                            // "=a.zip", and the part after "=" gives "a.zip"; any quotes around
                            // the name are kept.
                            fileName = value.substring((value.indexOf("=") + 1));
                            isOK = true;
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Stops at the first header name with a match; a later value under that same name
                // that also contains "filename" replaces the earlier result.
                if (isOK) {
                    break;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileName == null || "".equals(fileName)) {
            fileName = path.substring(path.lastIndexOf("/") + 1);
        }
        return fileName;
    }
}
