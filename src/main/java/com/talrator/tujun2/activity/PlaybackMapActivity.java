package com.talrator.tujun2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.base.BaseActivity;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Track playback: draws the "Tracks" points of a trip and steps a car marker along them, one point every
 * `delayed` ms.
 */
@ContentView(R.layout.activity_playback_map)
public class PlaybackMapActivity extends BaseActivity implements View.OnClickListener, OnMapLoadedCallback, OnMapReadyCallback {

    private Map mMap;
    MyBitmapDescriptor start, end, car;
    private MyMarker mMarkerCar;
    List<ATParams.Track> mTracks;
    public List<MyLatLng> points = new ArrayList<MyLatLng>(); //坐标点
    int trackColor;
    /** Index of the point the car moves to next. */
    int mStep;
    int delayed = 500;

    /**
     * Message 0 moves the car one point on and queues the next step until the last point.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (stepCar()) {
                sendEmptyMessageDelayed(0, delayed);
            }
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracks = (List<ATParams.Track>) getIntent().getSerializableExtra("Tracks");
        for (ATParams.Track vTrack : mTracks) {
            MyLatLng vLatLng = new MyLatLng(vTrack.lat, vTrack.lng);
            points.add(vLatLng.gpsConversion(vLatLng));
        }
        trackColor = activity.getResources().getColor(R.color.track);
        titleBarModle.setLeftText(R.string.back);
        mMap = new Map();
        mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
    }

    /**
     * Draws the line with start and end markers, puts the car on the first point and starts
     * stepping.
     */
    private void drawTrack() {
        mMap.addMarker(new MyMarkerOptions().position(points.get(0)).icon(start));
        if (points.size() > 1) {
            mMap.addPolyline(new MyPolylineOptions().width(8).color(trackColor).addAll(points));
            mMap.addMarker(new MyMarkerOptions().position(points.get(points.size() - 1)).icon(end));
            mMap.setCenter(points);
        } else {
            mMap.animateCamera(new MyCameraUpdate().newLatLng(points.get(0)));
        }
        mMarkerCar = mMap.addMarker(new MyMarkerOptions().position(points.get(0)).icon(car));
        mMarkerCar.setRotation(mTracks.get(0).direction);
        mStep = 1;
        mHandler.removeMessages(0);
        sendMessageDelayed(mHandler, 0, delayed);
    }

    /**
     * Moves the car to the next point, turned to that point's direction. Returns whether points
     * are left.
     */
    private boolean stepCar() {
        if (mStep >= points.size()) {
            return false;
        }
        mMarkerCar.setPosition(points.get(mStep));
        mMarkerCar.setRotation(mTracks.get(mStep).direction);
        mStep++;
        return mStep < points.size();
    }

    @OnClick({ R.id.tv_left })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        mHandler.removeMessages(0);
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMap.onResume();
        super.onResume();
        // Carries on where the car stopped when the screen was left.
        if (mMarkerCar != null && mStep < points.size()) {
            mHandler.removeMessages(0);
            sendMessageDelayed(mHandler, 0, delayed);
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeMessages(0);
        mMap.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        if (points.size() > 1) {
            mMap.setCenter(points);
        }
    }

    @Override
    public void onMapReady() {
        start = new MyBitmapDescriptor(R.drawable.start_bubble);
        end = new MyBitmapDescriptor(R.drawable.end_bubble);
        car = new MyBitmapDescriptor(R.drawable.marker_car);
        mMap.setOnMapLoadedCallback(this);
        drawTrack();
    }
}
