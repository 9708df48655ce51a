/*
 * Shows one recorded driving segment of a car on a map and opens its playback. onCreate reads the
 * car and segment from the intent, fills the statistics views when a segment is present, then
 * creates the map and waits for onMapReady. onMapReady requests the segment's track points. The
 * success handler converts each point into the shared points list and hands off to updateTrack,
 * which draws the start marker, the line and the end marker. The right title text starts
 * PlaybackMapActivity, but only once mTracks has been filled by that request.
 */
package com.talrator.tujun2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.track_map_activity)
public class TrackMapActivity extends BaseActivity implements View.OnClickListener, OnMapLoadedCallback, OnMapReadyCallback {

    /**
     * Created in onCreate only after a car is found; the lifecycle methods forward onPause,
     * onResume and onDestroy to it.
     */
    private Map mMap;
    /**
     * Icons for the first and last track points, used by updateTrack for the start and end
     * markers.
     */
    MyBitmapDescriptor start = new MyBitmapDescriptor(R.drawable.start_bubble);
    MyBitmapDescriptor end = new MyBitmapDescriptor(R.drawable.end_bubble);
    private MyMarker mMarkerStart;
    private MyMarker mMarkerEnd;
    MyLatLng mStartLatLng;
    MyLatLng mEndLatLng;
    @ViewInject(R.id.accelerate_tv)
    private TextView mAccelerateTv;
    @ViewInject(R.id.slow_tv)
    private TextView mSlowTv;
    @ViewInject(R.id.speed_tv)
    private TextView mSpeedTv;
    @ViewInject(R.id.fire_tv)
    private TextView mFireTv;
    @ViewInject(R.id.oil_tv)
    private TextView mOilTv;
    @ViewInject(R.id.mileage_tv)
    private TextView mMileageTv;
    @ViewInject(R.id.average_fuel_tv)
    private TextView mAverageFuelTv;
    @ViewInject(R.id.average_speed_tv)
    private TextView mAverageSpeedTv;
    @ViewInject(R.id.time_consuming_tv)
    private TextView mTimeConsumingTv;

    /**
     * Built from the "car" string extra; its imei keys the track request and is passed on to
     * playback.
     */
    ATParams.Car mCar;
    ATParams.Segment mSegment;
    List<ATParams.Track> mTracks;
    /**
     * Filled by getTrack in the order the server returns the points; updateTrack treats the first
     * point as the start and the last as the end.
     */
    public List<MyLatLng> points = new ArrayList<MyLatLng>(); //坐标点
    SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set only in initView, so it is filled only when a segment was passed in.
     */
    int trackColor;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCar = ATParams.Car.getCar(getIntent().getStringExtra("car"));

        // Without a car the activity shows a toast and closes here, so no map is created and no
        // track is requested.
        if (mCar == null) {
            toast(getString(R.string.please_select_car));
            finish();
            return;
        }
        // Without a segment the statistics stay empty and onMapReady never requests a track.
        mSegment = (ATParams.Segment) getIntent().getSerializableExtra("Segment");
        if (mSegment != null) {
            initView();
        }
        mMap = new Map();
        // The track is not requested here; it waits for onMapReady so that drawing never runs
        // before the map exists.
        mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
    }

    private void initView() {
        trackColor = activity.getResources().getColor(R.color.track);
        titleBarModle.setLeftText(R.string.back);
        titleBarModle.setRightText(R.string.playback);
        titleBarModle.setLeftTextClickListener(this);
        titleBarModle.setRightTextClickListener(this);

        mAccelerateTv.setText(mSegment.rapida+"");
        mSlowTv.setText(mSegment.rapidd+"");
        mSpeedTv.setText(mSegment.speeding+"");
        mFireTv.setText(mSegment.stopacc+"");
        mOilTv.setText(getString(R.string.track_oil, mSegment.fuel));
        // distance is scaled down by 1000 before AppUtil.decimals2 formats it, so 12345 becomes
        // 12.345 before formatting.
        mMileageTv.setText(getString(R.string.track_mileage, AppUtil.decimals2(mSegment.distance / 1000.0)));
        mAverageFuelTv.setText(getString(R.string.track_average_fuel, mSegment.avgFuel));
        mAverageSpeedTv.setText(getString(R.string.track_average_speed, AppUtil.decimals2(mSegment.avgSpeed)));
        mTimeConsumingTv.setText(getString(R.string.track_time_consuming, AppUtil.secToTime(mSegment.runTimeSecond)));
    }

    private void getTrack() {
        // The request covers exactly the segment's start and end times for this car's imei.
        Request.trackByTime(this, mCar.imei, mSegment.startTime, mSegment.endTime, new ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Track>>>() {
            @Override public void onSuccess(ATParams.BaseBean<List<ATParams.Track>> bean) {
                // A code of 0 means success; any other code, and a success with no data, both show
                // the server's msg instead of drawing.
                if (bean.code == 0) {
                    if (bean.data == null || bean.data.size() <= 0) {
                        toast(bean.msg);
                    } else {
                        mTracks = bean.data;
                        for (ATParams.Track vTrack : mTracks) {
                            MyLatLng vLatLng = new MyLatLng(vTrack.lat, vTrack.lng);
                            // Each raw lat/lng is passed through gpsConversion before it is
                            // stored, and the server's order is kept.
                            points.add(vLatLng.gpsConversion(vLatLng));
                        }
                        // Reached only with at least one point, so updateTrack's points.get(0) has
                        // an element.
                        updateTrack();
                    }
                } else {
                    toast(bean.msg);
                }
            }

            @Override public void onFailure(int statusCode, String rsp, Throwable throwable) {
                toast(R.string.network_error);
            }
        });
    }

    @OnClick(R.id.tv_right)
    @Override public void onClick(View v) {
        // The left text reaches this method through the listener that initView sets.
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;
            case R.id.tv_right:
                // Playback is refused until a track has loaded; a tap made before the response
                // arrives only shows a toast.
                if (mTracks == null || mTracks.size() <= 0 || mSegment == null) {
                    toast(getString(R.string.truck_record_is_null));
                    return;
                }
                Bundle vB = putTitle(getString(R.string.truck_record_play_start));
                vB.putSerializable("Tracks", (Serializable) mTracks);
                vB.putSerializable("Segment", mSegment);
                // Only the imei string is sent as "car", not the whole car object.
                vB.putSerializable("car", mCar.imei);
                startActivity(PlaybackMapActivity.class, vB);
                break;
        }
    }

    @Override public void onPause() {
        mMap.onPause();
        super.onPause();
    }

    @Override public void onResume() {
        mMap.onResume();
        super.onResume();
    }

    @Override public void onDestroy() {
        // A screen closed in onCreate for want of a car has no map.
        if (mMap != null) {
            mMap.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 绘制轨迹线路
     */
    public void updateTrack() {
        // Any earlier start marker is removed first, so redrawing does not leave a duplicate.
        mStartLatLng = points.get(0);
        if (mMarkerStart != null) {
            mMarkerStart.remove();
        }
        MyMarkerOptions ooAStart = new MyMarkerOptions().position(mStartLatLng).icon(start);
        mMarkerStart = mMap.addMarker(ooAStart);

        // Two or more points get a line and an end marker. A single point only moves the camera to
        // it.
        if (points.size() > 1) {
            mEndLatLng = points.get(points.size() - 1);

            MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8).color(trackColor).addAll(points);
            mMap.addPolyline(ooPolyline);

            if (mMarkerEnd != null) {
                mMarkerEnd.remove();
            }
            MyMarkerOptions ooA = new MyMarkerOptions().position(mEndLatLng).icon(end);
            mMarkerEnd = mMap.addMarker(ooA);
            // Centring needs the map's projection. Without it, onMapLoaded centres the track
            // later, because mStartLatLng is already set.
            if (mMap.getProjection().mProjection != null) {
                mMap.setCenter(points);
            }
        } else {
            mMap.animateCamera(new MyCameraUpdate().newLatLng(mStartLatLng));
        }
    }

    @Override public void onMapLoaded() {
        // mStartLatLng is set only by updateTrack, so this centres only after a track has been
        // drawn.
        if (mStartLatLng != null) {
            mMap.setCenter(points);
        }
    }

    @Override public void onMapReady() {
        // The map is first centred on the app-wide position, until a track is drawn.
        mMap.location(TujunApp.latLng);
        mMap.setOnMapLoadedCallback(this);
        if (mSegment != null) {
            getTrack();
        }
    }
}
