/*
 * Shows one vehicle on a map and refreshes its position from the server every 30 seconds while the
 * screen is in the foreground. It also plans a route from the phone's location to the vehicle,
 * once. The vehicle arrives as a string extra that ATParams.Car.getCar turns into mCar. onMapReady
 * and onResume feed mHandler, whose handleMessage calls getLocation and reschedules itself.
 * getLocation copies the server fields into mCar and moves the camera when the position changes.
 * It then asks for the phone's location, either through MyLocation (which reports back to
 * onLocationResult) or through the map's own listener, depending on the build flavor.
 */
package com.talrator.tujun2.activity;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.MapUtils;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.MyMarker;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMyLocationListener;
import com.fennovel.map.listener.OnRoutePlanCallback;
import com.fennovel.tracksolid.BuildConfig;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class FindCarMapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, OnGetAddressCallback,OnLocationListener {
    private MyMarker mMarkerCar, mMarkerMobile;
    public View mMapView;
    /**
     * Last vehicle position in converted coordinates. It stays null until the first successful
     * fetch, and that null state decides both the progress dialog and the closer first zoom.
     */
    private MyLatLng mCarLatLng;
    /**
     * Phone position. Once it is set, later location callbacks are ignored, so the route is
     * planned only once per screen.
     */
    MyLatLng mMobileLatLng;
    private Map mMap;
    ATParams.Car mCar;
    MyBitmapDescriptor record_online;
    MyBitmapDescriptor record_offline;
    MyBitmapDescriptor mobile;
    int trackColor;

    List<MyLatLng> points = new ArrayList<>();

    String imei;

    /**
     * Refresh interval between location requests, in milliseconds (30 s).
     */
    int delayed = 30000;

    /**
     * Each message triggers a fetch and schedules the next one. removeMessages(0) first drops any
     * pending message, so onResume and onMapReady both firing still leave a single pending
     * refresh, not two parallel loops. Nothing is fetched or rescheduled once the screen is paused
     * or finishing, which ends the cycle.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isPause && !isFinishing()) {
                getLocation();
                removeMessages(0);
                sendEmptyMessageDelayed(0, delayed);
            }
        }
    };

    /**
     * Set in onPause and onDestroy and cleared in onResume. handleMessage checks it so that a
     * delayed message that slips through does not restart polling.
     */
    boolean isPause;
    boolean isFirst;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The map view is built inside R.id.map from
        // savedInstanceState, which onSaveInstanceState later fills through mMap.
        setContentView(R.layout.find_car_map_activity);
        super.onCreate(savedInstanceState);
        // onResume and onMapReady start polling only when mCar is non-null.
        mCar = ATParams.Car.getCar(getIntent().getStringExtra("car"));
        mMap = new Map();
        mMap.setIsSeachCar(true);
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        initView();
    }

    private void initView() {
        trackColor = activity.getResources().getColor(R.color.track);
        titleBarModle.setLeftText(R.string.back);
    }

    /**
     * Requests the vehicle's latest position for the logged-in user and the car's imei. The dialog
     * shows only before the first fix, so periodic refreshes run without one.
     */
    private void getLocation() {
        if (mCarLatLng == null) {
            showProgressDialog(getString(R.string.obtaining_location));
        }
        imei = mCar.imei;
        Request.getLocation(activity, GlobalParams.instance.user.id, imei, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Car>>() {
            @Override
            public void onSuccess(ATParams.BaseBean<ATParams.Car> bean) {
                if (!isFinishing()) {
                    closeProgressDialog();
                    // A non-zero code is a server-side error; its message is shown and the map is
                    // left unchanged.
                    if (bean.code != 0) {
                        toast(bean.msg);
                    } else {
                        mCar.acc = bean.data.acc;
                        mCar.time = bean.data.time;
                        if (bean.data.addres != null && bean.data.addres.length() > 0) {
                            mCar.addres = bean.data.addres;
                        }
                        mCar.status = bean.data.status;
                        mCar.gpsSpeed = bean.data.gpsSpeed;
                        mCar.direction = bean.data.direction;
                        MyLatLng latLng = new MyLatLng(bean.data.lat, bean.data.lng);
                        // Raw lat/lng from the server go through gpsConversion before they are
                        // stored in mCar and compared with mCarLatLng.
                        latLng = latLng.gpsConversion(latLng);
                        mCar.lat = latLng.latitude;
                        mCar.lng = latLng.longitude;
                        // Uses exact double comparison. The camera and route logic run on the
                        // first fix or when either coordinate changes, so a vehicle that has not
                        // moved causes no map update.
                        if (mCarLatLng == null || ((mCarLatLng.latitude != latLng.latitude) || (mCarLatLng.longitude != latLng.longitude))) {
                            isFirst = mCarLatLng == null;
                            mCarLatLng = latLng;
                            MyCameraUpdate mMyCameraUpdate = new MyCameraUpdate().zoomTo(4f);
                            // The first fix zooms to two levels below the map's maximum (e.g. 19
                            // when the maximum is 21). Later fixes use newLatLng, which takes only
                            // the position.
                            if (isFirst) {
                                mMyCameraUpdate = mMyCameraUpdate.newLatLngZoom(mCarLatLng, mMap.getMaxZoomLevel() - 2);
                            } else {
                                mMyCameraUpdate = mMyCameraUpdate.newLatLng(mCarLatLng);
                            }
                            mMap.moveCamera(mMyCameraUpdate);
                            // One build flavor gets the phone position from MyLocation, which
                            // calls back onLocationResult. The other flavors use the map's
                            // my-location listener below.
                            if (BuildConfig.FLAVOR.equals("tujunindustry")){
                                MyLocation mMyLocation = new MyLocation(FindCarMapActivity.this,FindCarMapActivity.this);
                                mMyLocation.onLocation();
                            }else {
                                mMap.getMyLocation(new OnMyLocationListener() {
                                    @Override
                                    public void onMyLocationChange(Location location) {
                                        // Only a callback that arrives while no phone position is
                                        // known plans a route. A null location or one at exactly
                                        // (0,0) is treated as a failed fix.
                                        if (mMobileLatLng == null) {
                                            closeProgressDialog();
                                            if (location != null && (location.getLatitude() != 0l || location.getLongitude() != 0l)) {
                                                mMobileLatLng = new MyLatLng(location.getLatitude(), location.getLongitude());
                                                showProgressDialog(getString(R.string.route_plan));
                                                // Plans a route from phone to car, with the phone
                                                // and vehicle icons as endpoint markers. The dialog
                                                // is closed whichever way planning ends.
                                                mMap.routePlan(mMobileLatLng, mCarLatLng, R.drawable.mobile, R.drawable.record_location, 1,new OnRoutePlanCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        closeProgressDialog();
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        closeProgressDialog();
                                                        toast(R.string.fail);
                                                    }
                                                });
                                            } else {
                                                toast(R.string.location_fail);
                                            }
                                        }
                                    }
                                });
                            }
                            if (bean.data.addres != null && bean.data.addres.length() != 0) {
                                mCar.addres = bean.data.addres;
                            }
                        }


                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                // A network failure closes any dialog and shows a generic error. handleMessage has
                // already scheduled the next attempt, so polling continues.
                closeProgressDialog();
                toast(R.string.send_failure_and_error_code);
            }
        });
    }

    @Override
    @OnClick({R.id.tv_left, R.id.changeMapType})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;
            case R.id.changeMapType:
                MapUtils.changeMapType(mMap, findViewById(R.id.changeMapType));
                break;
            default:
                break;
        }
    }


    @Override
    public void onPause() {
        isPause = true;
        // Removing the pending message halts polling while the screen is hidden; onResume restarts
        // it.
        mHandler.removeMessages(0);
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        isPause = false;
        mMap.onResume();
        if (mCar != null) {
            sendMessage(mHandler, 0);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        isPause = true;
        // As in onPause, this ensures no queued message can run getLocation after the map is
        // destroyed.
        mHandler.removeMessages(0);
        mMap.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mMap.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }




    /**
     * Polling is also started here because onResume may run before the map is ready. The
     * removeMessages call in mHandler keeps the two triggers from doubling the loop. mMap.location
     * is then given TujunApp.latLng.
     */
    @Override
    public void onMapReady() {
        record_online = new MyBitmapDescriptor(R.drawable.record_location);
        record_offline = new MyBitmapDescriptor(R.drawable.track_offline);
        mobile = new MyBitmapDescriptor(R.drawable.mobile);
        if (mCar != null) {
            sendMessage(mHandler, 0);
        }
        mMap.location(TujunApp.latLng);
        mMap.hideMyLocationButton();
    }



    @Override
    public void onGetAddress(String address) {

    }

    /**
     * Callback from MyLocation for the flavor that uses it. It mirrors the map-listener branch in
     * getLocation, and also calls mMap.myLocation after the route request.
     */
    @Override
    public void onLocationResult(MyLatLng latLng, String address) {
        if (mMobileLatLng == null) {
            closeProgressDialog();
            if (latLng != null && (latLng.latitude != 0l || latLng.longitude != 0l)) {
                mMobileLatLng = latLng;
                showProgressDialog(getString(R.string.route_plan));
                mMap.routePlan(mMobileLatLng, mCarLatLng, R.drawable.mobile, R.drawable.record_location, 1,new OnRoutePlanCallback() {
                    @Override
                    public void onSuccess() {
                        closeProgressDialog();
                    }

                    @Override
                    public void onFailure() {
                        closeProgressDialog();
                        toast(R.string.fail);
                    }
                });
                mMap.myLocation();
            } else {
                toast(R.string.location_fail);
            }
        }
    }
}
