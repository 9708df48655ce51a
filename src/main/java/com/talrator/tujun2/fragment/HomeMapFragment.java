/*
 * Shows every car in GlobalParams.instance.mAllCarList as a marker on a map and reloads the list
 * from the server every 30 seconds while the fragment is visible and not paused. onActivityCreated
 * creates the map wrapper. onMapReady builds the marker icons and then calls
 * onHiddenChanged(false), which starts the polling loop in mHandler. Each successful getCarsInfo
 * call replaces the shared car list and redraws all markers. The first successful load also picks
 * mCar, fits the camera and sets push tags. Tapping a marker builds an info window whose touch
 * listeners open the trace, history, more and details screens for that car.
 */
package com.talrator.tujun2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.CarDetailsActivity;
import com.talrator.tujun2.activity.CarListActivity;
import com.talrator.tujun2.activity.MoreActivty;
import com.talrator.tujun2.activity.RecordMapActivity;
import com.talrator.tujun2.activity.TrackHistoryActivity;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.map.MapWrapperLayout;
import com.talrator.tujun2.map.OnInfoWindowElemTouchListener;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.MapUtils;
import com.talrator.tujun2.view.DragLayout;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HomeMapFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Map view returned by the map wrapper. It is shown or made invisible along with the fragment.
     */
    public View mMapView;
    private Map mMap;
    /**
     * Selected car. It stays null until the first load, which sets it to the default IMEI's car or
     * the first car. While it is null, getCarsInfo and refeMaker do the one-time camera fit and
     * push registration. onActivityResult overwrites it.
     */
    ATParams.Car mCar;
    @ViewInject(R.id.map_relative_layout)
    MapWrapperLayout mapWrapperLayout;
    /**
     * Created in onMapReady. getCarsInfo and refeMaker pick among the first three according to a
     * car's isStauts.
     */
    MyBitmapDescriptor record_online, record_offline, record_status, start, end;
    /**
     * Set while the fragment is paused, hidden or destroyed. While it is set, mHandler drops its
     * message and does not reschedule, which ends the polling loop.
     */
    boolean isPause;
    /**
     * Polling period in milliseconds: 30 * 1000 = 30000.
     */
    int delayed = 30 * 1000;
    /**
     * Pixel height of the record_location bitmap. It is used as the upward offset that places info
     * windows above the marker.
     */
    public static int mMarkerHeight;

    MainActivity mainActivity;
    DragLayout dl;
    TextView mTraceBtn;
    int trackColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // ViewUtils.inject binds the @ViewInject fields (mapWrapperLayout) and the @OnClick
        // handler against this view.
        View view = inflater.inflate(R.layout.home_map, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mainActivity and dl are only set when the host is a MainActivity. setRightText and
        // getMap read mainActivity.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
            dl = mainActivity.dl;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMap = new Map();
        mMap.setIsSeachCar(false);
        mMapView = mMap.getMap(mainActivity, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        // Adds the map view to the drag layout's ignored views, only when both exist.
        if (dl != null && mMapView != null)
            dl.addIgnoredView(mMapView);
        // Runs after the map is created, so the title bar is set before the map is ready.
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isPause follows the hidden state, so hiding the fragment also stops the polling loop at
        // its next message.
        isPause = hidden;
        if (!hidden) {
            mMapView.setVisibility(View.VISIBLE);
            setRightText();
            // An immediate what-0 message triggers a load, and that load reschedules itself.
            // Nothing is sent before the map object exists.
            if (!mMap.isNull())
                sendMessage(mHandler, 0);
        } else
            mMapView.setVisibility(View.INVISIBLE);
    }

    private void setRightText() {
        mainActivity.mTitleBar.setTitleText(getResources().getString(R.string.indexpage));
        mainActivity.mTitleBar.setRightText(R.string.truck_car_list_title);
        mainActivity.mTitleBar.setRightTextClickListener(this);
    }

    private void initView() {
        trackColor = activity.getResources().getColor(R.color.track);
        mTraceBtn = (TextView) findViewById(R.id.trace_btn);
        mTraceBtn.setOnClickListener(this);
        // The bitmap is decoded only to measure its height for mMarkerHeight.
        Bitmap vb = BitmapFactory.decodeResource(getResources(), R.drawable.record_location);
        mMarkerHeight = vb.getHeight();
        setRightText();
    }

    /**
     * Polling loop. Each what-0 message loads the cars, removes any other queued what-0 message
     * and posts one more after delayed. For example, shown at t=0 it loads at 0 s, 30 s, 60 s and
     * so on, until isPause is set or the fragment is detached.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (!isPause && !isDetached()) {
                getCarsInfo();
                // Removing pending messages first keeps a single loop running when onResume and
                // onHiddenChanged both enqueue one.
                removeMessages(0);
                sendEmptyMessageDelayed(0, delayed);
            }
        }
    };

    private void getCarsInfo() {
        // No request is made when no user is logged in.
        if (GlobalParams.instance.user != null) {
            Request.getCarsInfo(activity, GlobalParams.instance.user.id, "",
                    new ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Car>>>() {
                        @Override
                        public void onSuccess(ATParams.BaseBean<List<ATParams.Car>> bean) {
                            // A code of 0 means success. Any other code shows bean.msg as a toast.
                            if (bean.code == 0) {
                                // Before the list is replaced, each new car takes the non-empty
                                // address held by the car that Car.getCar returns for the same
                                // IMEI. This keeps resolved addresses across polls. This lookup
                                // must stay before the assignment below.
                                if (GlobalParams.instance.mAllCarList.size() > 0)
                                    for (ATParams.Car vCar : bean.data) {
                                        ATParams.Car vOldCar = ATParams.Car.getCar(vCar.imei);
                                        if (vOldCar != null)
                                            if (vOldCar.addres != null && vOldCar.addres.length() > 0)
                                                vCar.addres = vOldCar.addres;
                                    }
                                GlobalParams.instance.mAllCarList = bean.data;
                                if (GlobalParams.instance.mAllCarList != null && GlobalParams.instance.mAllCarList.size() > 0) {
                                    // Clearing first removes the previous poll's markers so they
                                    // are not drawn twice.
                                    mMap.clear();

                                    for (ATParams.Car vCar : GlobalParams.instance.mAllCarList)
                                        if (vCar.latitude.length() != 0 && vCar.longitude.length() != 0) {
                                            MyLatLng vLatLng = new MyLatLng(vCar.latitudeAsDouble(), vCar.longitudeAsDouble());
                                            // The converted position is stored on the car. The
                                            // info window, camera moves and bounds all use it.
                                            vLatLng = vLatLng.gpsConversion(vLatLng);

                                            vCar.LatLng = vLatLng;

                                            MyBitmapDescriptor vBitmapDescriptor;
                                            // Status 0 uses the offline icon, status 1 the static
                                            // icon, and any other value the online icon.
                                            if (vCar.isStauts == 0)
                                                vBitmapDescriptor = record_offline;
                                            else if (vCar.isStauts == 1)
                                                vBitmapDescriptor = record_status;
                                            else
                                                vBitmapDescriptor = record_online;

                                            MyMarkerOptions vMarkerOptions = new MyMarkerOptions().position(vLatLng).icon(vBitmapDescriptor);

                                            vCar.marker = mMap.addMarker(vMarkerOptions);
                                            // The title holds the IMEI so the marker click
                                            // listener can find the car.
                                            vCar.marker.setTitle(vCar.imei);
                                        }

                                    // Runs only on the first successful load, or after mCar has
                                    // been reset. Later polls only redraw markers.
                                    if (mCar == null) {
                                        mCar = ATParams.Car.getCar(GlobalParams.instance.getDefCarIMEI());
                                        if (mCar == null)
                                            mCar = GlobalParams.instance.mAllCarList.get(0);
                                        List<MyLatLng> points = new ArrayList<>();
                                        for (ATParams.Car vCar : GlobalParams.instance.mAllCarList) {
                                            MyLatLng vMyLatLng = vCar.LatLng;
                                            if (vMyLatLng != null)
                                                points.add(vMyLatLng);
                                        }

                                        // The phone position is added so the bounds cover it too.
                                        // For example, two positioned cars give three points. The
                                        // list has at least this entry.
                                        points.add(TujunApp.latLng);

                                        if (points.size() > 0)
                                            MapUtils.setLatLngBounds(points, mMap);

                                        // Push tags are set only from this first-load branch.
                                        setJPushParams();
                                    }
                                }
                            } else
                                toast(bean.msg);
                        }

                        @Override
                        public void onFailure(int statusCode, String rsp, Throwable throwable) {
                        }
                    });
        }
    }

    private void setJPushParams() {
        Set<String> tagSet = new LinkedHashSet<String>();
        if (GlobalParams.instance.mAllCarList != null && !GlobalParams.instance.mAllCarList.isEmpty()) {
            // When the map type is "google" (any case), each car's IMEI becomes a tag, and the
            // LinkedHashSet drops repeated IMEIs. Otherwise the single tag is the user id.
            if (mMap.getType().equalsIgnoreCase("google")) {
                int size = GlobalParams.instance.mAllCarList.size();
                for (int i = 0; i < size; i++) {
                    String imei = GlobalParams.instance.mAllCarList.get(i).imei;
                    tagSet.add(imei);
                }
            } else
                tagSet.add(GlobalParams.instance.user.id);

            // Push is resumed before the tags are set. mainActivity receives the setTags callback.
            JPushInterface.resumePush(TujunApp.instance);
            JPushInterface.setTags(TujunApp.instance, tagSet, mainActivity);
        } else {
            LogUtil.log("car list is null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used when CarListActivity is started from onClick. Result 100
        // carries the chosen IMEI in the "car" extra.
        if (requestCode == 111 && resultCode == 100) {
            String imei = data.getStringExtra("car");
            mCar = ATParams.Car.getCar(imei);
            // A toast is shown when the IMEI is unknown or the car has no marker, because there is
            // no position to move to.
            if (imei == null || mCar == null || mCar.marker == null) {
                toast(R.string.none_car_position);
                return;
            }
            MyCameraUpdate zoom = new MyCameraUpdate();
            // Zoom is two levels below the maximum. For example, a maximum of 20 gives 18.
            zoom = zoom.newLatLngZoom(mCar.LatLng, mMap.getMaxZoomLevel() - 2.0F);
            mMap.moveCamera(zoom);
            // The info window is shown 100 ms after the camera move is issued, through a new
            // Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWindowInfo(mCar);
                }
            }, 100);
        }
    }

    @OnClick({R.id.trace_btn, R.id.changeMapType, R.id.tv_right, R.id.tv_left})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changeMapType:
                // The map type is switched only once the underlying map exists.
                if(mMap.getMainMap() != null)
                    MapUtils.changeMapType(mMap, findViewById(R.id.changeMapType));
                break;
            case R.id.tv_left:
                doFinish();
                break;
            case R.id.tv_right:
                // Starts the car list for a result under request code 111, which onActivityResult
                // handles.
                startActivity(CarListActivity.class, putTitle(getString(R.string.truck_car_list_title)), 111);
                break;
        }
    }

    @Override
    public void onPause() {
        this.isPause = true;
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        isPause = false;
        // After a resume, the first network load comes 30 s later. refeMaker redraws from the
        // cached list right away.
        sendMessageDelayed(mHandler, 0, 30 * 1000);
        mMap.onResume();
        if (!mMap.isNull())
            refeMaker();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        this.isPause = true;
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

    @Override
    public void onMapReady() {
        // The icons exist only from here on. Markers drawn in getCarsInfo and refeMaker depend on
        // them.
        record_online = new MyBitmapDescriptor(R.drawable.record_location);
        record_offline = new MyBitmapDescriptor(R.drawable.track_offline);
        record_status = new MyBitmapDescriptor(R.drawable.static_car);
        start = new MyBitmapDescriptor(R.drawable.start_bubble);
        end = new MyBitmapDescriptor(R.drawable.car_trace);

        // Shows the map, resets the title bar and starts the first immediate load.
        onHiddenChanged(false);

        // Centres on the stored app location, then turns on the my-location layer.
        mMap.location(TujunApp.latLng);
        mMap.myLocation();

        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker pMarker) {
                // The marker is matched to a car by IMEI title. Markers titled "phone" are
                // skipped. The listener returns false in every case.
                for (ATParams.Car vCar : GlobalParams.instance.mAllCarList) {
                    if (pMarker.getTitle().equals("phone") || !vCar.imei.equals(pMarker.getTitle()))
                        continue;

                    showWindowInfo(vCar);

                    break;
                }
                return false;
            }
        });
        mMap.hideMyLocationButton();
    }

    private void showWindowInfo(ATParams.Car pCar) {

        View vWindowView = getWindowInfoView(pCar);

        // Places the window at the car's position, raised by the marker height.
        mMap.showWindowInfo(pCar.LatLng, vWindowView, -mMarkerHeight);

        pCar.marker.showInfoWindow();

        // Moves the map so that both the window and the marker fit in view.
        MapUtils.moveMapWindowCenter(mMap, pCar.LatLng, vWindowView, mMarkerHeight);
    }

    public View getWindowInfoView(final ATParams.Car vCar) {
        // A new window view is built on every call and filled from the car's current fields.
        View vWindowView = getLayout(R.layout.car_record_window);

        // The wrapper is given the map and marker offset again on every call, before the listeners
        // are attached.
        this.mapWrapperLayout.init(mMap, mMarkerHeight);

        TextView vCarName = (TextView) vWindowView.findViewById(R.id.name);
        TextView vACC = (TextView) vWindowView.findViewById(R.id.acc);
        TextView vTime = (TextView) vWindowView.findViewById(com.fennovel.map.R.id.time);
        TextView vUpdate_Time = (TextView) vWindowView.findViewById(R.id.update);
        final TextView vAddress = (TextView) vWindowView.findViewById(R.id.address);
        TextView vIsOnline = (TextView) vWindowView.findViewById(R.id.isOnline);
        TextView vTrace = (TextView) vWindowView.findViewById(R.id.trace);
        TextView vSpeed = (TextView) vWindowView.findViewById(R.id.speed);
        TextView vDirection = (TextView) vWindowView.findViewById(R.id.direction);

        // Each OnInfoWindowElemTouchListener watches one child of the window and calls
        // onClickConfirmed with the marker given by setMarker. For the trace button, offline cars
        // (status 0) get a toast instead of the trace screen.
        OnInfoWindowElemTouchListener mTraceButtonListener = new OnInfoWindowElemTouchListener(vTrace, null, null) {
            @Override
            protected void onClickConfirmed(View v, MyMarker marker) {
                if (vCar.isStauts == 0)
                    toast(R.string.device_offline);
                else {
                    Intent vIntent = new Intent(getActivity(), RecordMapActivity.class);
                    vIntent.putExtra("top_title", getString(R.string.trace));
                    vIntent.putExtra("isTrack", true);
                    vIntent.putExtra("car", vCar.imei);
                    startActivity(vIntent);

                    hideInfoWindow(marker);
                }
            }

        };
        mTraceButtonListener.setMarker(vCar.marker);
        vTrace.setOnTouchListener(mTraceButtonListener);

        TextView vTrack = (TextView) vWindowView.findViewById(R.id.track);

        // Opens the track history for this IMEI under the record-list title.
        OnInfoWindowElemTouchListener mTrackButtonListener = new OnInfoWindowElemTouchListener(vTrack, null, null) {
            @Override
            protected void onClickConfirmed(View v, MyMarker marker) {
                Bundle vB = new Bundle();
                vB.putString("top_title", getString(R.string.truck_car_record_list));
                vB.putString("car", vCar.imei);
                Intent intent = new Intent(getActivity(), TrackHistoryActivity.class);
                if (vB != null) {
                    intent.putExtras(vB);
                }
                startActivity(intent);

                hideInfoWindow(marker);
            }


        };
        mTrackButtonListener.setMarker(vCar.marker);
        vTrack.setOnTouchListener(mTrackButtonListener);

        TextView vMore = (TextView) vWindowView.findViewById(R.id.more);

        // Opens the more screen with the IMEI as "car".
        OnInfoWindowElemTouchListener mMoreButtonListener = new OnInfoWindowElemTouchListener(vMore, null, null) {
            @Override
            protected void onClickConfirmed(View v, MyMarker marker) {
                Bundle vB = new Bundle();
                vB.putString("car", vCar.imei);
                startActivity(MoreActivty.class, vB);

                hideInfoWindow(marker);
            }

        };
        mMoreButtonListener.setMarker(vCar.marker);
        vMore.setOnTouchListener(mMoreButtonListener);


        ImageButton vClose = (ImageButton) vWindowView.findViewById(R.id.close);

        // Closes the window both on the marker and on the map wrapper.
        OnInfoWindowElemTouchListener mCloseButtonListener = new OnInfoWindowElemTouchListener(vClose, null, null) {
            @Override
            protected void onClickConfirmed(View v, MyMarker marker) {
                marker.hideInfoWindow();
                mMap.hideInfoWindow();
            }

        };
        mCloseButtonListener.setMarker(vCar.marker);
        vClose.setOnTouchListener(mCloseButtonListener);

        View vItem = vWindowView.findViewById(R.id.item);

        // Opens car details under the detail title.
        OnInfoWindowElemTouchListener mItemButtonListener = new OnInfoWindowElemTouchListener(vItem, null, null) {
            @Override
            protected void onClickConfirmed(View v, MyMarker marker) {
                Bundle vB = putTitle(getString(R.string.truck_car_detail));
                vB.putSerializable("car", vCar.imei);
                startActivity(CarDetailsActivity.class, vB);

                hideInfoWindow(marker);
            }

        };
        mItemButtonListener.setMarker(vCar.marker);
        vItem.setOnTouchListener(mItemButtonListener);

        ImageButton vImageButton = (ImageButton) vWindowView.findViewById(R.id.ib_togo);
        // ib_togo shares the item listener, so both views open the details screen.
        vImageButton.setOnTouchListener(mItemButtonListener);

        if (vCar != null) {
            if (vCar.vechleNumber != null && vCar.vechleNumber.length() != 0)
                vCarName.setText(vCar.vechleNumber);
            else {
                vCarName.setText(vCar.imei);
            }

            // Expired cars first get the expiration label. The switch below replaces the text for
            // statuses 0, 1 and 2. For example, an expired car with status 2 ends up showing the
            // movement label, so the expiration label remains only for other status values.
            if (vCar.expirationStr)
                vIsOnline.setText(vCar.isStauts == 0 ? getString(R.string.status_offline) : getString(R.string.status_online));
            else {
                vIsOnline.setText(getString(R.string.status_expiration));
            }

            switch (vCar.isStauts) {
                case 0:
                    vIsOnline.setText(R.string.status_offline);
                    vIsOnline.setTextColor(getResources().getColor(R.color.custom_font_light_gray));
                    vIsOnline.setBackgroundResource(R.drawable.border_off);
                    break;
                case 1:
                    vIsOnline.setText(R.string.status_online_status);
                    vIsOnline.setTextColor(getResources().getColor(R.color.custom_red));
                    vIsOnline.setBackgroundResource(R.drawable.border_status);
                    break;

                case 2:
                    vIsOnline.setText(R.string.status_online_movement);
                    vIsOnline.setTextColor(getResources().getColor(R.color.text_1));
                    vIsOnline.setBackgroundResource(R.drawable.border);
                    break;
            }

            // ACC value 0 shows power off. Any other value shows power on.
            vACC.setText(vCar.ACC == 0 ? getString(R.string.status_power_off) : getString(R.string.status_power_on));
            vTime.setText(vCar.gpsTime);
            vAddress.setText(vCar.addres);
            vUpdate_Time.setText(vCar.lastTime);

            // Speed is truncated: 42.9 becomes 42. Offline cars show "0km/h" whatever their
            // recorded speed.
            int speed = (int) vCar.gpsSpeed;
            if (vCar.isStauts == 0)
                vSpeed.setText("0km/h");
            else
                vSpeed.setText("" + speed + getText(R.string.track_speed_units));

            // The cached address is shown first. The asynchronous lookup then replaces it and
            // stores the result on the car, and getCarsInfo carries that value into later polls.
            if (vCar.LatLng != null)
                Map.getAddress(getActivity(), vCar.LatLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String pAddress) {
                        vCar.addres = pAddress;
                        vAddress.setText(vCar.addres);
                        log(pAddress);
                    }
                });

            vDirection.setText(AppUtil.getDirection(vCar.direction));
        }

        // Registers the marker and its window with the wrapper so touches inside the window reach
        // the listeners above.
        mapWrapperLayout.setMarkerWithInfoWindow(vCar.marker, vWindowView);

        return vWindowView;
    }

    private void hideInfoWindow(MyMarker marker) {

    }


    /**
     * Repeats the marker redraw and first-load steps of getCarsInfo from the cached list, without
     * a network request. It runs from onResume once the map exists.
     */
    private void refeMaker() {
        if (GlobalParams.instance.mAllCarList != null && GlobalParams.instance.mAllCarList.size() > 0) {
            mMap.clear();

            for (ATParams.Car vCar : GlobalParams.instance.mAllCarList)
                if (vCar.latitude.length() != 0 && vCar.longitude.length() != 0) {
                    MyLatLng vLatLng = new MyLatLng(vCar.latitudeAsDouble(), vCar.longitudeAsDouble());
                    vLatLng = vLatLng.gpsConversion(vLatLng);

                    vCar.LatLng = vLatLng;

                    MyBitmapDescriptor vBitmapDescriptor;
                    if (vCar.isStauts == 0)
                        vBitmapDescriptor = record_offline;
                    else if (vCar.isStauts == 1)
                        vBitmapDescriptor = record_status;
                    else
                        vBitmapDescriptor = record_online;

                    MyMarkerOptions vMarkerOptions = new MyMarkerOptions().position(vLatLng).icon(vBitmapDescriptor);

                    vCar.marker = mMap.addMarker(vMarkerOptions);
                    vCar.marker.setTitle(vCar.imei);
                }

            if (mCar == null) {
                mCar = ATParams.Car.getCar(GlobalParams.instance.getDefCarIMEI());
                if (mCar == null)
                    mCar = GlobalParams.instance.mAllCarList.get(0);
                List<MyLatLng> points = new ArrayList<>();
                for (ATParams.Car vCar : GlobalParams.instance.mAllCarList) {
                    MyLatLng vMyLatLng = vCar.LatLng;
                    if (vMyLatLng != null)
                        points.add(vMyLatLng);
                }

                points.add(TujunApp.latLng);

                if (points.size() > 0)
                    MapUtils.setLatLngBounds(points, mMap);

                setJPushParams();
            }
        }
    }
}
