/*
 * Shows one car's latest position on a map and keeps it current by polling the server through a
 * Handler that reschedules itself. Each accepted answer updates the car, moves the camera, redraws
 * the marker and hands the point to updateTrack. In trace mode the points build up into a polyline
 * with a rotating car marker, and the poll runs every 5 seconds instead of 30. onMapReady builds
 * the marker icons and sends the first poll, and the pause, resume, destroy and car-list paths
 * stop or restart that same loop through the shared fields.
 */
package com.talrator.tujun2.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.DateUtils;
import com.talrator.tujun2.util.MapUtils;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class RecordMapActivity extends BaseActivity implements
        View.OnClickListener, OnMapReadyCallback, OnGetAddressCallback {

    TextView mTraceBtn;
    ATParams.Car mCar;
    int mMarkerHeight;
    /**
     * True while handling the first fix for the current car; it chooses a zoom-in over a plain
     * pan.
     */
    boolean isFirst;
    private MyMarker mMarkerStart;
    private MyMarker mMarkerEnd;
    MyBitmapDescriptor record_offline;
    MyBitmapDescriptor record_online;
    private Map mMap;
    /**
     * Last accepted position, already passed through gpsConversion. Null means this car has no fix
     * yet, which shows the progress dialog and makes the next fix zoom in.
     */
    private MyLatLng currentPt;
    MyBitmapDescriptor start, car;
    View mWindow;
    /**
     * Track points for updateTrack. Outside trace mode this list holds only the newest point.
     */
    List<MyLatLng> points = new ArrayList<MyLatLng>();
    int trackColor;
    @ViewInject(R.id.hint)
    TextView mHintTv;
    boolean isTrace;
    String imei;
    /**
     * Poll period in milliseconds: 30000 normally and 5000 while tracing.
     */
    int delayed = 30 * 1000;
    /**
     * Set by onPause (only when not tracing) and by onDestroy so that a message being handled does
     * not schedule the next one.
     */
    boolean isPause;
    /**
     * Each message polls once and queues the next one after delayed ms, so a single queued message
     * keeps the loop alive. Callers remove message 0 before sending so that two loops never run
     * side by side.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isPause) {
                if (!isFinishing()) {
                    getLocation();
                    sendEmptyMessageDelayed(0, delayed);
                }
            }
        }

    };
    public View mMapView ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.record_map_activity);
        super.onCreate(savedInstanceState);
        isTrace = getIntent().getBooleanExtra("isTrack", false);
        mCar = ATParams.Car.getCar(getIntent().getStringExtra("car"));
        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map),savedInstanceState);
        // The map calls onMapReady once it is usable, and polling starts there.
        mMap.setOnMapReadyCallback(this);
        initView();
    }

    private void initView() {
        trackColor = activity.getResources().getColor(R.color.track);
        mTraceBtn = (TextView) findViewById(R.id.trace_btn);
        mTraceBtn.setOnClickListener(this);

        mMarkerHeight = BitmapFactory.decodeResource(getResources(), R.drawable.record_location).getHeight();
        titleBarModle.setLeftText(R.string.back);
        titleBarModle.setRightText(R.string.truck_car_list_title);
    }

    private void getLocation() {
        // The dialog is shown only before the first fix, so later polls run silently.
        if (currentPt == null)
            showProgressDialog(getString(R.string.obtaining_location));
        imei = mCar.imei;
        // An answer that comes after another car was chosen from the list is not that car's.
        final ATParams.Car vCar = mCar;
        Request.getLocation(activity, GlobalParams.instance.user.id, imei, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Car>>() {
            @Override
            public void onSuccess(ATParams.BaseBean<ATParams.Car> bean) {
                // vCar is compared by reference, so an answer for a car that was replaced in
                // onActivityResult is ignored.
                if (!isFinishing() && vCar == mCar){
                    closeProgressDialog();
                    // A code of 0 means success; any other code only shows bean.msg.
                    if (bean.code == 0) {
                        if (mCar.time != null && mCar.time.length() > 0) {
                            // Drops answers older than the time already held. For example, if the
                            // held time parses to 2000 and the answer's to 1500, it returns before
                            // touching the car or the map.
                            if (DateUtils.DateStr2Long(mCar.time) > DateUtils.DateStr2Long(bean.data.time)) {//过滤补传数据
                                log("过滤补传数据");
                                return;
                            }
                        }
                        mCar.acc = bean.data.acc;
                        mCar.time = bean.data.time;
                        // An empty address in the answer keeps the previous one.
                        if (bean.data.addres != null && bean.data.addres.length() > 0) {
                            mCar.addres = bean.data.addres;
                        }
                        mCar.status = bean.data.status;
                        mCar.gpsSpeed = bean.data.gpsSpeed;
                        mCar.direction = bean.data.direction;
                        MyLatLng vLatLng = new MyLatLng(bean.data.lat, bean.data.lng);
                        // The converted point is what gets stored and compared, so currentPt and
                        // the incoming point are both in converted coordinates.
                        vLatLng = vLatLng.gpsConversion(vLatLng);
                        mCar.lat = vLatLng.latitude;
                        mCar.lng = vLatLng.longitude;

                        // An unchanged position skips all map work. The car fields above are still
                        // updated, but the hint text is not.
                        if (currentPt == null || (!(currentPt.latitude == vLatLng.latitude && currentPt.longitude == vLatLng
                                .longitude))) {
                            isFirst = currentPt == null;
                            currentPt = vLatLng;
                            MyCameraUpdate zoom = new MyCameraUpdate().zoomTo(4);
                            // The first fix zooms to two levels below the map's maximum, for
                            // example 18 when the maximum is 20. Later fixes only pan.
                            if (isFirst) {
                                zoom = zoom
                                        .newLatLngZoom(currentPt, mMap.getMaxZoomLevel()-2);
                            } else {
                                zoom = zoom.newLatLng(currentPt);
                            }
                            mMap.moveCamera(zoom);
                            // In trace mode initOverlay does nothing, so the track and its markers
                            // stay.
                            initOverlay(currentPt);
                            // Covers the case where trace mode is already on at the first fix (the
                            // isTrack extra). The start icon is placed and the loop restarts at
                            // the 5-second period.
                            if (isTrace) {
                                if (mMarkerStart == null) {
                                    MyMarkerOptions ooA = new MyMarkerOptions()
                                            .position(currentPt).icon(start);
                                    mMarkerStart = mMap.addMarker(ooA);
                                } else {
                                    mMarkerStart.setIcon(start);
                                }
                                mTraceBtn.setText(R.string.cancel_trace);
                                delayed = 5 * 1000;
                                mHintTv.setVisibility(View.VISIBLE);
                                mHandler.removeMessages(0);
                                sendMessage(mHandler, 0);
                            }
                            updateTrack(currentPt, bean.data.direction);
                            if (bean.data.addres != null && bean.data.addres.length() != 0)
                                mCar.addres = bean.data.addres;
                        }

                    } else {
                        toast(bean.msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
            }
        });
    }

    @Override
    @OnClick({R.id.imgbtn_right, R.id.window_ll, R.id.changeMapType, R.id.tv_left, R.id.tv_right, R.id.track_btn})
    public void onClick(View view) {
        Bundle vB;
        switch (view.getId()) {
            case R.id.tv_left:
                doFinish();
                break;
            case R.id.tv_right:
                startActivity(CarListActivity.class,
                        putTitle(getString(R.string.truck_car_list_title)), 111);
                break;
            case R.id.imgbtn_right:
            case R.id.window_ll:
                vB = putTitle(getString(R.string.truck_car_detail));
                vB.putSerializable("car", mCar.imei);
                startActivity(CarDetailsActivity.class, vB);
                break;
            case R.id.changeMapType:
                MapUtils.changeMapType(mMap, findViewById(R.id.changeMapType));
                break;
            case R.id.track_btn:
                if (!mMap.isNull()) {
                    vB = putTitle(getString(R.string.truck_car_record_list));
                    vB.putSerializable("car", mCar.imei);
                    startActivity(TrackHistoryActivity.class, vB);
                }
                break;
            case R.id.trace_btn:
                // Once currentPt is set, initOverlay has created mMarkerStart, so the calls below
                // have a marker to work on.
                if (currentPt == null) {
                    toast(R.string.none_car_position);
                    return;
                }
                // Starting a trace marks the current point with the start icon. Clearing
                // mMarkerEnd makes updateTrack create a fresh car marker at the second point.
                if (!isTrace) {
                    isTrace = true;
                    mMarkerEnd = null;
                    mMarkerStart.setIcon(start);
                    mTraceBtn.setText(R.string.cancel_trace);
                    delayed = 5 * 1000;
                    mHintTv.setVisibility(View.VISIBLE);
                } else {
                    // Stopping a trace restores the status icon (0 is offline). With isTrace now
                    // false, initOverlay clears the map, which removes the polyline and car
                    // marker, and points is emptied.
                    if (mCar.status == 0) {
                        mMarkerStart.setIcon(record_offline);
                    } else {
                        mMarkerStart.setIcon(record_online);
                    }
                    mTraceBtn.setText(R.string.trace);
                    isTrace = false;
                    mMarkerEnd = null;
                    initOverlay(currentPt);
                    delayed = 30 * 1000;
                    points.clear();
                    mHintTv.setVisibility(View.GONE);
                }
                // Restarting the loop fetches at once and applies the new period without waiting
                // out the old delay.
                mHandler.removeMessages(0);
                sendMessage(mHandler, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The car list opened by tv_right answers with the chosen imei in "car". The old car's
        // track is dropped, so the poll restarted here shows that car as a first fix.
        if (requestCode == 111 && resultCode == 100) {
            mCar = ATParams.Car.getCar(data.getStringExtra("car"));
            // The marker references are nulled because clear has removed their markers from the
            // map.
            mMap.clear();
            points.clear();
            mMarkerStart = null;
            mMarkerEnd = null;
            currentPt = null;
            mHandler.removeMessages(0);
            sendMessage(mHandler, 0);
        }
    }

    /**
     * Outside trace mode it wipes the map and places one marker whose icon shows online or offline
     * status. In trace mode it leaves every overlay in place.
     */
    public void initOverlay(MyLatLng llA) {
        if (!isTrace) {
            mMap.clear();
            MyBitmapDescriptor vBitmapDescriptor;
            if (mCar.status == 0) {
                vBitmapDescriptor = record_offline;
            } else {
                vBitmapDescriptor = record_online;
            }
            MyMarkerOptions ooA = new MyMarkerOptions()
                    .position(llA).icon(
                            vBitmapDescriptor);
            // The old marker is removed before its reference is replaced.
            if (mMarkerStart != null) {
                mMarkerStart.remove();
            }
            mMarkerStart = mMap.addMarker(ooA);
        }
    }

    @Override
    public void onPause() {
        // While tracing, polling continues in the background; only the normal mode stops it.
        if (!isTrace) {
            isPause = true;
            mHandler.removeMessages(0);
        }
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        isPause = false;
        mMap.onResume();
        super.onResume();
        // The poll that onPause dropped starts again; before the map is ready onMapReady starts it.
        if (mCar != null && !mMap.isNull()) {
            mHandler.removeMessages(0);
            sendMessage(mHandler, 0);
        }
    }

    @Override
    public void onDestroy() {
        // isPause is set so that a message already being handled does not queue another one.
        isPause = true;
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

    public void updateTrack(MyLatLng pLatLng, int pAngle) {
        // Outside trace mode only the newest point is kept, so the size check below can pass only
        // while tracing.
        if (!isTrace)
            points.clear();
        points.add(pLatLng);
        // Rounds to five decimals for the hint. For example, 113.1234567 becomes 11312345.67,
        // rounds to 11312346, then becomes 113.12346.
        float vLongitude = Math.round(pLatLng.longitude * 100000) / 100000f;
        float vLatitude = Math.round(pLatLng.latitude * 100000) / 100000f;
        mHintTv.setText(getString(R.string.track_hint, mCar.time, AppUtil.getDirection(mCar.direction),
                vLongitude, vLatitude, mCar.gpsSpeed));
        if (points.size() >= 2 && isTrace) {
            // A polyline through every point collected so far is added on each update.
            MyPolylineOptions ooPolyline = new MyPolylineOptions()
                    .width(8).color(trackColor).addAll(points);
            mMap.addPolyline(ooPolyline);
            if (mMarkerEnd == null) {
                MyMarkerOptions ooAEnd = new MyMarkerOptions().position(pLatLng)
                        .icon(car);
                mMarkerEnd = mMap.addMarker(ooAEnd);
            } else {
                // Later points move the existing car marker instead of adding a new one.
                mMarkerEnd.setPosition(pLatLng);// 移動
            }
            // The marker is rotated to the reported heading, and the camera follows the car with
            // an animation.
            mMarkerEnd.setRotation(pAngle);
            MyCameraUpdate zoom = new MyCameraUpdate();
            zoom = zoom.newLatLng(pLatLng);
            mMap.animateCamera(zoom);
        }
    }

    @Override
    public void onGetAddress(String add) {

    }

    @Override
    public void onMapReady() {
        // The icons are created here because the marker code in getLocation, onClick and
        // initOverlay uses them. For that reason the first poll is sent only after they exist.
        record_online = new MyBitmapDescriptor(R.drawable.record_location);
        record_offline = new MyBitmapDescriptor(R.drawable.track_offline);
        start = new MyBitmapDescriptor(R.drawable.start_bubble);
        car = new MyBitmapDescriptor(R.drawable.marker_car);
        if (mCar != null)
            sendMessage(mHandler, 0);
        mMap.location(TujunApp.latLng);
    }
}
