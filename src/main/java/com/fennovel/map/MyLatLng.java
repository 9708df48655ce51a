package com.fennovel.map;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A point in degrees. Serializable because cars and trips carry it through intents and files; the
 * Google LatLng is not written and is rebuilt from latitude and longitude on reading.
 */
public class MyLatLng implements Serializable {
    private static final long serialVersionUID = 1L;
    // Krasovsky ellipsoid, used by the China map datum (GCJ-02)
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public double latitude;
    public double longitude;
    public String address;
    transient LatLng mLatLng;

    public MyLatLng(double pLatitude, double pLongitude) {
        this.latitude = pLatitude;
        this.longitude = pLongitude;
        this.mLatLng = new LatLng(pLatitude, pLongitude);
    }

    /**
     * Turns a raw device fix (WGS-84) into the datum of the China map tiles (GCJ-02). Points
     * outside China are returned unchanged, as a new point.
     */
    public MyLatLng gpsConversion(MyLatLng pGps) {
        double vLat = pGps.latitude;
        double vLng = pGps.longitude;
        if (vLng < 72.004 || vLng > 137.8347 || vLat < 0.8293 || vLat > 55.8271) {
            return new MyLatLng(vLat, vLng);
        }
        double vDLat = transformLat(vLng - 105.0, vLat - 35.0);
        double vDLng = transformLng(vLng - 105.0, vLat - 35.0);
        double vRadLat = vLat / 180.0 * Math.PI;
        double vMagic = 1 - EE * Math.sin(vRadLat) * Math.sin(vRadLat);
        double vSqrtMagic = Math.sqrt(vMagic);
        vDLat = (vDLat * 180.0) / ((A * (1 - EE)) / (vMagic * vSqrtMagic) * Math.PI);
        vDLng = (vDLng * 180.0) / (A / vSqrtMagic * Math.cos(vRadLat) * Math.PI);
        return new MyLatLng(vLat + vDLat, vLng + vDLng);
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    private void readObject(ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        mLatLng = new LatLng(latitude, longitude);
    }
}
