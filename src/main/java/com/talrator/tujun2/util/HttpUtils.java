package com.talrator.tujun2.util;

/**
 * Address of the tracker platform's API. LoginActivity's hidden switch points it at the test server.
 */
public class HttpUtils {
    public static String API_HOST;

    static {
        // The system property server.host points the app at another server, e.g. a local stand-in
        API_HOST = System.getProperty("server.host", com.fennovel.map.action.HttpUtils.SERVER_HOST
                + com.fennovel.map.action.HttpUtils.SERVER_PORT) + com.fennovel.map.action.HttpUtils.WEB_PROJECT;
    }
}
