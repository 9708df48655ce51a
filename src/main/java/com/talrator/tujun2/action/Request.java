/*
 * Turns each account, device, track, fence, command and alarm call into one form POST: the public
 * methods only fix the path and the field names and their order, and the private post pairs up the
 * flat name/value list and passes it, with the handler's httpHandler(), to HttpUtils.httpPost.
 * Every method returns void, so answers reach the caller only through the
 * ObjectHttpResponseHandler, whose type argument sets what the data part of BaseBean is parsed
 * into. Nothing here checks, encodes or encrypts a value; callers pass strings already in the form
 * the server expects.
 */
package com.talrator.tujun2.action;

import android.content.Context;

import com.fennovel.map.action.HttpUtils;
import com.fennovel.map.action.TwoValues;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracker platform's API: each call posts its arguments as form fields to API_HOST plus the
 * path named after it. A null argument is left out of the form.
 */
public class Request {

    /**
     * pFields must hold an even number of strings, alternating name and value; an odd count makes
     * pFields[i + 1] throw ArrayIndexOutOfBoundsException, and zero fields posts an empty form.
     */
    private static void post(Context pContext, String pPath, ObjectHttpResponseHandler<?> pHandler, String... pFields) {
        List<TwoValues<String, String>> vParams = new ArrayList<TwoValues<String, String>>();
        // pFields holds name, value, name, value...
        for (int i = 0; i < pFields.length; i += 2) {
            // For "imei", "868", "page", "1" the loop runs at i = 0 and i = 2 and gives the pairs
            // (imei, 868) and (page, 1); a null value still gets its pair at this step.
            vParams.add(new TwoValues<String, String>(pFields[i], pFields[i + 1]));
        }
        // Two classes named HttpUtils meet here: the imported map one sends the request, and the
        // fully qualified tujun2 util one supplies API_HOST, to which paths such as "/login" are
        // appended directly.
        HttpUtils.httpPost(pContext, com.talrator.tujun2.util.HttpUtils.API_HOST + pPath, vParams, pHandler.httpHandler());
    }

    // ---- account ----

    /** account and password are DES-encrypted with Constant.DES_KEY. */
    public static void login(Context pContext, String pAccount, String pPassword,
                             ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.LoginRspData>> pHandler) {
        // Nothing is encrypted on this path, so the caller must pass Des.encrypt output made with
        // Constant.DES_KEY; the answer's data is parsed as LoginRspData.
        post(pContext, "/login", pHandler, "account", pAccount, "password", pPassword);
    }

    /**
     * The account goes out under the field name "account", as in login; the answer's data is
     * parsed as AccountInfo.
     */
    public static void checkEmail(Context pContext, String pAccount,
                                  ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.AccountInfo>> pHandler) {
        post(pContext, "/checkEmail", pHandler, "account", pAccount);
    }

    /**
     * The raw BaseBean handler fixes no type for the data part, so only the envelope of the answer
     * is typed.
     */
    public static void getRegisterVerify(Context pContext, String pPhone, ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        post(pContext, "/getRegisterVerify", pHandler, "phone", pPhone);
    }

    public static void checkVerifyCode(Context pContext, String pPhone, String pValidCode,
                                       ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // The code is posted as "validCode" next to the same phone that getRegisterVerify sent.
        post(pContext, "/checkVerifyCode", pHandler, "phone", pPhone, "validCode", pValidCode);
    }

    public static void sendEmailOrPhoneVaidCode(Context pContext, String pPhoneOrEmail,
                                                ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // The value is posted under the field name "phone" even when it is an e-mail address, such
        // as one returned by ToolsUtil.getPhoneOrEmail.
        post(pContext, "/sendEmailOrPhoneVaidCode", pHandler, "phone", pPhoneOrEmail);
    }

    /** Creates the account of a phone or e-mail whose code was checked; the password is plain. */
    public static void setPassword(Context pContext, String pPhone, String pPassword,
                                   ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // The same "phone" field name carries either a phone number or an e-mail address here.
        post(pContext, "/setPassword", pHandler, "phone", pPhone, "password", pPassword);
    }

    /** The new password is plain. */
    public static void resetPassWord(Context pContext, String pPhone, String pPassword, String pValidCode,
                                     ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // resetPassWord and resetPassWord2 post identical fields; only the path differs, so the
        // endpoint chosen decides whether the server reads the password as plain text or as DES
        // text.
        post(pContext, "/resetPassWord", pHandler, "phone", pPhone, "password", pPassword, "validCode", pValidCode);
    }

    /** The new password is DES-encrypted. */
    public static void resetPassWord2(Context pContext, String pPhone, String pPassword, String pValidCode,
                                      ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // The caller encrypts the password with Des and Constant.DES_KEY before calling; swapping
        // this call for resetPassWord sends the wrong form of the password.
        post(pContext, "/resetPassWord2", pHandler, "phone", pPhone, "password", pPassword, "validCode", pValidCode);
    }

    /** Both passwords are DES-encrypted; the user is the one logged in. */
    public static void resetOldPwd(Context pContext, String pOldPassword, String pNewPassword,
                                   ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // Both values are posted exactly as given, so the caller runs Des.encrypt on each before
        // calling.
        post(pContext, "/resetOldPwd", pHandler, "oldPassword", pOldPassword, "newPassword", pNewPassword);
    }

    /** Changes the logged-in user; a null value keeps the old one. */
    public static void setUserInfo(Context pContext, String pName, String pEmail, String pPhone,
                                   ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // post builds a pair even for a null value and does not filter it out itself.
        post(pContext, "/setUserInfo", pHandler, "name", pName, "email", pEmail, "phone", pPhone);
    }

    // ---- devices ----

    public static void validateDevice(Context pContext, String pUserId, String pImei,
                                      ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // Neither id is checked before posting, so an empty IMEI goes out as an empty field.
        post(pContext, "/validateDevice", pHandler, "userId", pUserId, "imei", pImei);
    }

    /**
     * Arguments run userId, deviceName, plateNum, imei, whereas editCarInfo takes the IMEI before
     * the device name, so the two calls are easy to mix up.
     */
    public static void addDeviceToUser(Context pContext, String pUserId, String pDeviceName, String pPlateNum,
                                       String pImei, ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        post(pContext, "/addDeviceToUser", pHandler, "userId", pUserId, "deviceName", pDeviceName,
                "plateNum", pPlateNum, "imei", pImei);
    }

    /** A null plate or name keeps the old one. */
    public static void editCarInfo(Context pContext, String pUserId, String pSimPhone, String pPlateNum, String pImei,
                                   String pDeviceName, ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // The SIM phone number is sent along with the plate and name changes; all five pairs are
        // always built.
        post(pContext, "/editCarInfo", pHandler, "userId", pUserId, "simPhone", pSimPhone, "plateNum", pPlateNum,
                "imei", pImei, "deviceName", pDeviceName);
    }

    /** keyword "" lists every device of the user. */
    public static void getCarsInfo(Context pContext, String pUserId, String pKeyword,
                                   ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Car>>> pHandler) {
        // The handler's type makes data a List of ATParams.Car, the same type that getLocation
        // returns singly.
        post(pContext, "/getCarsInfo", pHandler, "userId", pUserId, "keyword", pKeyword);
    }

    public static void deleteCar(Context pContext, String pUserId, String pImei,
                                 ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // The device is chosen by the user id plus IMEI pair, as in getDeviceDetail and
        // getLocation.
        post(pContext, "/deleteCar", pHandler, "userId", pUserId, "imei", pImei);
    }

    public static void getDeviceDetail(Context pContext, String pUserId, String pImei,
                                       ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.CarInfo>> pHandler) {
        // The answer's data is parsed as CarInfo, not as the Car type used by getCarsInfo and
        // getLocation.
        post(pContext, "/getDeviceDetail", pHandler, "userId", pUserId, "imei", pImei);
    }

    /** The children of fid at level type (1 brand, 2 series, 3 model). */
    public static void getCarBrand(Context pContext, String pFid, String pType,
                                   ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.CarBrand>>> pHandler) {
        // BrandActivity starts with fid "0" and type "1"; each tap passes the chosen id as the
        // next fid one level down, e.g. a brand's id with type "2" for its series.
        post(pContext, "/getCarBrand", pHandler, "fid", pFid, "type", pType);
    }

    /** modelId is the chain "brandId,seriesId,modelId"; the answer's data is "255" when it is set. */
    public static void setCarModel(Context pContext, String pUserId, String pImei, String pModelId,
                                   ObjectHttpResponseHandler<ATParams.BaseBean<String>> pHandler) {
        // BrandActivity builds the chain by putting the brand id in front of the
        // "seriesId,modelId" returned by the series screen, e.g. "12" and "34,56" give "12,34,56".
        post(pContext, "/setCarModel", pHandler, "userId", pUserId, "imei", pImei, "modelId", pModelId);
    }

    public static void getLocation(Context pContext, String pUserId, String pImei,
                                   ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Car>> pHandler) {
        // The answer's data is parsed as a single ATParams.Car.
        post(pContext, "/getLocation", pHandler, "userId", pUserId, "imei", pImei);
    }

    // ---- tracks ----

    /** Pages count from 1, newest trip first. */
    public static void segmentPage(Context pContext, String pImei, String pPage, String pPageSize,
                                   ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Segments>> pHandler) {
        // page and pageSize are strings, e.g. "1" and "20" for the first twenty trips; data is
        // parsed as Segments.
        post(pContext, "/segmentPage", pHandler, "imei", pImei, "page", pPage, "pageSize", pPageSize);
    }

    /** Days as "yyyy-MM-dd", both included. */
    public static void segmentByTime(Context pContext, String pImei, String pStartTime, String pEndTime,
                                     ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Segments>> pHandler) {
        // For a single day, pass the same day as start and end, since both ends are included.
        post(pContext, "/segmentByTime", pHandler, "imei", pImei, "startTime", pStartTime, "endTime", pEndTime);
    }

    /** Times as "yyyy-MM-dd HH:mm:ss", both included. */
    public static void trackByTime(Context pContext, String pImei, String pStartTime, String pEndTime,
                                   ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Track>>> pHandler) {
        // data is a List of ATParams.Track, the type whose lat, lng and direction
        // PlaybackMapActivity steps through.
        post(pContext, "/trackByTime", pHandler, "imei", pImei, "startTime", pStartTime, "endTime", pEndTime);
    }

    // ---- fence ----

    public static void getGeoZoneInfo(Context pContext, String pUserId, String pImei,
                                      ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.GEOBean>> pHandler) {
        // The answer's data is parsed as GEOBean.
        post(pContext, "/getGeoZoneInfo", pHandler, "userId", pUserId, "imei", pImei);
    }

    /** points is "(lat,lng)", the centre of a circle of radius metres. */
    public static void saveGeoZone(Context pContext, String pUserId, String pImei, String pMapType, String pRadius,
                                   String pPoints, String pType, ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // E.g. points "(31.2,121.5)" with radius "500" describes a 500 m circle; mapType and type
        // are passed through as the strings given.
        post(pContext, "/saveGeoZone", pHandler, "userId", pUserId, "imei", pImei, "mapType", pMapType,
                "radius", pRadius, "points", pPoints, "type", pType);
    }

    public static void getGeozoneAlarmStatus(Context pContext, String pImei,
                                             ObjectHttpResponseHandler<ATParams.BaseBean<Integer>> pHandler) {
        // Only the IMEI is sent, with no user id, unlike getGeoZoneInfo; data is parsed as an
        // Integer.
        post(pContext, "/getGeozoneAlarmStatus", pHandler, "imei", pImei);
    }

    /** enable is 1 (on) or 0 (off). */
    public static void enabledGeozone(Context pContext, String pImei, int pEnable,
                                      ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // The int becomes its decimal text, so 1 goes out as "1"; any other int is sent the same
        // way, unchecked.
        post(pContext, "/enabledGeozone", pHandler, "imei", pImei, "enable", String.valueOf(pEnable));
    }

    // ---- commands ----

    public static void getCommanList(Context pContext, String pImei, String pUserId,
                                     ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Command>>> pHandler) {
        // The arguments come imei first, then userId, the reverse of most device calls in this
        // class.
        post(pContext, "/getCommanList", pHandler, "imei", pImei, "userId", pUserId);
    }

    /** temp tags the request; the answer's data.cmd is the text sent to the device. */
    public static void sendCmd(Context pContext, String pImei, String pUserId, String pCode, String pParam, String pTemp,
                               ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Command>> pHandler) {
        // code and param are posted as given; data is parsed as one Command, the same type that
        // getCommanList lists.
        post(pContext, "/sendCmd", pHandler, "imei", pImei, "userId", pUserId, "code", pCode, "param", pParam,
                "temp", pTemp);
    }

    // ---- alarms and messages ----

    /** imei and alarmType "" mean all. */
    public static void getAlarmMsgList(Context pContext, String pImei, String pUserId, String pAlarmType, String pPage,
                                       String pPageSize,
                                       ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.AlarmMsg<ATParams.AlarmInfo>>> pHandler) {
        // data is parsed as AlarmMsg holding AlarmInfo entries; paging uses string page and
        // pageSize fields, as in segmentPage.
        post(pContext, "/getAlarmMsgList", pHandler, "imei", pImei, "userId", pUserId, "alarmType", pAlarmType,
                "page", pPage, "pageSize", pPageSize);
    }

    public static void getMessageInfo(Context pContext, String pUserId, String pImei, String pPage, String pPageSize,
                                      ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.MsgInfo<ATParams.MsgRes>>> pHandler) {
        // These are the same paging fields as getAlarmMsgList but with no alarm type; data is
        // MsgInfo of MsgRes.
        post(pContext, "/getMessageInfo", pHandler, "userId", pUserId, "imei", pImei, "page", pPage,
                "pageSize", pPageSize);
    }

    public static void getAlarmType(Context pContext, String pUserId, String pImei,
                                    ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.AlarmType>>> pHandler) {
        // The answer's data is parsed as a List of AlarmType for the device.
        post(pContext, "/getAlarmType", pHandler, "userId", pUserId, "imei", pImei);
    }

    public static void getAlertSetting(Context pContext, String pUserId, String pImei, String pAlarmType,
                                       ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.AlarmSettingInfo>>> pHandler) {
        // Fetches the AlarmSettingInfo list of one alarm type; alertgetSetting posts the same
        // three ids plus the value.
        post(pContext, "/getAlertSetting", pHandler, "userId", pUserId, "imei", pImei, "alarmType", pAlarmType);
    }

    /** Saves the settings of one alarm type: value lists the ids of the checked ones, comma separated. */
    public static void alertgetSetting(Context pContext, String pUserId, String pImei, String pAlarmType, String pValue,
                                       ObjectHttpResponseHandler<ATParams.BaseBean> pHandler) {
        // E.g. "3,7" when two settings are checked; the string is posted as is, with no splitting
        // or checking here.
        post(pContext, "/alertgetSetting", pHandler, "userId", pUserId, "imei", pImei, "alarmType", pAlarmType,
                "value", pValue);
    }
}
