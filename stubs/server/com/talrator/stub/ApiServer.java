// Stands in for the tracker platform's API and for the Google web APIs (geocoding, directions, places) that the app calls.
package com.talrator.stub;

import com.fennovel.houshijing2.utils.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talrator.tujun2.Des;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * One HTTP server on 127.0.0.1 that answers every Request path (the last path segment names the
 * call) and the Google paths under /maps/api/. Its state lives in memory, seeded from
 * api-data.json beside this class; every answer is worked out from that state and the request.
 * API answers are {code, msg, data}; code 0 is success.
 */
public class ApiServer {
    /**
     * One shared instance both writes every response body and turns the values given to obj into
     * JSON trees.
     */
    private static final Gson GSON = new Gson();
    /**
     * Every time in the data and in requests goes through time() with this pattern, so a date
     * alone such as a segmentByTime bound needs a clock time appended first.
     */
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** A pause between two track points longer than this ends a trip. */
    private static final long TRIP_GAP = 10 * 60 * 1000L;

    /**
     * The whole of api-data.json, held as parsed: the users, devices, brands, alarmTypes, alarms,
     * commands and places arrays, and the tracks and fences objects keyed by IMEI. Requests change
     * it in place, and nothing is written back to the file.
     */
    private final JsonObject mData;
    /**
     * Session token to user id. login fills it, sessionUser reads it through the JSESSIONID
     * cookie, and nothing removes an entry, so earlier tokens stay valid.
     */
    private final Map<String, String> mSessions = new HashMap<String, String>();
    /**
     * Phone or e-mail to its latest six-digit code. A new issue replaces the old one; setPassword
     * and a successful resetPassword remove it.
     */
    private final Map<String, String> mCodes = new HashMap<String, String>();
    /**
     * Addresses that passed checkVerifyCode. setPassword removes the address, so each check allows
     * one registration.
     */
    private final Set<String> mVerified = new HashSet<String>();
    /** Checked setting ids, by imei + "/" + alarm type. */
    private final Map<String, Set<String>> mAlarmSettings = new HashMap<String, Set<String>>();
    /**
     * sendCmd appends here instead of reaching a device, and getSentCommands reads it.
     */
    private final List<JsonObject> mSentCommands = new ArrayList<JsonObject>();
    private final Random mRandom = new Random();
    private HttpServer mServer;
    /**
     * New user ids are "u" plus this counter after pre-increment, so the first registered user
     * gets u101.
     */
    private int mNextId = 100;

    public ApiServer() throws IOException {
        // The resource is looked up beside this class, in its package.
        InputStream vIn = ApiServer.class.getResourceAsStream("api-data.json");
        try {
            mData = JsonParser.parseReader(new InputStreamReader(vIn, "UTF-8")).getAsJsonObject();
        } finally {
            // The stream is closed even when parsing throws.
            vIn.close();
        }
    }

    /** Starts on a free port and returns the base URL, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The one context at "/" sends every path to answer, which does its own routing.
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange pExchange) throws IOException {
                answer(pExchange);
            }
        });
        // No executor is set, so exchanges run on the server's own thread; answer is synchronized
        // with report, getCode and getSentCommands, which are called from other threads.
        mServer.start();
        // The port is read back from the bound address because 0 was requested.
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges that are still open.
        mServer.stop(0);
    }

    /** The last verification code issued to a phone or e-mail: no SMS or mail goes out. */
    public synchronized String getCode(String pAddress) {
        // Gives null when no code was issued to pAddress or after it was used up.
        return mCodes.get(pAddress);
    }

    /** Commands sent so far, each {cmd}: the text sent to the device. */
    public synchronized List<JsonObject> getSentCommands() {
        // A copy of the list, so later sends do not change what the caller holds; the command
        // objects themselves are shared.
        return new ArrayList<JsonObject>(mSentCommands);
    }

    /** The device reports a fix newer than its others, as the tracker would: it becomes its latest position. */
    public synchronized void report(String pImei, double pLat, double pLng, int pSpeed, int pDirection, String pTime) {
        // The point goes at the end of the array, and points(), car() and trips() take array order
        // as time order, so pTime must not be older than the last point.
        mData.getAsJsonObject("tracks").getAsJsonArray(pImei)
                .add(obj("lat", pLat, "lng", pLng, "speed", pSpeed, "direction", pDirection, "time", pTime));
    }

    /**
     * Query fields are read first and body fields second, so a body field replaces a query field
     * of the same name.
     */
    private synchronized void answer(HttpExchange pExchange) throws IOException {
        Map<String, String> vParams = new HashMap<String, String>();
        readForm(pExchange.getRequestURI().getRawQuery(), vParams);
        ByteArrayOutputStream vBody = new ByteArrayOutputStream();
        byte[] vBuffer = new byte[4096];
        InputStream vIn = pExchange.getRequestBody();
        // Reads the body to its end before parsing it as a form.
        for (int n = vIn.read(vBuffer); n > 0; n = vIn.read(vBuffer)) {
            vBody.write(vBuffer, 0, n);
        }
        readForm(vBody.toString("UTF-8"), vParams);
        String vPath = pExchange.getRequestURI().getPath();
        int vStatus = 200;
        JsonElement vAnswer;
        try {
            // Google paths go to google; any other path is named by its last segment, so
            // "/a/b/login" runs the login call.
            vAnswer = vPath.startsWith("/maps/api/") ? google(vPath, vParams)
                    : api(vPath.substring(vPath.lastIndexOf('/') + 1), vParams, pExchange);
            // A null from either handler means the call is unknown; the reply still has the {code,
            // msg, data} shape, with code 404.
            if (vAnswer == null) {
                vStatus = 404;
                vAnswer = fail(404, "No such call: " + vPath);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            vStatus = 500;
            vAnswer = fail(500, String.valueOf(e));
        }
        // The body is built in full first so that its exact length can go into the response
        // headers.
        byte[] vBytes = GSON.toJson(vAnswer).getBytes("UTF-8");
        pExchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        pExchange.sendResponseHeaders(vStatus, vBytes.length);
        OutputStream vOut = pExchange.getResponseBody();
        vOut.write(vBytes);
        vOut.close();
    }

    /**
     * Calls in the first switch return at once. All others fall through to the ownership check and
     * the second switch, which needs the device named by imei to belong to userId.
     */
    private JsonObject api(String pCall, Map<String, String> p, HttpExchange pExchange) {
        // Device calls take the user from the userId parameter; only resetOldPwd and setUserInfo
        // use the session cookie.
        String vUserId = p.get("userId");
        String vImei = p.get("imei");
        switch (pCall) {
            // ---- account ----
            case "login": {
                // Account and password arrive DES-encrypted with Constant.DES_KEY. A failed
                // decrypt gives null, so no user is found or the equals fails, and the answer is
                // 10001.
                JsonObject vUser = user(decrypt(p.get("account")));
                if (vUser == null || !str(vUser, "password").equals(decrypt(p.get("password")))) {
                    return fail(10001, "Wrong account or password");
                }
                // A fresh random token per login, sent as the JSESSIONID cookie that sessionUser
                // looks for.
                String vToken = UUID.randomUUID().toString();
                mSessions.put(vToken, str(vUser, "id"));
                pExchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + vToken + "; Path=/");
                return ok(obj("id", str(vUser, "id"), "account", str(vUser, "account"), "name", str(vUser, "name"),
                        "email", str(vUser, "email"), "phone", str(vUser, "phone")));
            }
            case "checkEmail": {
                JsonObject vUser = user(p.get("account"));
                if (vUser == null) {
                    return fail(401, "This account does not exist");
                }
                if (str(vUser, "email").length() == 0) {
                    return fail(402, "No e-mail address is bound to this account");
                }
                return ok(obj("email", str(vUser, "email")));
            }
            // A registration code is issued only for an address that no user has yet;
            // sendEmailOrPhoneVaidCode below issues one only for an existing user. Both write to
            // the same map.
            case "getRegisterVerify":
                if (user(p.get("phone")) != null) {
                    return fail(10002, "This account is already registered");
                }
                return issueCode(p.get("phone"));
            case "sendEmailOrPhoneVaidCode":
                if (user(p.get("phone")) == null) {
                    return fail(401, "This account does not exist");
                }
                return issueCode(p.get("phone"));
            // The code stays in mCodes after a match; only the verified mark is added.
            case "checkVerifyCode":
                if (!codeMatches(p.get("phone"), p.get("validCode"))) {
                    return fail(10003, "Wrong verification code");
                }
                mVerified.add(p.get("phone"));
                return ok(null);
            case "setPassword": {
                String vPhone = p.get("phone");
                // remove returns false when checkVerifyCode has not passed for this address, so
                // registration needs that step first.
                if (!mVerified.remove(vPhone)) {
                    return fail(10003, "Check the verification code first");
                }
                mCodes.remove(vPhone);
                // An address containing '@' is stored as the e-mail with an empty phone, any other
                // as the phone with an empty e-mail.
                boolean vEmail = vPhone.contains("@");
                mData.getAsJsonArray("users").add(obj("id", "u" + (++mNextId), "account", vPhone,
                        "email", vEmail ? vPhone : "", "phone", vEmail ? "" : vPhone,
                        "password", p.get("password"), "name", vPhone));
                return ok(null);
            }
            // resetPassWord stores the password as sent, while resetPassWord2 decrypts it first;
            // both need the matching code.
            case "resetPassWord":
                return resetPassword(p.get("phone"), p.get("password"), p.get("validCode"));
            case "resetPassWord2":
                return resetPassword(p.get("phone"), decrypt(p.get("password")), p.get("validCode"));
            case "resetOldPwd": {
                // The user comes from the session cookie, not from userId.
                JsonObject vUser = sessionUser(pExchange);
                if (vUser == null) {
                    return fail(12002, "Not logged in");
                }
                if (!str(vUser, "password").equals(decrypt(p.get("oldPassword")))) {
                    return fail(12001, "Wrong old password");
                }
                vUser.addProperty("password", decrypt(p.get("newPassword")));
                return ok(null);
            }
            case "setUserInfo": {
                JsonObject vUser = sessionUser(pExchange);
                if (vUser == null) {
                    return fail(10004, "Not logged in");
                }
                vUser.addProperty("name", p.get("name"));
                return ok(null);
            }
            // ---- devices ----
            case "validateDevice":
            // Both calls need an existing device with no owner; a bound device gets a message that
            // depends on whether userId is its owner. Only addDeviceToUser then binds it.
            case "addDeviceToUser": {
                JsonObject vFree = find("devices", "imei", vImei);
                if (vFree == null) {
                    return fail(20001, "No device has this IMEI");
                }
                if (str(vFree, "owner").length() > 0) {
                    return fail(20002, str(vFree, "owner").equals(vUserId) ? "The device is already in your list"
                            : "The device is bound to another account");
                }
                if (pCall.equals("addDeviceToUser")) {
                    vFree.addProperty("owner", vUserId);
                }
                return ok(null);
            }
            case "getCarsInfo": {
                // Matching is case-insensitive over IMEI, plate and name joined with spaces, so an
                // empty keyword lists every device of the user.
                String vKeyword = p.get("keyword").toLowerCase();
                JsonArray vCars = new JsonArray();
                for (JsonObject vEach : list(mData.getAsJsonArray("devices"))) {
                    String vText = (str(vEach, "imei") + " " + str(vEach, "plate") + " " + str(vEach, "name")).toLowerCase();
                    if (str(vEach, "owner").equals(vUserId) && vText.contains(vKeyword)) {
                        vCars.add(car(vEach));
                    }
                }
                return ok(vCars);
            }
            case "getCarBrand": {
                // The children of fid, one level down
                JsonArray vBrands = new JsonArray();
                for (JsonObject vBrand : list(mData.getAsJsonArray("brands"))) {
                    if (str(vBrand, "fid").equals(p.get("fid"))) {
                        vBrands.add(vBrand);
                    }
                }
                return ok(vBrands);
            }
            case "getAlarmType": {
                // Only id and value are copied; the settings of each type are left out.
                JsonArray vTypes = new JsonArray();
                for (JsonObject vType : list(mData.getAsJsonArray("alarmTypes"))) {
                    vTypes.add(obj("id", str(vType, "id"), "value", str(vType, "value")));
                }
                return ok(vTypes);
            }
            case "getAlarmMsgList":
            case "getMessageInfo":
                return alarms(pCall, vUserId, p);
            case "getGeozoneAlarmStatus":
            case "enabledGeozone": {
                // These two name the device only
                JsonObject vAny = find("devices", "imei", vImei);
                if (vAny == null) {
                    return fail(20001, "No device has this IMEI");
                }
                if (pCall.equals("enabledGeozone")) {
                    // Only "1" turns the fence alarm on; any other value, or none, turns it off. A
                    // device never set reads as 0.
                    vAny.addProperty("fenceAlarm", "1".equals(p.get("enable")) ? 1 : 0);
                    return ok(null);
                }
                return ok(new JsonPrimitive(vAny.has("fenceAlarm") ? vAny.get("fenceAlarm").getAsInt() : 0));
            }
            // ---- tracks: these name the device only ----
            case "segmentPage": {
                List<JsonObject> vTrips = trips(vImei);
                // trips() gives oldest first; reversing puts the newest trip on page 1.
                Collections.reverse(vTrips);
                return ok(segments(page(vTrips, p)));
            }
            case "segmentByTime": {
                // The bounds are whole days, inclusive. A trip is chosen by its start time alone,
                // so one from 23:55 to 00:20 counts on the first day.
                long vStart = time(p.get("startTime") + " 00:00:00");
                long vEnd = time(p.get("endTime") + " 23:59:59");
                List<JsonObject> vTrips = new ArrayList<JsonObject>();
                for (JsonObject vTrip : trips(vImei)) {
                    long vTime = time(str(vTrip, "startTime"));
                    if (vTime >= vStart && vTime <= vEnd) {
                        vTrips.add(vTrip);
                    }
                }
                return ok(segments(vTrips));
            }
            case "trackByTime": {
                // Full date-times, both ends inclusive. An empty result is still code 0, with a
                // different msg.
                long vStart = time(p.get("startTime"));
                long vEnd = time(p.get("endTime"));
                JsonArray vTracks = new JsonArray();
                for (JsonObject vPoint : points(vImei)) {
                    long vTime = time(str(vPoint, "time"));
                    if (vTime >= vStart && vTime <= vEnd) {
                        vTracks.add(obj("lat", vPoint.get("lat"), "lng", vPoint.get("lng"), "direction", vPoint.get("direction")));
                    }
                }
                return answer(0, vTracks.size() == 0 ? "No track in this period" : "success", vTracks);
            }
            default:
                break;
        }
        // The rest work on one device of the user
        JsonObject vDevice = owned(vUserId, vImei);
        if (vDevice == null && pCall.equals("setCarModel")) {
            // a device that is being added gets its model before it is bound
            vDevice = owned("", vImei);
        }
        if (vDevice == null) {
            return fail(20003, "The device is not in your list");
        }
        switch (pCall) {
            case "editCarInfo":
                // An empty or missing field leaves the stored value as it is.
                setIfGiven(vDevice, "plate", p.get("plateNum"));
                setIfGiven(vDevice, "name", p.get("deviceName"));
                return ok(null);
            case "deleteCar":
                // Unbinding only blanks the owner, so the device can be added again later.
                vDevice.addProperty("owner", "");
                return ok(null);
            case "getDeviceDetail":
                return ok(obj("imei", vImei, "plateNum", str(vDevice, "plate")));
            case "setCarModel": {
                // modelId chains the brand, series and model ids
                String vModel = "";
                // Each id is looked up in brands and the names are joined with spaces, e.g. brand,
                // series and model ids give "Brand Series Model".
                for (String vId : p.get("modelId").split(",")) {
                    vModel = (vModel + " " + str(find("brands", "id", vId), "name")).trim();
                }
                vDevice.addProperty("model", vModel);
                return answer(0, "The car model has been set", new JsonPrimitive("255"));
            }
            case "getLocation":
                return ok(car(vDevice));
            case "getGeoZoneInfo": {
                // A fence is stored as the geom that the app reads
                JsonObject vFence = mData.getAsJsonObject("fences").getAsJsonObject(vImei);
                // With no fence saved for the IMEI, data is null.
                return ok(vFence == null ? null : obj("geom", vFence));
            }
            case "saveGeoZone":
                // points comes as "(lat,lng)"; the brackets are stripped and one centre point is
                // kept. The radius stays a string, and a new save replaces the earlier fence.
                mData.getAsJsonObject("fences").add(vImei, obj("radius", p.get("radius"),
                        "point", Collections.singletonList(latLng(p.get("points").replace("(", "").replace(")", "")))));
                return ok(null);
            case "getCommanList": {
                JsonArray vCommands = new JsonArray();
                // A device lists only command codes, and each is looked up in the shared commands
                // table.
                for (JsonElement vCode : vDevice.getAsJsonArray("commands")) {
                    vCommands.add(find("commands", "code", vCode.getAsString()));
                }
                return ok(vCommands);
            }
            case "sendCmd": {
                JsonObject vCommand = find("commands", "code", p.get("code"));
                // An offline device (status 0) takes only commands whose isOffLine is "1".
                if (vDevice.get("status").getAsInt() == 0 && !"1".equals(str(vCommand, "isOffLine"))) {
                    return fail(30002, "The device is offline");
                }
                // The user's text is sent as it is; without one the command's default text
                JsonObject vSent = obj("cmd", empty(p.get("param")) ? str(vCommand, "defualtCode") : p.get("param"));
                mSentCommands.add(vSent);
                return ok(vSent);
            }
            case "getAlertSetting": {
                // Settings are kept per IMEI and alarm type. Before any save, isCheck comes from
                // the defaults in alarmTypes; after one, only the saved ids count.
                Set<String> vSaved = mAlarmSettings.get(vImei + "/" + p.get("alarmType"));
                JsonArray vSettings = new JsonArray();
                for (JsonObject vSetting : list(find("alarmTypes", "id", p.get("alarmType")).getAsJsonArray("settings"))) {
                    boolean vChecked = vSaved == null ? vSetting.get("isCheck").getAsInt() == 1 : vSaved.contains(str(vSetting, "id"));
                    vSettings.add(obj("id", str(vSetting, "id"), "value", str(vSetting, "value"), "isCheck", vChecked ? 1 : 0));
                }
                return ok(vSettings);
            }
            case "alertgetSetting":
                // value lists the checked ids, comma separated
                mAlarmSettings.put(vImei + "/" + p.get("alarmType"), new HashSet<String>(Arrays.asList(p.get("value").split(","))));
                return ok(null);
            default:
                // answer turns this null into a 404.
                return null;
        }
    }

    // ---- account helpers ----

    private JsonObject issueCode(String pAddress) {
        // Zero-padded to six digits: nextInt(1000000) giving 4217 yields "004217". A new code
        // replaces the last one for the address.
        mCodes.put(pAddress, String.format("%06d", mRandom.nextInt(1000000)));
        return ok(null);
    }

    private boolean codeMatches(String pAddress, String pCode) {
        // A missing code, or an address with no issued code, never matches.
        return pCode != null && pCode.equals(mCodes.get(pAddress));
    }

    /**
     * A password reset checks the code directly, without checkVerifyCode, and uses the code up on
     * success.
     */
    private JsonObject resetPassword(String pAddress, String pPassword, String pCode) {
        JsonObject vUser = user(pAddress);
        if (vUser == null) {
            return fail(401, "This account does not exist");
        }
        if (!codeMatches(pAddress, pCode)) {
            return fail(10003, "Wrong verification code");
        }
        mCodes.remove(pAddress);
        vUser.addProperty("password", pPassword);
        return ok(null);
    }

    /** The user whose account, phone or e-mail is pKey. */
    private JsonObject user(String pKey) {
        // An empty or null key returns null, so users whose phone or e-mail is "" are not found by
        // "".
        if (empty(pKey)) {
            return null;
        }
        for (JsonObject vUser : list(mData.getAsJsonArray("users"))) {
            // The first user in list order whose account, phone or e-mail equals pKey wins.
            if (pKey.equals(str(vUser, "account")) || pKey.equals(str(vUser, "phone")) || pKey.equals(str(vUser, "email"))) {
                return vUser;
            }
        }
        return null;
    }

    private JsonObject sessionUser(HttpExchange pExchange) {
        // Only the first Cookie header is read; its pairs are split on ';' and then on the first
        // '='.
        String vCookie = pExchange.getRequestHeaders().getFirst("Cookie");
        for (String vPair : vCookie == null ? new String[0] : vCookie.split(";")) {
            String[] vParts = vPair.trim().split("=", 2);
            if (vParts[0].equals("JSESSIONID") && vParts.length == 2 && mSessions.containsKey(vParts[1])) {
                return find("users", "id", mSessions.get(vParts[1]));
            }
        }
        return null;
    }

    /**
     * Any exception from Des gives null, which callers treat as a failed match.
     */
    private static String decrypt(String pCipherText) {
        try {
            return new Des(Constant.DES_KEY).decrypt(pCipherText);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- devices, tracks and alarms ----

    private JsonObject owned(String pUserId, String pImei) {
        JsonObject vDevice = find("devices", "imei", pImei);
        // A missing owner field reads as "", so the owner "" matches unbound devices.
        return vDevice != null && str(vDevice, "owner").equals(pUserId) ? vDevice : null;
    }

    /** A device as the Car bean reads it, with its latest position. */
    private JsonObject car(JsonObject pDevice) {
        // The last point in array order is the latest fix.
        List<JsonObject> vPoints = points(str(pDevice, "imei"));
        JsonObject vLast = vPoints.get(vPoints.size() - 1);
        // expirationStr is a boolean: whether the end of the expiry day is still ahead of now.
        int vStatus = pDevice.get("status").getAsInt();
        String vTime = str(vLast, "time");
        // isStauts: 0 offline, 1 online and still, 2 moving
        return obj("imei", str(pDevice, "imei"), "deviceName", str(pDevice, "name"), "vechleNumber", str(pDevice, "plate"),
                "plateNum", str(pDevice, "plate"), "carModels", str(pDevice, "model"), "status", vStatus,
                "isStauts", vStatus == 0 ? 0 : vLast.get("speed").getAsDouble() > 0 ? 2 : 1,
                "acc", pDevice.get("acc"), "ACC", pDevice.get("acc"),
                "expirationStr", time(str(pDevice, "expiry") + " 23:59:59") >= System.currentTimeMillis(),
                "latitude", str(vLast, "lat"), "longitude", str(vLast, "lng"), "lat", vLast.get("lat"), "lng", vLast.get("lng"),
                "gpsSpeed", vLast.get("speed"), "direction", vLast.get("direction"),
                "gpsTime", vTime, "lastTime", vTime, "time", vTime);
    }

    /** The device's track points, oldest first (api-data.json and report keep them in time order). */
    private List<JsonObject> points(String pImei) {
        // list copies the elements into a new list, so reversing or paging it leaves mData alone.
        return list(mData.getAsJsonObject("tracks").getAsJsonArray(pImei));
    }

    /** The device's trips, oldest first: runs of track points without a long pause. */
    private List<JsonObject> trips(String pImei) {
        List<JsonObject> vTrips = new ArrayList<JsonObject>();
        List<JsonObject> vRun = new ArrayList<JsonObject>();
        for (JsonObject vPoint : points(pImei)) {
            // A gap longer than TRIP_GAP closes the run. Points at 08:00, 08:05 and 08:30 give a
            // run of the first two and a lone 08:30 point, which addTrip drops.
            if (!vRun.isEmpty() && time(str(vPoint, "time")) - time(str(vRun.get(vRun.size() - 1), "time")) > TRIP_GAP) {
                addTrip(vTrips, vRun);
                vRun = new ArrayList<JsonObject>();
            }
            vRun.add(vPoint);
        }
        addTrip(vTrips, vRun);
        return vTrips;
    }

    private void addTrip(List<JsonObject> pTrips, List<JsonObject> pRun) {
        // A single point has no distance or duration, so it makes no trip.
        if (pRun.size() < 2) {
            return;
        }
        JsonObject vFirst = pRun.get(0);
        JsonObject vLast = pRun.get(pRun.size() - 1);
        double vMetres = 0;
        for (int i = 1; i < pRun.size(); i++) {
            vMetres += metres(pRun.get(i - 1), pRun.get(i));
        }
        // Whole seconds, truncated.
        int vSeconds = (int) ((time(str(vLast, "time")) - time(str(vFirst, "time"))) / 1000);
        // Distance is rounded to whole metres; both fuel figures are fixed at 0.
        pTrips.add(obj("startTime", str(vFirst, "time"), "endTime", str(vLast, "time"),
                "startLat", str(vFirst, "lat"), "startLng", str(vFirst, "lng"), "endLat", str(vLast, "lat"),
                "endLng", str(vLast, "lng"), "distance", Math.round(vMetres), "runTimeSecond", vSeconds,
                "avgSpeed", kmPerHour(vMetres, vSeconds), "fuel", 0, "avgFuel", "0"));
    }

    /** Trips with their totals: distance in metres, time in milliseconds, average speed in km/h. */
    private static JsonObject segments(List<JsonObject> pTrips) {
        // The totals sum the trips' rounded distances and run times, so the average speed ignores
        // the pauses between trips.
        double vMetres = 0;
        long vSeconds = 0;
        for (JsonObject vTrip : pTrips) {
            vMetres += vTrip.get("distance").getAsDouble();
            vSeconds += vTrip.get("runTimeSecond").getAsLong();
        }
        return obj("segment", pTrips, "distance", vMetres, "time", vSeconds * 1000,
                "avgSpeed", kmPerHour(vMetres, vSeconds), "avgFuel", 0);
    }

    /** Rounded to two decimals. */
    private static double kmPerHour(double pMetres, long pSeconds) {
        // Metres per second times 3.6 gives km/h. For 1234 m in 100 s: 12.34 × 3.6 = 44.424, times
        // 100 and rounded is 4442, which gives 44.42. Zero seconds gives 0 rather than dividing by
        // zero.
        return pSeconds == 0 ? 0 : Math.round(pMetres / pSeconds * 3.6 * 100) / 100.0;
    }

    /** Alarm records (AlarmInfo) or message-centre notices (MsgRes) of the user's devices, newest first, one page. */
    private JsonObject alarms(String pCall, String pUserId, Map<String, String> p) {
        List<JsonObject> vResult = new ArrayList<JsonObject>();
        // api-data.json lists the alarms newest first
        for (JsonObject vAlarm : list(mData.getAsJsonArray("alarms"))) {
            // Alarms of devices that userId does not own are skipped.
            JsonObject vDevice = owned(pUserId, str(vAlarm, "imei"));
            if (vDevice == null) {
                continue;
            }
            if (pCall.equals("getAlarmMsgList")) {
                vResult.add(obj("imei", str(vAlarm, "imei"), "alarmType", str(vAlarm, "alarmType"),
                        "statusName", str(vAlarm, "content"), "pushTime", str(vAlarm, "pushTime"),
                        "vehicleNumber", str(vDevice, "plate")));
            } else {
                vResult.add(obj("content", str(vAlarm, "content"), "time", str(vAlarm, "pushTime")));
            }
        }
        // Paging happens after the owner filter, so pages count only this user's alarms.
        return ok(obj("result", page(vResult, p)));
    }

    // ---- Google web APIs ----

    private JsonObject google(String pPath, Map<String, String> p) {
        if (pPath.endsWith("/geocode/json")) {
            // Reverse geocoding returns the one place nearest to latlng by great-circle distance.
            JsonObject vAt = latLng(p.get("latlng"));
            JsonObject vPlace = null;
            double vBest = Double.MAX_VALUE;
            for (JsonObject vEach : list(mData.getAsJsonArray("places"))) {
                double vMetres = metres(vAt, vEach);
                if (vMetres < vBest) {
                    vBest = vMetres;
                    vPlace = vEach;
                }
            }
            return obj("results", Collections.singletonList(place(vPlace)));
        }
        if (pPath.endsWith("/directions/json")) {
            // A two-step route: first along the meridian, then along the parallel
            JsonObject vFrom = latLng(p.get("origin"));
            JsonObject vTo = latLng(p.get("destination"));
            // The corner takes the destination's latitude and the origin's longitude: origin (1,
            // 2) and destination (3, 4) give the corner (3, 2).
            JsonObject vCorner = obj("lat", vTo.get("lat"), "lng", vFrom.get("lng"));
            List<JsonObject> vSteps = Arrays.asList(obj("start_location", vFrom, "end_location", vCorner),
                    obj("start_location", vCorner, "end_location", vTo));
            return obj("routes", Collections.singletonList(obj("legs", Collections.singletonList(obj("steps", vSteps)))));
        }
        if (pPath.endsWith("/place/autocomplete/json")) {
            // A case-insensitive substring match on "name, address". Empty input matches nothing
            // and gives ZERO_RESULTS.
            String vInput = p.get("input").toLowerCase();
            List<JsonObject> vPredictions = new ArrayList<JsonObject>();
            for (JsonObject vPlace : list(mData.getAsJsonArray("places"))) {
                String vText = str(vPlace, "name") + ", " + str(vPlace, "address");
                if (vInput.length() > 0 && vText.toLowerCase().contains(vInput)) {
                    vPredictions.add(obj("place_id", str(vPlace, "id")));
                }
            }
            return obj("status", vPredictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", vPredictions);
        }
        if (pPath.endsWith("/place/details/json")) {
            // Details are looked up by the place id that autocomplete returned.
            return obj("status", "OK", "result", place(find("places", "id", p.get("placeid"))));
        }
        return null;
    }

    private static JsonObject place(JsonObject pPlace) {
        return obj("name", str(pPlace, "name"), "formatted_address", str(pPlace, "address"),
                "geometry", obj("location", obj("lat", pPlace.get("lat"), "lng", pPlace.get("lng"))));
    }

    /** "lat,lng" as {lat, lng}. */
    private static JsonObject latLng(String pText) {
        // Spaces around the parts are trimmed, so "1.5, 2.5" parses as well as "1.5,2.5".
        String[] vParts = pText.split(",");
        return obj("lat", Double.parseDouble(vParts[0].trim()), "lng", Double.parseDouble(vParts[1].trim()));
    }

    // ---- small helpers ----

    private static JsonObject answer(int pCode, String pMsg, JsonElement pData) {
        // Every API answer has this {code, msg, data} shape.
        return obj("code", pCode, "msg", pMsg, "data", pData);
    }

    private static JsonObject ok(JsonElement pData) {
        return answer(0, "success", pData);
    }

    private static JsonObject fail(int pCode, String pMsg) {
        return answer(pCode, pMsg, null);
    }

    /** A JSON object from name, value pairs; values go through Gson. */
    private static JsonObject obj(Object... pPairs) {
        JsonObject vObject = new JsonObject();
        for (int i = 0; i < pPairs.length; i += 2) {
            // Names and values alternate. A null value becomes JsonNull so the name is still
            // written; lists become arrays and strings and numbers become primitives.
            vObject.add((String) pPairs[i], pPairs[i + 1] == null ? JsonNull.INSTANCE : GSON.toJsonTree(pPairs[i + 1]));
        }
        return vObject;
    }

    /** One page of the items: the page and pageSize fields, pages counting from 1. */
    private static List<JsonObject> page(List<JsonObject> pItems, Map<String, String> p) {
        // Pages count from 1, and the start is clamped to the size. With 25 items and pageSize 10,
        // page 3 gives items 20 to 24 and page 4 an empty list.
        int vSize = Integer.parseInt(p.get("pageSize"));
        int vStart = Math.min((Integer.parseInt(p.get("page")) - 1) * vSize, pItems.size());
        // subList is a view of pItems, which callers always pass as a fresh list.
        return pItems.subList(vStart, Math.min(vStart + vSize, pItems.size()));
    }

    private JsonObject find(String pList, String pField, String pValue) {
        for (JsonObject vEach : list(mData.getAsJsonArray(pList))) {
            // The first match wins. A missing field reads as "", and a null pValue never matches,
            // so the result is null.
            if (str(vEach, pField).equals(pValue)) {
                return vEach;
            }
        }
        return null;
    }

    private static List<JsonObject> list(JsonArray pArray) {
        List<JsonObject> vList = new ArrayList<JsonObject>();
        for (JsonElement vEach : pArray) {
            // Each element of the array must be a JSON object.
            vList.add(vEach.getAsJsonObject());
        }
        return vList;
    }

    private static String str(JsonObject pObject, String pField) {
        JsonElement vValue = pObject.get(pField);
        // A missing field gives ""; getAsString also gives the text of a number.
        return vValue == null ? "" : vValue.getAsString();
    }

    private static boolean empty(String pText) {
        return pText == null || pText.length() == 0;
    }

    private static void setIfGiven(JsonObject pObject, String pField, String pValue) {
        if (!empty(pValue)) {
            pObject.addProperty(pField, pValue);
        }
    }

    private static long time(String pText) {
        try {
            // A new formatter for each call, parsing in the default time zone. A bad time becomes
            // an IllegalArgumentException, which answer reports as a 500.
            return new SimpleDateFormat(TIME).parse(pText).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a time: " + pText);
        }
    }

    /** Great-circle distance between two {lat, lng}. */
    private static double metres(JsonObject pA, JsonObject pB) {
        double vLat1 = pA.get("lat").getAsDouble();
        double vLat2 = pB.get("lat").getAsDouble();
        double vDLat = Math.toRadians(vLat2 - vLat1);
        double vDLng = Math.toRadians(pB.get("lng").getAsDouble() - pA.get("lng").getAsDouble());
        double vA = Math.sin(vDLat / 2) * Math.sin(vDLat / 2) + Math.cos(Math.toRadians(vLat1))
                * Math.cos(Math.toRadians(vLat2)) * Math.sin(vDLng / 2) * Math.sin(vDLng / 2);
        // The haversine formula with an Earth radius of 6371000 metres.
        return 6371000 * 2 * Math.asin(Math.sqrt(vA));
    }

    private static void readForm(String pForm, Map<String, String> pParams) throws IOException {
        if (empty(pForm)) {
            return;
        }
        for (String vPair : pForm.split("&")) {
            // Each pair splits at its first '='. A name with no '=' gets "", and URLDecoder also
            // turns '+' into a space.
            String[] vParts = vPair.split("=", 2);
            pParams.put(URLDecoder.decode(vParts[0], "UTF-8"), vParts.length < 2 ? "" : URLDecoder.decode(vParts[1], "UTF-8"));
        }
    }
}
