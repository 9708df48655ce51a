/*
 * Holds the data types that server replies are read into, as public-field classes nested in one
 * holder: accounts, alarms and their settings, paged lists, cars and their lock and door states,
 * commands, configuration, trip segments, geofences and login data. Car is the type with real
 * behaviour. It parses its string coordinates to numbers, saves and loads one Car through FileUtil
 * in a file named after its class, and looks a car up by IMEI in the shared list
 * GlobalParams.instance.mAllCarList. Replies arrive wrapped in BaseBean, whose data field holds
 * one of the other types, such as a MsgInfo page or a list of Car.
 */
package com.talrator.tujun2.action;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.util.FileUtil;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Nested types marked static can be created on their own. The rest are inner classes, so plain
 * Java code can only build them through an existing ATParams instance.
 */
public class ATParams {
    public class AccountInfo {
        public String account;
        public String createdBy;
        public String email;
        public int enabledFlag;
        public String fullParentId;
        public String id;
        public String nickName;
        public String phone;
        public String relationId;
        public int type;
        public String userId;
    }

    public static class AlarmInfo {
        public String alarmType;
        public String content;
        public int enableFlag;
        public String id;
        public String imei;
        public int isRead;
        public String pushTime;
        public String typeName;
        public String updationDate;
        public String userId;
        /**
         * These three strings start as "", so they are never null even when a reply leaves them
         * out; the other strings start as null.
         */
        public String devName = "";
        public String statusName = "";
        public String vehicleNumber = "";
    }

    /**
     * One page of a paged reply: result holds the items of the current page and the other fields
     * give its position in the whole set. toString prints every field, and the result list through
     * its own toString.
     */
    public class AlarmMsg<E> {
        public int currentPage;
        public int endRow;
        public int pageSize;
        public List<E> result;
        public int startRow;
        public int totalPage;
        public int totalRecord;

        @Override
        public String toString() {
            return "AlarmMsg [currentPage=" + currentPage + ", endRow=" + endRow
                    + ", pageSize=" + pageSize + ", startRow=" + startRow
                    + ", totalPage=" + totalPage + ", totalRecord=" + totalRecord
                    + ", result=" + result + "]";
        }
    }

    public class AlarmSettingInfo {
        public int enabledFlag;
        public String id;
        public int isCheck;
        public int key;
        public String parentId;
        public String value;

        @Override
        public String toString() {
            return "AlarmSettingInfo [enabledFlag=" + enabledFlag + ", id=" + id
                    + ", isCheck=" + isCheck + ", key=" + key + ", parentId="
                    + parentId + ", value=" + value + "]";
        }
    }

    public class AlarmType {
        public int enableFlag;
        public String id;
        public int key;
        public String value;

        @Override
        public String toString() {
            return "AlarmType [enableFlag=" + enableFlag + ", id=" + id + ", key="
                    + key + ", value=" + value + "]";
        }
    }

    /**
     * Same field shape as Geom; GEOBean carries one of each.
     */
    public class BackGeom {
        public List<GeomPoint> point;
        public String radius;
        public String type;
    }

    /**
     * Generic reply envelope. The caller supplies T, for example BaseBean<List<Car>> for a car
     * list. The activity's handlers treat code 0 as success and show msg as a toast otherwise.
     */
    public class BaseBean<T> {
        public int code;
        public T data;
        public String msg;
    }

    /**
     * Serializable, so a Car can travel as an Intent extra and be written out by saveCarToFile.
     * Position is kept twice, as doubles in lat and lng and as strings in latitude and longitude;
     * the AsDouble helpers read only the string pair.
     */
    public static class Car implements Serializable {
        public int ACC;
        public MyLatLng LatLng;
        public int acc;
        public String addres;
        public String camNumber;
        public String carModels;
        public String clientNbr;
        public String clientPwd;
        public String createTime;
        public String deviceName;
        public int direction;
        public double gpsSpeed;
        public String gpsTime;
        public String id;
        public String imei;
        public int isStauts;
        public String lastTime;
        public double lat;
        public String latitude;
        public double lng;
        public String longitude;
        public MyMarker marker;
        public String plateNum;
        public int status;
        public String time;
        public String type;
        public String vechleNumber;
        /**
         * Starts as true for a Car built in code, unlike the other boolean-like fields, which are
         * ints.
         */
        public boolean expirationStr = true;

        /**
         * Parses the latitude string and returns 0.0 when it is null or not a number, for example
         * "22.54" gives 22.54 and "abc" gives 0.0. A result of 0.0 can therefore also mean the
         * parse failed.
         */
        public double latitudeAsDouble() {
            double result = 0.0;
            try {
                result = Double.parseDouble(latitude);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Same rule as latitudeAsDouble applied to the longitude string: a null or non-numeric
         * value yields 0.0.
         */
        public double longitudeAsDouble() {
            double result = 0.0;
            try {
                result = Double.parseDouble(longitude);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Every call writes to the same path, the Car class's full name inside the app's files
         * directory, so there is one saved-car slot.
         */
        public static void saveCarToFile(Car car) {
            File file = new File(TujunApp.instance.getFilesDir(), Car.class.getName());
            FileUtil.putObject(file.getAbsolutePath(), car);
        }

        public static Car getCar() {
            // On Android, getFileStreamPath with this name resolves to the same file that
            // saveCarToFile writes, in the files directory. Returns null when nothing has been
            // saved yet, and otherwise casts whatever FileUtil.getObject reads back to Car.
            File file = TujunApp.instance.getFileStreamPath(Car.class.getName());
            return file.exists() ? (Car) FileUtil.getObject(
                    TujunApp.instance.getFileStreamPath(Car.class.getName()).getAbsolutePath()) : null;
        }

        /**
         * Linear search of the shared car list. The first car whose imei equals the argument wins,
         * and the result is null when none matches.
         */
        public static Car getCar(String imei) {
            Car result = null;
            for (Car car : GlobalParams.instance.mAllCarList) {
                if (car.imei.equals(imei)) {
                    result = car;
                    break;
                }
            }
            return result;
        }

    }

    public static class CarState {
        public int burglar;
        public int code;
        public String custTips;
        public int engine;
        public String findcar;
        public int leftfd;
        public int leftfw;
        public int leftrd;
        public int leftrw;
        public int rightfd;
        public int rightfw;
        public int rightrd;
        public int rightrw;
        public int trunk;
    }

    public class CarBrand {
        public String bFirst;
        public int enabledFlag;
        public int fid;
        public String ico;
        public String id;
        public String name;
        public int seriesOrder;
        public int seriesState;
        public int type;
    }

    /**
     * Unlike Car, this type keeps createTime and expireTime as long values, not strings.
     */
    public class CarInfo {
        public String brandIcon;
        public String carModels;
        public long createTime;
        public String deviceName;
        public String distance;
        public String engineNum;
        public long expireTime;
        public String fortification;
        public String id;
        public String imei;
        public String plateNum;
        public String simPhone;
        public String type;
    }

    public static class Command implements Serializable {
        public String cmd;
        public String code;
        public String codeName;
        public String defualtCode;
        public int id;
        public String isOffLine;
        public String isUsePwd;
        public String num;
        public String param;
        public String remarks;
        public int sendStatus;
        public String temp;
        public String time;
        public String userId;
    }

    /** 配置信息 */
    public static class Configure {
        public String createat;
        public int enableFlag;
        public String endTime;
        public String id;
        public String startTime;
        public String userAccount;
        public String userId;

        /**
         * These switches are strings that default to "0", so unset fields read as "0" and not as
         * null.
         */
        public String message = "0";
        public String shock = "0";
        public String sound = "0";
        public String dayall = "0";
        public String fortified = "0";
        public String trunk = "0";
    }

    /**
     * One trip segment. Coordinates are strings, while distance, speed and fuel are numbers.
     * Accessors exist for the scalar fields; startLatLng and endLatLng are reachable only as
     * public fields.
     */
    public static class Segment implements Serializable {
        public String avgFuel;
        public double avgSpeed;
        public double distance;
        public String enabledFlag;
        public String endAddr;
        public String endFlag;
        public String endLat;
        public MyLatLng endLatLng;
        public String endLng;
        public String endTime;
        public double fuel;
        public String imei;
        public String lastLat;
        public String lastLng;
        public int rapida;
        public int rapidd;
        public int runTimeSecond;
        public int speeding;
        public String startAddr;
        public String startLat;
        public MyLatLng startLatLng;
        public String startLng;
        public String startTime;
        public int stopacc;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String pStartTime) {
            startTime = pStartTime;
        }

        public String getAvgFuel() {
            return avgFuel;
        }

        public void setAvgFuel(String pAvgFuel) {
            avgFuel = pAvgFuel;
        }

        public double getAvgSpeed() {
            return avgSpeed;
        }

        public void setAvgSpeed(double pAvgSpeed) {
            avgSpeed = pAvgSpeed;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double pDistance) {
            distance = pDistance;
        }

        public String getEnabledFlag() {
            return enabledFlag;
        }

        public void setEnabledFlag(String pEnabledFlag) {
            enabledFlag = pEnabledFlag;
        }

        public String getEndAddr() {
            return endAddr;
        }

        public void setEndAddr(String pEndAddr) {
            endAddr = pEndAddr;
        }

        public String getEndFlag() {
            return endFlag;
        }

        public void setEndFlag(String pEndFlag) {
            endFlag = pEndFlag;
        }

        public String getEndLat() {
            return endLat;
        }

        public void setEndLat(String pEndLat) {
            endLat = pEndLat;
        }

        public String getEndLng() {
            return endLng;
        }

        public void setEndLng(String pEndLng) {
            endLng = pEndLng;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String pEndTime) {
            endTime = pEndTime;
        }

        public double getFuel() {
            return fuel;
        }

        public void setFuel(double pFuel) {
            fuel = pFuel;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String pImei) {
            imei = pImei;
        }

        public String getLastLat() {
            return lastLat;
        }

        public void setLastLat(String pLastLat) {
            lastLat = pLastLat;
        }

        public String getLastLng() {
            return lastLng;
        }

        public void setLastLng(String pLastLng) {
            lastLng = pLastLng;
        }

        public int getRunTimeSecond() {
            return runTimeSecond;
        }

        public void setRunTimeSecond(int pRunTimeSecond) {
            runTimeSecond = pRunTimeSecond;
        }

        public String getStartAddr() {
            return startAddr;
        }

        public void setStartAddr(String pStartAddr) {
            startAddr = pStartAddr;
        }

        public String getStartLat() {
            return startLat;
        }

        public void setStartLat(String pStartLat) {
            startLat = pStartLat;
        }

        public String getStartLng() {
            return startLng;
        }

        public void setStartLng(String pStartLng) {
            startLng = pStartLng;
        }

        public int getRapida() {
            return rapida;
        }

        public void setRapida(int pRapida) {
            rapida = pRapida;
        }

        public int getRapidd() {
            return rapidd;
        }

        public void setRapidd(int pRapidd) {
            rapidd = pRapidd;
        }

        public int getStopacc() {
            return stopacc;
        }

        public void setStopacc(int pStopacc) {
            stopacc = pStopacc;
        }

        public int getSpeeding() {
            return speeding;
        }

        public void setSpeeding(int pSpeeding) {
            speeding = pSpeeding;
        }

    }

    /**
     * Totals for a set of trips together with the list of its Segment entries; time is a long
     * here.
     */
    public class Segments implements Serializable {
        public double avgFuel;
        public double avgSpeed;
        public double distance;
        public List<Segment> segment;
        public long time;
    }

    public class Geom {
        public List<GeomPoint> point;
        public String radius;
        public String type;
    }

    public class GeomPoint {
        public double lat;
        public double lng;
    }

    public class LoginRspData {
        public String account;
        public String address;
        public String birth;
        public String clientNbr;
        public String clientPwd;
        public String creationDate;
        public String displayFlag;
        public String email;
        public String enabledFlag;
        public String headPicId;
        public String id;
        public String language;
        public String name;
        public String orgId;
        public String phone;
        public String plat;
        public String sex;
        public String status;
        public String type;
        public String updatedBy;
    }

    /**
     * Has the same paging fields as AlarmMsg, but it is static and has no toString.
     */
    public static class MsgInfo<T> {
        public int currentPage;
        public int endRow;
        public int pageSize;
        public List<T> result;
        public int startRow;
        public int totalPage;
        public int totalRecord;
        
    }

    public class MsgRes {
        public String content;
        public String enabledFlag;
        public String id;
        public String imei;
        public String isRead;
        public String status;
        public String time;
        public String type;
        public String typeName;
    }

    /**
     * status starts at -1, so a reply that omits it can be told apart from one that sends 0.
     */
    public class ResultBean implements Serializable {
        public int status = -1;
        public String url;
        public String thumbnail;
        public String createAt;
    }

    public class SetPasswordRspData {
        public String account;
        public String displayFlag;
        public String enabledFlag;
        public String id;
        public String lastLoginTime;
        public String password;
        public String phone;
        public String roleCode;
        public String status;
        public String type;
    }

    public class Track implements Serializable {
        public int direction;
        public double gpsSpeed;
        public String gpsTime;
        public double lat;
        public double lng;
    }

    /**
     * A geofence record. geom and backGeom each hold a list of lat/lng points with a radius and a
     * type string.
     */
    public class GEOBean {
        public String addres;
        public BackGeom backGeom;
        public int code;
        public String createAt;
        public String fenId;
        public Geom geom;
        public String geozId;
        public String id;
        public String mapType;
        public String remark;
        public int scale;
        public String userId;
    }
}
