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
import java.util.Comparator;
import java.util.Date;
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
    private static final Gson GSON = new Gson();
    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** A pause between two track points longer than this ends a trip. */
    private static final long TRIP_GAP = 10 * 60 * 1000L;

    private final JsonObject mData;
    private final Map<String, String> mSessions = new HashMap<String, String>();
    private final Map<String, String> mCodes = new HashMap<String, String>();
    private final Set<String> mVerified = new HashSet<String>();
    /** Checked setting ids, by imei + "/" + alarm type. */
    private final Map<String, Set<String>> mAlarmSettings = new HashMap<String, Set<String>>();
    private final List<JsonObject> mSentCommands = new ArrayList<JsonObject>();
    private final Random mRandom = new Random();
    private HttpServer mServer;
    private int mNextId = 100;

    public ApiServer() throws IOException {
        InputStream vIn = ApiServer.class.getResourceAsStream("api-data.json");
        try {
            mData = JsonParser.parseReader(new InputStreamReader(vIn, "UTF-8")).getAsJsonObject();
        } finally {
            vIn.close();
        }
    }

    /** Starts on a free port and returns the base URL, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange pExchange) throws IOException {
                answer(pExchange);
            }
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The last verification code issued to a phone or e-mail: no SMS or mail goes out. */
    public synchronized String getCode(String pAddress) {
        return mCodes.get(pAddress);
    }

    /** Commands sent so far: imei, code, cmd, temp and time each. */
    public synchronized List<JsonObject> getSentCommands() {
        return new ArrayList<JsonObject>(mSentCommands);
    }

    /** The device reports a fix, as the tracker would: it becomes the device's latest position. */
    public synchronized void report(String pImei, double pLat, double pLng, int pSpeed, int pDirection, String pTime) {
        mData.getAsJsonObject("tracks").getAsJsonArray(pImei)
                .add(obj("lat", pLat, "lng", pLng, "speed", pSpeed, "direction", pDirection, "time", pTime));
    }

    private synchronized void answer(HttpExchange pExchange) throws IOException {
        Map<String, String> vParams = new HashMap<String, String>();
        readForm(pExchange.getRequestURI().getRawQuery(), vParams);
        ByteArrayOutputStream vBody = new ByteArrayOutputStream();
        byte[] vBuffer = new byte[4096];
        InputStream vIn = pExchange.getRequestBody();
        for (int n = vIn.read(vBuffer); n > 0; n = vIn.read(vBuffer)) {
            vBody.write(vBuffer, 0, n);
        }
        readForm(vBody.toString("UTF-8"), vParams);
        String vPath = pExchange.getRequestURI().getPath();
        int vStatus = 200;
        JsonElement vAnswer;
        try {
            vAnswer = vPath.startsWith("/maps/api/") ? google(vPath, vParams)
                    : api(vPath.substring(vPath.lastIndexOf('/') + 1), vParams, pExchange);
            if (vAnswer == null) {
                vStatus = 404;
                vAnswer = fail(404, "No such call: " + vPath);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            vStatus = 500;
            vAnswer = fail(500, String.valueOf(e));
        }
        byte[] vBytes = GSON.toJson(vAnswer).getBytes("UTF-8");
        pExchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        pExchange.sendResponseHeaders(vStatus, vBytes.length);
        OutputStream vOut = pExchange.getResponseBody();
        vOut.write(vBytes);
        vOut.close();
    }

    private JsonObject api(String pCall, Map<String, String> p, HttpExchange pExchange) {
        String vUserId = p.get("userId");
        String vImei = p.get("imei");
        JsonObject vDevice = owned(vUserId, vImei);
        switch (pCall) {
            // ---- account ----
            case "login": {
                JsonObject vUser = user(decrypt(p.get("account")));
                if (vUser == null || !str(vUser, "password").equals(decrypt(p.get("password")))) {
                    return fail(10001, "Wrong account or password");
                }
                String vToken = UUID.randomUUID().toString();
                mSessions.put(vToken, str(vUser, "id"));
                pExchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + vToken + "; Path=/");
                return ok(obj("id", str(vUser, "id"), "account", str(vUser, "account"), "name", str(vUser, "name"),
                        "email", str(vUser, "email"), "phone", str(vUser, "phone"), "enabledFlag", "1"));
            }
            case "checkEmail": {
                JsonObject vUser = user(p.get("account"));
                if (vUser == null) {
                    return fail(401, "This account does not exist");
                }
                if (str(vUser, "email").length() == 0) {
                    return fail(402, "No e-mail address is bound to this account");
                }
                return ok(obj("id", str(vUser, "id"), "userId", str(vUser, "id"), "account", str(vUser, "account"),
                        "email", str(vUser, "email"), "phone", str(vUser, "phone"), "nickName", str(vUser, "name")));
            }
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
            case "checkVerifyCode":
                if (!codeMatches(p.get("phone"), p.get("validCode"))) {
                    return fail(10003, "Wrong verification code");
                }
                mVerified.add(p.get("phone"));
                return ok(null);
            case "setPassword": {
                String vPhone = p.get("phone");
                if (user(vPhone) != null) {
                    return fail(10002, "This account is already registered");
                }
                if (!mVerified.remove(vPhone) || empty(p.get("password"))) {
                    return fail(10003, "Check the verification code first");
                }
                mCodes.remove(vPhone);
                boolean vEmail = vPhone.contains("@");
                mData.getAsJsonArray("users").add(obj("id", "u" + (++mNextId), "account", vPhone,
                        "email", vEmail ? vPhone : "", "phone", vEmail ? "" : vPhone,
                        "password", p.get("password"), "name", vPhone));
                return ok(null);
            }
            case "resetPassWord":
                return resetPassword(p.get("phone"), p.get("password"), p.get("validCode"));
            case "resetPassWord2":
                return resetPassword(p.get("phone"), decrypt(p.get("password")), p.get("validCode"));
            case "resetOldPwd": {
                JsonObject vUser = sessionUser(pExchange);
                String vNew = decrypt(p.get("newPassword"));
                if (vUser == null || empty(vNew)) {
                    return fail(12002, "Not logged in or no new password");
                }
                if (!str(vUser, "password").equals(decrypt(p.get("oldPassword")))) {
                    return fail(12001, "Wrong old password");
                }
                vUser.addProperty("password", vNew);
                return ok(null);
            }
            case "setUserInfo": {
                JsonObject vUser = sessionUser(pExchange);
                if (vUser == null) {
                    return fail(10004, "Not logged in");
                }
                for (String vField : Arrays.asList("name", "email", "phone")) {
                    if (p.get(vField) != null) {
                        vUser.addProperty(vField, p.get(vField));
                    }
                }
                return ok(null);
            }
            // ---- devices ----
            case "validateDevice":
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
                    if (find("users", "id", vUserId) == null) {
                        return fail(10004, "Not logged in");
                    }
                    vFree.addProperty("owner", vUserId);
                    setIfGiven(vFree, "name", p.get("deviceName"));
                    setIfGiven(vFree, "plate", p.get("plateNum"));
                }
                return ok(null);
            }
            case "getCarsInfo": {
                String vKeyword = p.get("keyword") == null ? "" : p.get("keyword").toLowerCase();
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
                int vFid = empty(p.get("fid")) ? 0 : Integer.parseInt(p.get("fid"));
                JsonArray vBrands = new JsonArray();
                for (JsonObject vBrand : list(mData.getAsJsonArray("brands"))) {
                    if (vBrand.get("fid").getAsInt() == vFid && (empty(p.get("type")) || str(vBrand, "type").equals(p.get("type")))) {
                        vBrands.add(vBrand);
                    }
                }
                return ok(vBrands);
            }
            case "getAlarmType": {
                JsonArray vTypes = new JsonArray();
                for (JsonObject vType : list(mData.getAsJsonArray("alarmTypes"))) {
                    vTypes.add(obj("id", str(vType, "id"), "key", vType.get("key"), "value", str(vType, "value"),
                            "enableFlag", vType.get("enableFlag")));
                }
                return ok(vTypes);
            }
            case "getAlarmMsgList":
            case "getMessageInfo":
                return alarms(pCall, vUserId, vImei, p);
            case "getGeozoneAlarmStatus":
            case "enabledGeozone": {
                // These two name the device only
                JsonObject vAny = find("devices", "imei", vImei);
                if (vAny == null) {
                    return fail(20001, "No device has this IMEI");
                }
                if (pCall.equals("enabledGeozone")) {
                    vAny.addProperty("fenceAlarm", "1".equals(p.get("enable")) ? 1 : 0);
                    return ok(null);
                }
                return ok(new JsonPrimitive(vAny.has("fenceAlarm") ? vAny.get("fenceAlarm").getAsInt() : 0));
            }
            default:
                break;
        }
        // The rest work on one device of the user
        boolean vKnown = Arrays.asList("editCarInfo", "deleteCar", "getDeviceDetail", "setCarModel", "getLocation",
                "segmentPage", "segmentByTime", "trackByTime", "getGeoZoneInfo", "saveGeoZone", "getCommanList",
                "sendCmd", "getAlertSetting", "alertgetSetting").contains(pCall);
        if (!vKnown) {
            return null;
        }
        if (vDevice == null && !(pCall.startsWith("segment") || pCall.equals("trackByTime"))) {
            return fail(20003, "The device is not in your list");
        }
        if (vDevice == null) {
            vDevice = find("devices", "imei", vImei);
            if (vDevice == null) {
                return fail(20001, "No device has this IMEI");
            }
        }
        switch (pCall) {
            case "editCarInfo":
                setIfGiven(vDevice, "sim", p.get("simPhone"));
                setIfGiven(vDevice, "plate", p.get("plateNum"));
                setIfGiven(vDevice, "name", p.get("deviceName"));
                return ok(null);
            case "deleteCar":
                vDevice.addProperty("owner", "");
                return ok(null);
            case "getDeviceDetail": {
                double vMetres = 0;
                for (JsonObject vTrip : trips(vImei)) {
                    vMetres += vTrip.get("distance").getAsDouble();
                }
                return ok(obj("id", vImei, "imei", vImei, "plateNum", str(vDevice, "plate"),
                        "deviceName", str(vDevice, "name"), "carModels", str(vDevice, "model"),
                        "simPhone", str(vDevice, "sim"), "createTime", time(str(vDevice, "createTime")),
                        "expireTime", time(str(vDevice, "expiry") + " 23:59:59"),
                        "distance", String.format("%.1f", vMetres / 1000)));
            }
            case "setCarModel": {
                // The id chain runs brand, series, model, each the parent of the next
                List<String> vNames = new ArrayList<String>();
                int vParent = 0;
                for (String vId : empty(p.get("modelId")) ? new String[0] : p.get("modelId").split(",")) {
                    JsonObject vBrand = find("brands", "id", vId);
                    if (vBrand == null || vBrand.get("fid").getAsInt() != vParent) {
                        return fail(20004, "Unknown car model");
                    }
                    vNames.add(str(vBrand, "name"));
                    vParent = Integer.parseInt(vId);
                }
                if (vNames.isEmpty()) {
                    return fail(20004, "Unknown car model");
                }
                vDevice.addProperty("model", join(vNames, " "));
                vDevice.addProperty("modelId", p.get("modelId"));
                return answer(0, "The car model has been set", new JsonPrimitive("255"));
            }
            case "getLocation":
                return ok(car(vDevice));
            case "segmentPage": {
                List<JsonObject> vTrips = trips(vImei);
                Collections.reverse(vTrips);
                return ok(segments(slice(vTrips, p.get("page"), p.get("pageSize"))));
            }
            case "segmentByTime": {
                long vStart = time(day(p.get("startTime"), " 00:00:00"));
                long vEnd = time(day(p.get("endTime"), " 23:59:59"));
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
                long vStart = time(p.get("startTime"));
                long vEnd = time(p.get("endTime"));
                JsonArray vTracks = new JsonArray();
                for (JsonObject vPoint : points(vImei)) {
                    long vTime = time(str(vPoint, "time"));
                    if (vTime >= vStart && vTime <= vEnd) {
                        vTracks.add(obj("lat", vPoint.get("lat"), "lng", vPoint.get("lng"), "gpsSpeed", vPoint.get("speed"),
                                "direction", vPoint.get("direction"), "gpsTime", str(vPoint, "time")));
                    }
                }
                return answer(0, vTracks.size() == 0 ? "No track in this period" : "success", vTracks);
            }
            case "getGeoZoneInfo": {
                JsonObject vFence = mData.getAsJsonObject("fences").getAsJsonObject(vImei);
                if (vFence == null) {
                    return answer(0, "No fence has been set", null);
                }
                JsonObject vGeom = obj("type", "circle", "radius", str(vFence, "radius"),
                        "point", Collections.singletonList(obj("lat", vFence.get("lat"), "lng", vFence.get("lng"))));
                return ok(obj("id", vImei, "fenId", vImei, "geozId", vImei, "userId", vUserId,
                        "mapType", str(vFence, "mapType"), "geom", vGeom, "backGeom", vGeom));
            }
            case "saveGeoZone": {
                if (p.get("radius") == null || !p.get("radius").matches("\\d+(\\.\\d+)?")) {
                    return fail(20005, "The radius must be a number of metres");
                }
                double[] vCentre = latLng(p.get("points").replace("(", "").replace(")", ""));
                mData.getAsJsonObject("fences").add(vImei, obj("lat", vCentre[0], "lng", vCentre[1],
                        "radius", p.get("radius"), "mapType", p.get("mapType")));
                return ok(null);
            }
            case "getCommanList": {
                JsonArray vCommands = new JsonArray();
                for (JsonElement vCode : vDevice.getAsJsonArray("commands")) {
                    vCommands.add(find("commands", "code", vCode.getAsString()));
                }
                return ok(vCommands);
            }
            case "sendCmd": {
                JsonObject vCommand = find("commands", "code", p.get("code"));
                if (vCommand == null || !vDevice.getAsJsonArray("commands").contains(new JsonPrimitive(p.get("code")))) {
                    return fail(30001, "The device does not take this command");
                }
                if (vDevice.get("status").getAsInt() == 0 && !"1".equals(str(vCommand, "isOffLine"))) {
                    return fail(30002, "The device is offline");
                }
                // The user's text is sent as it is; without one the command's default text
                String vCmd = empty(p.get("param")) ? str(vCommand, "defualtCode") : p.get("param");
                String vNow = new SimpleDateFormat(TIME).format(new Date());
                mSentCommands.add(obj("imei", vImei, "code", p.get("code"), "cmd", vCmd, "temp", p.get("temp"), "time", vNow));
                JsonObject vSent = vCommand.deepCopy();
                vSent.addProperty("cmd", vCmd);
                vSent.addProperty("temp", p.get("temp"));
                vSent.addProperty("time", vNow);
                vSent.addProperty("userId", vUserId);
                vSent.addProperty("sendStatus", 1);
                return answer(0, "The command has been sent", vSent);
            }
            default: {
                // getAlertSetting and alertgetSetting
                JsonObject vType = find("alarmTypes", "id", p.get("alarmType"));
                if (vType == null) {
                    return fail(40001, "Unknown alarm type");
                }
                String vKey = vImei + "/" + p.get("alarmType");
                JsonArray vSettings = new JsonArray();
                for (JsonObject vSetting : list(vType.getAsJsonArray("settings"))) {
                    boolean vChecked = mAlarmSettings.containsKey(vKey) ? mAlarmSettings.get(vKey).contains(str(vSetting, "id"))
                            : vSetting.get("isCheck").getAsInt() == 1;
                    vSettings.add(obj("id", str(vSetting, "id"), "key", vSetting.get("key"), "value", str(vSetting, "value"),
                            "parentId", str(vType, "id"), "isCheck", vChecked ? 1 : 0, "enabledFlag", 1));
                }
                if (pCall.equals("getAlertSetting")) {
                    return ok(vSettings);
                }
                // value lists the checked ids, comma separated; unknown ids are dropped
                Set<String> vChecked = new HashSet<String>();
                List<String> vGiven = Arrays.asList(p.get("value") == null ? new String[0] : p.get("value").split(","));
                for (JsonObject vSetting : list(vSettings)) {
                    if (vGiven.contains(str(vSetting, "id"))) {
                        vChecked.add(str(vSetting, "id"));
                    }
                }
                mAlarmSettings.put(vKey, vChecked);
                return answer(0, "The alarm settings have been saved", null);
            }
        }
    }

    // ---- account helpers ----

    private JsonObject issueCode(String pAddress) {
        if (empty(pAddress)) {
            return fail(10005, "Enter a phone number or an e-mail address");
        }
        mCodes.put(pAddress, String.format("%06d", mRandom.nextInt(1000000)));
        return answer(0, "The verification code has been sent", null);
    }

    private boolean codeMatches(String pAddress, String pCode) {
        return pCode != null && pCode.equals(mCodes.get(pAddress));
    }

    private JsonObject resetPassword(String pAddress, String pPassword, String pCode) {
        JsonObject vUser = user(pAddress);
        if (vUser == null) {
            return fail(401, "This account does not exist");
        }
        if (!codeMatches(pAddress, pCode)) {
            return fail(10003, "Wrong verification code");
        }
        if (empty(pPassword)) {
            return fail(10006, "No new password");
        }
        mCodes.remove(pAddress);
        vUser.addProperty("password", pPassword);
        return ok(null);
    }

    /** The user whose account, phone or e-mail is pKey. */
    private JsonObject user(String pKey) {
        if (empty(pKey)) {
            return null;
        }
        for (JsonObject vUser : list(mData.getAsJsonArray("users"))) {
            if (pKey.equals(str(vUser, "account")) || pKey.equals(str(vUser, "phone")) || pKey.equals(str(vUser, "email"))) {
                return vUser;
            }
        }
        return null;
    }

    private JsonObject sessionUser(HttpExchange pExchange) {
        String vCookie = pExchange.getRequestHeaders().getFirst("Cookie");
        for (String vPair : vCookie == null ? new String[0] : vCookie.split(";")) {
            String[] vParts = vPair.trim().split("=", 2);
            if (vParts[0].equals("JSESSIONID") && vParts.length == 2 && mSessions.containsKey(vParts[1])) {
                return find("users", "id", mSessions.get(vParts[1]));
            }
        }
        return null;
    }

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
        return vDevice != null && !empty(pUserId) && pUserId.equals(str(vDevice, "owner")) ? vDevice : null;
    }

    /** A device as the Car bean reads it, with its latest position. */
    private JsonObject car(JsonObject pDevice) {
        List<JsonObject> vPoints = points(str(pDevice, "imei"));
        JsonObject vLast = vPoints.isEmpty() ? null : vPoints.get(vPoints.size() - 1);
        int vStatus = pDevice.get("status").getAsInt();
        double vSpeed = vLast == null ? 0 : vLast.get("speed").getAsDouble();
        // isStauts: 0 offline, 1 online and still, 2 moving
        JsonObject vCar = obj("id", str(pDevice, "imei"), "imei", str(pDevice, "imei"), "deviceName", str(pDevice, "name"),
                "vechleNumber", str(pDevice, "plate"), "plateNum", str(pDevice, "plate"), "carModels", str(pDevice, "model"),
                "createTime", str(pDevice, "createTime"), "status", vStatus, "isStauts", vStatus == 0 ? 0 : vSpeed > 0 ? 2 : 1,
                "acc", pDevice.get("acc"), "ACC", pDevice.get("acc"),
                "expirationStr", time(str(pDevice, "expiry") + " 23:59:59") >= System.currentTimeMillis(),
                "latitude", vLast == null ? "" : str(vLast, "lat"), "longitude", vLast == null ? "" : str(vLast, "lng"));
        if (vLast != null) {
            for (String vField : Arrays.asList("gpsTime", "lastTime", "time")) {
                vCar.addProperty(vField, str(vLast, "time"));
            }
            vCar.add("lat", vLast.get("lat"));
            vCar.add("lng", vLast.get("lng"));
            vCar.add("gpsSpeed", vLast.get("speed"));
            vCar.add("direction", vLast.get("direction"));
        }
        return vCar;
    }

    /** The device's track points, oldest first. */
    private List<JsonObject> points(String pImei) {
        JsonArray vPoints = mData.getAsJsonObject("tracks").getAsJsonArray(pImei);
        List<JsonObject> vList = vPoints == null ? new ArrayList<JsonObject>() : list(vPoints);
        Collections.sort(vList, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject pA, JsonObject pB) {
                return str(pA, "time").compareTo(str(pB, "time"));
            }
        });
        return vList;
    }

    /** The device's trips, oldest first: runs of track points without a long pause. */
    private List<JsonObject> trips(String pImei) {
        List<JsonObject> vTrips = new ArrayList<JsonObject>();
        List<JsonObject> vRun = new ArrayList<JsonObject>();
        for (JsonObject vPoint : points(pImei)) {
            if (!vRun.isEmpty() && time(str(vPoint, "time")) - time(str(vRun.get(vRun.size() - 1), "time")) > TRIP_GAP) {
                addTrip(vTrips, pImei, vRun);
                vRun = new ArrayList<JsonObject>();
            }
            vRun.add(vPoint);
        }
        addTrip(vTrips, pImei, vRun);
        return vTrips;
    }

    private void addTrip(List<JsonObject> pTrips, String pImei, List<JsonObject> pRun) {
        if (pRun.size() < 2) {
            return;
        }
        JsonObject vFirst = pRun.get(0);
        JsonObject vLast = pRun.get(pRun.size() - 1);
        double vMetres = 0;
        for (int i = 1; i < pRun.size(); i++) {
            vMetres += metres(pRun.get(i - 1), pRun.get(i));
        }
        int vSeconds = (int) ((time(str(vLast, "time")) - time(str(vFirst, "time"))) / 1000);
        pTrips.add(obj("imei", pImei, "startTime", str(vFirst, "time"), "endTime", str(vLast, "time"),
                "startLat", str(vFirst, "lat"), "startLng", str(vFirst, "lng"), "endLat", str(vLast, "lat"),
                "endLng", str(vLast, "lng"), "lastLat", str(vLast, "lat"), "lastLng", str(vLast, "lng"),
                "distance", Math.round(vMetres), "runTimeSecond", vSeconds,
                "avgSpeed", vSeconds == 0 ? 0 : Math.round(vMetres / vSeconds * 3.6 * 100) / 100.0,
                "fuel", 0, "avgFuel", "0", "enabledFlag", "1"));
    }

    /** Trips with their totals: distance in metres, time in milliseconds, average speed in km/h. */
    private static JsonObject segments(List<JsonObject> pTrips) {
        double vMetres = 0;
        long vSeconds = 0;
        for (JsonObject vTrip : pTrips) {
            vMetres += vTrip.get("distance").getAsDouble();
            vSeconds += vTrip.get("runTimeSecond").getAsLong();
        }
        return obj("segment", pTrips, "distance", vMetres, "time", vSeconds * 1000,
                "avgSpeed", vSeconds == 0 ? 0 : Math.round(vMetres / vSeconds * 3.6 * 100) / 100.0, "avgFuel", 0);
    }

    /** Alarm records (AlarmInfo) or message-centre notices (MsgRes) of the user's devices, newest first, one page. */
    private JsonObject alarms(String pCall, String pUserId, String pImei, Map<String, String> p) {
        List<JsonObject> vAlarms = list(mData.getAsJsonArray("alarms"));
        Collections.sort(vAlarms, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject pA, JsonObject pB) {
                return str(pB, "pushTime").compareTo(str(pA, "pushTime"));
            }
        });
        List<JsonObject> vResult = new ArrayList<JsonObject>();
        for (JsonObject vAlarm : vAlarms) {
            JsonObject vDevice = owned(pUserId, str(vAlarm, "imei"));
            if (vDevice == null || !empty(pImei) && !pImei.equals(str(vAlarm, "imei"))
                    || !empty(p.get("alarmType")) && !p.get("alarmType").equals(str(vAlarm, "alarmType"))) {
                continue;
            }
            String vTypeName = str(find("alarmTypes", "id", str(vAlarm, "alarmType")), "value");
            if (pCall.equals("getAlarmMsgList")) {
                vResult.add(obj("id", str(vAlarm, "id"), "imei", str(vAlarm, "imei"), "userId", pUserId,
                        "alarmType", str(vAlarm, "alarmType"), "typeName", vTypeName, "content", str(vAlarm, "content"),
                        "statusName", str(vAlarm, "content"), "pushTime", str(vAlarm, "pushTime"),
                        "isRead", vAlarm.get("isRead"), "enableFlag", 1, "devName", str(vDevice, "name"),
                        "vehicleNumber", str(vDevice, "plate")));
            } else {
                vResult.add(obj("id", str(vAlarm, "id"), "imei", str(vAlarm, "imei"), "type", str(vAlarm, "alarmType"),
                        "typeName", vTypeName, "content", str(vAlarm, "content"), "time", str(vAlarm, "pushTime"),
                        "isRead", str(vAlarm, "isRead"), "status", "1", "enabledFlag", "1"));
            }
        }
        return ok(page(vResult, p.get("page"), p.get("pageSize")));
    }

    // ---- Google web APIs ----

    private JsonObject google(String pPath, Map<String, String> p) {
        if (pPath.endsWith("/geocode/json")) {
            double[] vAt = latLng(p.get("latlng"));
            JsonObject vPlace = null;
            double vBest = Double.MAX_VALUE;
            for (JsonObject vEach : list(mData.getAsJsonArray("places"))) {
                double vMetres = metres(vAt[0], vAt[1], vEach.get("lat").getAsDouble(), vEach.get("lng").getAsDouble());
                if (vMetres < vBest) {
                    vBest = vMetres;
                    vPlace = vEach;
                }
            }
            List<JsonObject> vResults = new ArrayList<JsonObject>();
            if (vPlace != null) {
                vResults.add(place(vPlace));
            }
            return obj("status", vResults.isEmpty() ? "ZERO_RESULTS" : "OK", "results", vResults);
        }
        if (pPath.endsWith("/directions/json")) {
            // A two-step route: first along the meridian, then along the parallel
            double[] vFrom = latLng(p.get("origin"));
            double[] vTo = latLng(p.get("destination"));
            double[] vCorner = {vTo[0], vFrom[1]};
            double vSpeed = "walking".equals(p.get("mode")) ? 5 : "bicycling".equals(p.get("mode")) ? 15 : 40;
            List<JsonObject> vSteps = Arrays.asList(step(vFrom, vCorner, vSpeed), step(vCorner, vTo, vSpeed));
            double vMetres = vSteps.get(0).getAsJsonObject("distance").get("value").getAsDouble()
                    + vSteps.get(1).getAsJsonObject("distance").get("value").getAsDouble();
            JsonObject vLeg = obj("start_location", location(vFrom), "end_location", location(vTo),
                    "distance", obj("value", Math.round(vMetres)), "duration", obj("value", Math.round(vMetres / vSpeed * 3.6)),
                    "steps", vSteps);
            return obj("status", "OK", "routes", Collections.singletonList(obj("legs", Collections.singletonList(vLeg))));
        }
        if (pPath.endsWith("/place/autocomplete/json")) {
            String vInput = p.get("input") == null ? "" : p.get("input").toLowerCase();
            List<JsonObject> vPredictions = new ArrayList<JsonObject>();
            for (JsonObject vPlace : list(mData.getAsJsonArray("places"))) {
                String vText = str(vPlace, "name") + ", " + str(vPlace, "address");
                if (vInput.length() > 0 && vText.toLowerCase().contains(vInput)) {
                    vPredictions.add(obj("place_id", str(vPlace, "id"), "description", vText));
                }
            }
            return obj("status", vPredictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", vPredictions);
        }
        if (pPath.endsWith("/place/details/json")) {
            JsonObject vPlace = find("places", "id", p.get("placeid"));
            return vPlace == null ? obj("status", "NOT_FOUND") : obj("status", "OK", "result", place(vPlace));
        }
        return null;
    }

    private static JsonObject place(JsonObject pPlace) {
        return obj("place_id", str(pPlace, "id"), "name", str(pPlace, "name"), "formatted_address", str(pPlace, "address"),
                "geometry", obj("location", obj("lat", pPlace.get("lat"), "lng", pPlace.get("lng"))));
    }

    private static JsonObject step(double[] pFrom, double[] pTo, double pKmPerHour) {
        double vMetres = metres(pFrom[0], pFrom[1], pTo[0], pTo[1]);
        return obj("start_location", location(pFrom), "end_location", location(pTo),
                "distance", obj("value", Math.round(vMetres)), "duration", obj("value", Math.round(vMetres / pKmPerHour * 3.6)));
    }

    private static JsonObject location(double[] pLatLng) {
        return obj("lat", pLatLng[0], "lng", pLatLng[1]);
    }

    /** "lat,lng" as two numbers. */
    private static double[] latLng(String pText) {
        String[] vParts = pText.split(",");
        return new double[]{Double.parseDouble(vParts[0].trim()), Double.parseDouble(vParts[1].trim())};
    }

    // ---- small helpers ----

    private static JsonObject answer(int pCode, String pMsg, JsonElement pData) {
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
            vObject.add((String) pPairs[i], pPairs[i + 1] == null ? JsonNull.INSTANCE : GSON.toJsonTree(pPairs[i + 1]));
        }
        return vObject;
    }

    /** One page of items (pages count from 1), as AlarmMsg and MsgInfo read it. */
    private static JsonObject page(List<JsonObject> pItems, String pPage, String pPageSize) {
        int vSize = empty(pPageSize) ? 10 : Math.max(1, Integer.parseInt(pPageSize));
        int vPage = empty(pPage) ? 1 : Math.max(1, Integer.parseInt(pPage));
        List<JsonObject> vResult = slice(pItems, pPage, pPageSize);
        int vStart = (vPage - 1) * vSize;
        return obj("currentPage", vPage, "pageSize", vSize, "totalRecord", pItems.size(),
                "totalPage", (pItems.size() + vSize - 1) / vSize, "startRow", vStart, "endRow", vStart + vResult.size(),
                "result", vResult);
    }

    private static List<JsonObject> slice(List<JsonObject> pItems, String pPage, String pPageSize) {
        int vSize = empty(pPageSize) ? 10 : Math.max(1, Integer.parseInt(pPageSize));
        int vPage = empty(pPage) ? 1 : Math.max(1, Integer.parseInt(pPage));
        int vStart = Math.min((vPage - 1) * vSize, pItems.size());
        return new ArrayList<JsonObject>(pItems.subList(vStart, Math.min(vStart + vSize, pItems.size())));
    }

    private JsonObject find(String pList, String pField, String pValue) {
        for (JsonObject vEach : list(mData.getAsJsonArray(pList))) {
            if (str(vEach, pField).equals(pValue)) {
                return vEach;
            }
        }
        return null;
    }

    private static List<JsonObject> list(JsonArray pArray) {
        List<JsonObject> vList = new ArrayList<JsonObject>();
        for (JsonElement vEach : pArray) {
            vList.add(vEach.getAsJsonObject());
        }
        return vList;
    }

    private static String str(JsonObject pObject, String pField) {
        JsonElement vValue = pObject == null ? null : pObject.get(pField);
        return vValue == null || vValue.isJsonNull() ? "" : vValue.getAsString();
    }

    private static boolean empty(String pText) {
        return pText == null || pText.length() == 0;
    }

    private static void setIfGiven(JsonObject pObject, String pField, String pValue) {
        if (!empty(pValue)) {
            pObject.addProperty(pField, pValue);
        }
    }

    private static String join(List<String> pParts, String pSeparator) {
        StringBuilder vText = new StringBuilder();
        for (String vPart : pParts) {
            vText.append(vText.length() == 0 ? "" : pSeparator).append(vPart);
        }
        return vText.toString();
    }

    /** A day "yyyy-MM-dd" gets pClock appended; a full time stays as it is. */
    private static String day(String pText, String pClock) {
        return pText != null && pText.length() == DAY.length() ? pText + pClock : pText;
    }

    private static long time(String pText) {
        try {
            return new SimpleDateFormat(TIME).parse(pText).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a time: " + pText);
        }
    }

    private static double metres(JsonObject pA, JsonObject pB) {
        return metres(pA.get("lat").getAsDouble(), pA.get("lng").getAsDouble(), pB.get("lat").getAsDouble(),
                pB.get("lng").getAsDouble());
    }

    /** Great-circle distance. */
    private static double metres(double pLat1, double pLng1, double pLat2, double pLng2) {
        double vDLat = Math.toRadians(pLat2 - pLat1);
        double vDLng = Math.toRadians(pLng2 - pLng1);
        double vA = Math.sin(vDLat / 2) * Math.sin(vDLat / 2) + Math.cos(Math.toRadians(pLat1))
                * Math.cos(Math.toRadians(pLat2)) * Math.sin(vDLng / 2) * Math.sin(vDLng / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(vA));
    }

    private static void readForm(String pForm, Map<String, String> pParams) throws IOException {
        if (empty(pForm)) {
            return;
        }
        for (String vPair : pForm.split("&")) {
            String[] vParts = vPair.split("=", 2);
            pParams.put(URLDecoder.decode(vParts[0], "UTF-8"), vParts.length < 2 ? "" : URLDecoder.decode(vParts[1], "UTF-8"));
        }
    }
}
