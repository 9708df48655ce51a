/*
 * Reads the device's cached last known position from the best enabled provider, chosen for low
 * accuracy and no cost, and stores it in a static field that every instance shares. It then asks
 * Map to resolve that point to an address. When the address callback runs, it sets the address on
 * the point and passes both to the optional listener. No fresh fix is requested, so nothing
 * happens when no cached position exists.
 */
package com.fennovel.map;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;

/**
 * Description: 我的当前位置的工具类
 */
public class MyLocation {
    /**
     * Static, so it holds the latest fix from whichever instance ran last. It is assigned before
     * the address lookup, so a reader can see it before its address is set.
     */
    public static MyLatLng latlng ;
    Context mContext;
    /**
     * Left null by the one-argument constructor; a fix is then still stored in latlng, but nobody
     * is told.
     */
    OnLocationListener mOnLocationListener;

    public MyLocation(Context context, OnLocationListener listener) {
        this.mOnLocationListener = listener;
        this.mContext = context;
    }

    public MyLocation(Context context) {
        this.mContext = context;
    }

    /**
     * Returns without changing latlng or calling the listener when no enabled provider fits the
     * criteria or the provider has no cached location.
     */
    public void onLocation() {
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

        //Criteria中可以指定更详细的条件
        Criteria criteria = new Criteria();
        criteria.setCostAllowed(false);//指定是否允许付费
        criteria.setAccuracy(Criteria.ACCURACY_LOW);//使用最低精度，不要求很精确，要求速度很快
        // With enabledOnly set to true, this yields null when no enabled provider matches, which
        // the next check handles.
        String locationProvider =  locationManager.getBestProvider(criteria,true);
        Location location;
        if(locationProvider!=null){
            location = locationManager.getLastKnownLocation(locationProvider);
            if(location!=null) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                // Declared final so the anonymous address callback below can capture this exact
                // fix.
                final MyLatLng latLng = new MyLatLng(lat, lng);
                latlng = latLng;
                new Map();
                Map.getAddress(mContext, latLng, new OnGetAddressCallback() {

                    @Override
                    public void onGetAddress(String address) {
                        // The address is set on this fix, which the shared static field holds
                        // unless a newer fix replaced it, before the listener is told.
                        latLng.address = address;
                        // Needed because the one-argument constructor leaves the listener unset.
                        if(mOnLocationListener != null) {
                            mOnLocationListener.onLocationResult(latLng, address);
                        }
                    }
                });
            }
        }
    }
}
