/*
 * Lets the user place a circular alert fence for one car on a map and save it to the server. The
 * fence is drawn by a FenceView at a fixed screen point, so moving the camera moves the fence
 * center (currentPt), while the SeekBar holds the radius in meters as an offset from MIN. After
 * the map is ready, the car's position and any stored fence are fetched, and either can center the
 * fence. Each radius change redraws the fence and then steps the zoom until the circle fits the
 * screen. Place search and the car/fence toggle also recenter the fence, and "complete" sends the
 * center and radius.
 */
package com.talrator.tujun2.activity;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.CheckForm;
import com.talrator.tujun2.util.MapUtils;
import com.talrator.tujun2.view.FenceView;
import com.talrator.tujun2.view.LongClickButton;
import com.talrator.tujun2.view.PullDownListView;
import com.fennovel.map.LocationResult;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraPosition;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.listener.OnCameraChangeListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnSearchResultListener;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 地图设置围栏类
 */
@ContentView(R.layout.fence_alert_map_activity)
public class SetFenceAlertMapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, OnMapLoadedCallback, OnSearchResultListener, BaseListAdapter.IBaseListAdapter<LocationResult> {
    /**
     * Holds the fence state shared by every drawing path: screen center cx/cy (both 0 until the
     * first draw), radius in pixels, and radiusText in meters.
     */
    @ViewInject(R.id.fence_view)
    private FenceView mFenceView;
    /**
     * Only source of the radius: progress 0..MAX-MIN stands for MIN..MAX meters, read and written
     * through getFenceRadius and setFenceRadius.
     */
    private SeekBar mFenceSizeBar;
    /**
     * Marker icon, created in onMapReady.
     */
    MyBitmapDescriptor bd;

    /**
     * Car marker from the latest fix; null until the first location reply, which getLocation uses
     * to tell the first fix from later ones.
     */
    private MyMarker mMarkerStart;
    private MyLatLng currentGpsPt; // 当前点GPS坐标
    private MyLatLng currentPt; // 当前点坐标
    private MyLatLng currentLocationPt; // 当前定位的坐标
    private LongClickButton mPlusBtn;
    private LongClickButton mMinusBtn;
    private BaseListAdapter<LocationResult> mAdapter;
    private final int MIN = 100; // 地理围栏范围最小值
    private final int MAX = 5000; // 地理围栏范围最大值

    @ViewInject(R.id.list)
    private PullDownListView mListView;
    /**
     * Fence read from the server; set by getGeoZoneInfo and cleared after a save.
     */
    ATParams.Geom mGeom;
    /**
     * Created with the activity, so the search callback posted to it runs on the main thread.
     */
    Handler mHandler = new Handler();
    private ATParams.Car mCar; // 当前选择的车
    @ViewInject(R.id.search_ll)
    private View mSearchLL;
    @ViewInject(R.id.search_et)
    private EditText mSearchEt;
    private Map mMap;
    Animation animationIn;
    Animation animationOut;
    @ViewInject(R.id.search_result)
    private ViewGroup mSearchResult;
    @ViewInject(R.id.search_title)
    private TextView mSearchTitle;

    /**
     * Car/fence toggle button, kept so a successful save can reset its icon.
     */
    View mChange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The car arrives as a string extra, which getCar turns into an object.
        mCar = ATParams.Car.getCar(getIntent().getStringExtra("car"));
        mMap = new Map();
        mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        initView();
        // initView has already run. The map ready callback checks mCar again, so no request is
        // sent for a closing screen.
        if (mCar == null) {
            toast(getString(R.string.please_select_car));
            finish();
        }
    }

    private void initView() {
        animationIn = AnimationUtils.loadAnimation(this, R.anim.in);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.out);
        // Only the closing animation hides the result panel, and it does so when the animation
        // ends, so the slide-out stays visible.
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSearchResult.setVisibility(View.GONE);
            }
        });

        titleBarModle.setLeftText(R.string.back);
        titleBarModle.setRightText(R.string.complete);
        titleBarModle.setLeftTextClickListener(this);
        titleBarModle.setRightTextClickListener(this);

        mPlusBtn = (LongClickButton) findViewById(R.id.plus);
        mMinusBtn = (LongClickButton) findViewById(R.id.minus);
        // Holding a button repeats the same 10 m step as a tap, clamped to MIN..MAX, e.g. 4995 +
        // 10 gives 5000.
        mPlusBtn.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {

            @Override
            public void repeatAction() {
                int progress = getFenceRadius() + 10;
                if (progress > MAX) {
                    progress = MAX;
                }
                setFenceRadius(progress);
            }

        });
        mMinusBtn.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {

            @Override
            public void repeatAction() {
                int progress = getFenceRadius() - 10;
                if (progress < MIN) {
                    progress = MIN;
                }
                setFenceRadius(progress);
            }
        });
        mPlusBtn.setOnClickListener(this);
        mMinusBtn.setOnClickListener(this);

        mFenceSizeBar = (SeekBar) findViewById(R.id.fend_sb);
        // With MIN 100 and MAX 5000 the bar runs 0..4900, so progress 250 means 350 m.
        mFenceSizeBar.setMax(MAX - MIN);
        mFenceSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Drawing needs a projection and a center. Without them the new radius is only
                // stored in the bar and is drawn later by onMapLoaded or a camera change.
                if (!mMap.isNull() && mMap.getProjection().mProjection != null && currentPt != null) {
                    zoom(updateFence(currentPt, progress + MIN));
                }
            }
        });

        // Any editor action starts a search when the field is not empty and is always consumed.
        // Results come back in onSearchResult.
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!CheckForm.getInstance().isEmpty(mSearchEt)) {
                    showProgressDialog(getString(R.string.searching));
                    mMap.searchLocation(getContext(), getText(mSearchEt), SetFenceAlertMapActivity.this);
                }
                return true;
            }
        });
    }

    /**
     * 调整地理围栏比例
     * 
     * @param vRadius 围栏在屏幕上的半径(像素)
     */
    private void zoom(float vRadius) {
        // Keeps the circle between a quarter and an eighth of the screen width. With a width of
        // 1080 that is 135..270 px: at 300 px the map zooms out one level and the check runs again
        // 100 ms later, until the radius falls in the band.
        if (vRadius > TujunApp.screenWidth / 4) {
            MyCameraUpdate zoom = new MyCameraUpdate();
            mMap.moveCamera(zoom.zoomOut());
            sendMessageDelayed(mZoomHandler, 0, 100);
        } else if (vRadius < TujunApp.screenWidth / 8) {
            MyCameraUpdate zoom = new MyCameraUpdate();
            mMap.moveCamera(zoom.zoomIn());
            sendMessageDelayed(mZoomHandler, 0, 100);
        }
    }

    /**
     * Re-measures the stored meter radius at currentPt under the new zoom and feeds it back to
     * zoom, which is how the zoom steps repeat. The drawn circle is refreshed by the camera change
     * listener.
     */
    private Handler mZoomHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            zoom(metersToEquatorPixels(mMap, currentPt, mFenceView.radiusText));
        }
    };

    /**
     * 设置围栏
     */
    public void setWeilan() {
        // Needs mGeom to be set, and does nothing when the fence has no points. The first point
        // becomes the center and is used as given, with no gpsConversion, unlike the car fix.
        if (mGeom.point != null && mGeom.point.size() > 0) {
            if (currentLocationPt != null) {
                // The car marker is redrawn only when a fix has already arrived.
                initOverlay(currentLocationPt);
            }
            ATParams.GeomPoint vGeomPoint = mGeom.point.get(0);
            currentGpsPt = new MyLatLng(vGeomPoint.lat, vGeomPoint.lng);
            currentPt = currentGpsPt;
            MyCameraUpdate u = new MyCameraUpdate();
            u.newLatLng(currentPt);
            mMap.moveCamera(u);
            try {
                // The stored radius is applied 500 ms after the camera move is issued. The message
                // is dropped in onPause and onDestroy.
                sendMessageDelayed(mSetFenceHandler, 0, 500);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                setFenceRadius(MIN);
            }
        }
    }

    /**
     * The radius text is parsed as a double and cut to an int, e.g. "350.7" becomes 350. No radius
     * is set when hasStoredRadius is false.
     */
    private Handler mSetFenceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (hasStoredRadius()) {
                setFenceRadius((int) Double.parseDouble(mGeom.radius));
            }
        }
    };

    /**
     * Whether a stored fence gives a radius: it may arrive as null, the text "null", or empty.
     */
    private boolean hasStoredRadius() {
        return mGeom != null && null != mGeom.radius && !mGeom.radius.equals("null") && mGeom.radius.length() > 0;
    }

    /**
     * 获取围栏信息
     */
    private void getGeoZoneInfo() {
        // On a success reply with a fence, the fence is loaded and centered. Whenever no center
        // exists after the reply, the car's location is requested so the fence can fall back to
        // the car. A failed request only closes the dialog.
        showProgressDialog(getString(R.string.operation_loading));
        Request.getGeoZoneInfo(this, GlobalParams.instance.user.id, mCar.imei,
                new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.GEOBean>>() {
                    @Override
                    public void onSuccess(ATParams.BaseBean<ATParams.GEOBean> bean) {
                        closeProgressDialog();
                        if (bean.code == 0) {
                            if (bean.data != null && bean.data.geom != null) {
                                mGeom = bean.data.geom;
                                setWeilan();
                            }
                        } else {
                            // A server error clears the center, so the check below always asks for
                            // the car's location.
                            currentPt = null;
                            toast(bean.msg);
                        }
                        if (currentPt == null) {
                            getLocation();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String rsp, Throwable throwable) {
                        closeProgressDialog();
                    }
                });
    }

    /**
     * 获取定位
     */
    private void getLocation() {
        // The first fix runs without a dialog. Only later, user-driven fixes show one.
        if (mMarkerStart != null) {
            showProgressDialog(getString(R.string.obtaining_location));
        }
        Request.getLocation(this, GlobalParams.instance.user.id, mCar.imei, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Car>>() {
            @Override
            public void onSuccess(ATParams.BaseBean<ATParams.Car> bean) {
                closeProgressDialog();
                if (bean.code != 0) {
                    toast(bean.msg);
                } else {
                    currentGpsPt = new MyLatLng(bean.data.lat, bean.data.lng);
                    // Server coordinates are GPS; gpsConversion turns them into map coordinates
                    // for the marker and the fence.
                    currentLocationPt = currentGpsPt.gpsConversion(currentGpsPt);
                    // On the first fix the position is only remembered and used for the marker, so
                    // a stored fence keeps its center. On later fixes the fence and camera move to
                    // the car, and the radius is reset to the stored value or to MIN.
                    if (mMarkerStart != null) {
                        currentPt = currentLocationPt;
                        MyCameraUpdate u = new MyCameraUpdate();
                        u.newLatLng(currentPt);
                        mMap.moveCamera(u);
                        if (hasStoredRadius()) {
                            setFenceRadius((int) Double.parseDouble(mGeom.radius));
                        } else {
                            setFenceRadius(MIN);
                        }
                    }
                    // Runs on every successful fix, replacing the previous marker.
                    initOverlay(currentLocationPt);
                }

            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
            }
        });
    }

    /**
     * 保存设置区围栏
     */
    private void saveGeoZone() {
        // The saved center is currentPt, which camera moves, search picks and loaded fences all
        // update.
        if (currentPt == null) {
            toast(getString(R.string.none_latlng));
        } else {
            currentGpsPt = currentPt;
            // The range checks repeat the MIN..MAX limits that the bar and buttons already keep.
            if (getFenceRadius() < MIN) {
                toast(getString(R.string.check_fence_large_range, MIN));
            } else if (getFenceRadius() > MAX) {
                toast(getString(R.string.check_fence_small_range, MAX));
            } else {
                showProgressDialog("");
                // The radius is sent as whole meters and the center as "(lat,lng)" text. For
                // example, 250 m at 22.5, 113.9 gives "250" and "(22.5,113.9)".
                Request.saveGeoZone(this, GlobalParams.instance.user.id, mCar.imei, mMap.getType(),
                        getFenceRadius() + "", "(" + currentGpsPt.latitude + "," + currentGpsPt.longitude + ")", "geozone",
                        new ObjectHttpResponseHandler<ATParams.BaseBean>() {
                            @Override
                            public void onSuccess(ATParams.BaseBean bean) {
                                closeProgressDialog();
                                if (bean.code == 0) {
                                    // After a save the stored copy is cleared and the toggle is
                                    // reset before the screen finishes.
                                    mGeom = null;
                                    isChange = false;
                                    if (mChange != null) {
                                        mChange.setBackgroundResource(R.drawable.location_car);
                                    }
                                    toast(getString(R.string.save_successful));
                                    doFinish();
                                } else {
                                    toast(bean.msg);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                                closeProgressDialog();
                            }
                        });
            }
        }
    }

    /**
     * Toggle state: false means the next tap on the change button shows the car; true means it
     * shows the fence.
     */
    boolean isChange;

    /**
     * The annotation binds the listed views. The title texts and the plus/minus buttons reach this
     * method through the listeners set in initView.
     */
    @OnClick({ R.id.location_search, R.id.change, R.id.changeMapType, R.id.search_ll, R.id.search_btn, R.id.search_result })
    @Override
    public void onClick(View view) {
        int progress;
        switch (view.getId()) {
        case R.id.tv_left:
            doFinish();
            break;
        case R.id.tv_right:
            saveGeoZone();
            break;
        // A tap changes the radius by 10 m, clamped to MIN..MAX, e.g. 105 − 10 gives 100.
        case R.id.minus:
            progress = getFenceRadius() - 10;
            if (progress < MIN) {
                progress = MIN;
            }
            setFenceRadius(progress);
            break;
        case R.id.plus:
            progress = getFenceRadius() + 10;
            if (progress > MAX) {
                progress = MAX;
            }
            setFenceRadius(progress); // 设置进度条的大小
            break;
        case R.id.location_search:
            mSearchLL.setVisibility(View.VISIBLE);
            mSearchEt.requestFocus();
            mSearchEt.setText("");
            AppUtil.toggleSoftIMM(this, mSearchEt);
            break;
        case R.id.search_btn:
            if (!CheckForm.getInstance().isEmpty(mSearchEt)) {
                showProgressDialog(getString(R.string.searching));
                mMap.searchLocation(this, getText(mSearchEt), this);
            }
            break;
        case R.id.search_ll:
            mSearchLL.setVisibility(View.GONE);
            AppUtil.closeIMM(this, mSearchEt);
            break;
        case R.id.search_result:
            closeDailog();
            break;
        case R.id.change:
            // 切换定位 设置围栏
            mChange = view;
            setFenceRadius(getFenceRadius());
            // First tap (false): fetch the car fix and show the fence icon. Next tap (true):
            // restore the stored fence, loading it from the server if it has been cleared, and
            // show the car icon. The flag flips after each tap.
            if (!isChange) {
                getLocation();
                mChange.setBackgroundResource(R.drawable.location_weilan);
            } else {
                if (mGeom == null) {
                    getGeoZoneInfo();
                } else {
                    setWeilan();
                }
                mChange.setBackgroundResource(R.drawable.location_car);
            }
            isChange = !isChange;
            break;
        case R.id.changeMapType:
            if (mMap.getMainMap() != null) {
                MapUtils.changeMapType(mMap, findViewById(R.id.changeMapType));
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the search bar or the result panel is showing, Back closes both and does not reach
        // the default handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK && (mSearchLL.getVisibility() == View.VISIBLE || mSearchResult.getVisibility() == View.VISIBLE)) {
            mSearchLL.setVisibility(View.GONE);
            closeDailog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 添加位置标记
     * 
     * @param llA
     */
    public void initOverlay(MyLatLng llA) {
        // bd is created in onMapReady, so markers must not be added before the map is ready. The
        // marker of an earlier fix is replaced.
        MyMarkerOptions ooA = new MyMarkerOptions().position(llA).icon(bd);
        if (mMarkerStart != null) {
            mMarkerStart.remove();
        }
        mMarkerStart = mMap.addMarker(ooA);

    }

    @Override
    public void onPause() {
        mMap.onPause();
        // Pending zoom and radius steps are dropped so they cannot run against a paused map.
        mZoomHandler.removeMessages(0);
        mSetFenceHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    public void onResume() {
        mMap.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pending messages are removed before the map is destroyed, so no handler touches it
        // afterwards.
        mZoomHandler.removeMessages(0);
        mSetFenceHandler.removeMessages(0);
        mMap.onDestroy();
        super.onDestroy();
    }

    /**
     * 以地图上一点为圆心点算法：
     * 
     * @param map
     * @param base 圆心点
     * @param meters 米
     * @return 点为圆心，meters距离在此地图上占得宽度
     */
    private int metersToEquatorPixels(Map map, MyLatLng base, float meters) {
        // Measures how many meters half a degree of longitude spans at this latitude, and uses
        // that to turn meters into a longitude offset. Both points are then projected and the
        // horizontal pixel gap is returned.
        Location baseLoc = new Location("");
        baseLoc.setLatitude(base.latitude);
        baseLoc.setLongitude(base.longitude);

        Location dest = new Location("");
        dest.setLatitude(base.latitude);
        dest.setLongitude(base.longitude + 0.5);

        // Near the equator 0.5° is about 55,660 m, so 1000 m gives about 0.009°. At latitude 60
        // the span is about half as long, so the same meters need about twice the degrees.
        double degPerMeter = 0.5 / baseLoc.distanceTo(dest);
        double lonDistance = (meters) * degPerMeter;

        MyProjection proj = map.getProjection();
        Point basePt = proj.toScreenLocation(base);
        Point destPt = proj.toScreenLocation(new MyLatLng(base.latitude, base.longitude + lonDistance));
        // Only the x gap is used, because the offset point lies due east of the center.
        return Math.abs(destPt.x - basePt.x);
    }

    /**
     * Redraws the fence and returns its radius in pixels. When the fence is already placed with
     * the same meters and pixels, nothing is redrawn and that radius is returned.
     */
    private float updateFence(MyLatLng pLatLng, int radius) {
        // The pixel radius is measured at currentPt, not at the argument, and every caller passes
        // currentPt.
        int pixels = metersToEquatorPixels(mMap, currentPt, radius);
        // cx > 0 means the fence has been placed. A redraw is skipped only when both meters and
        // pixels are unchanged.
        if (0 < mFenceView.cx && mFenceView.radiusText == radius && mFenceView.radius == pixels) {
            return pixels;
        }
        MyProjection proj = mMap.getProjection();
        Point vPoint = proj.toScreenLocation(mMap.getTarget());
        // The first draw fixes the fence center at the screen position of the camera target. Later
        // draws keep that point, because camera moves change the target, not the circle's place on
        // screen.
        if (0 == mFenceView.cx && 0 == mFenceView.cy) {
            mFenceView.cx = vPoint.x;
            mFenceView.cy = vPoint.y;
            mFenceView.setXY();
        }
        mFenceView.radiusText = radius;
        mFenceView.radius = pixels;
        mFenceView.postInvalidate();
        return mFenceView.radius;
    }

    /**
     * SeekBar clamps the progress to 0..MAX-MIN, so values outside MIN..MAX end at the nearest
     * limit. If the value equals the current one, no change callback runs and nothing is redrawn.
     */
    private void setFenceRadius(int value) {
        mFenceSizeBar.setProgress(value - this.MIN);
    }

    private int getFenceRadius() {
        return mFenceSizeBar.getProgress() + this.MIN;
    }

    /**
     * The location and stored-fence requests are both sent here and answered asynchronously.
     * Either reply may arrive first; the stored fence sets currentPt, the first fix does not.
     */
    @Override
    public void onMapReady() {
        // The marker icon must exist before any fix can add a marker, so it is created before
        // either request is sent.
        bd = new MyBitmapDescriptor(R.drawable.record_location);
        mMap.location(TujunApp.latLng);
        mMap.setOnMapLoadedCallback(this);
        // Camera moves recenter the fence only after its first draw, which sets cx. The fence then
        // follows the map target.
        mMap.setOnCameraChangeListener(new OnCameraChangeListener() {
            @Override
            public void onCameraChange(MyCameraPosition pMyCameraPosition) {
                if (0 != mFenceView.cx) {
                    currentPt = mMap.getTarget();
                    if (mMap.getProjection().mProjection != null && currentPt != null) {
                        updateFence(currentPt, getFenceRadius());
                    }
                }
            }
        });
        // Without a car the screen is closing (see onCreate) and asks for nothing.
        if (mCar != null) {
            getLocation();
            getGeoZoneInfo();
        }
        mMap.hideMapControls();
    }

    @Override
    public void onMapLoaded() {
        // First draw and zoom fit when a center is already known when the map finishes loading.
        if (mMap.getProjection().mProjection != null && currentPt != null) {
            zoom(updateFence(currentPt, getFenceRadius()));
        }

    }

    @Override
    public void onSearchResult(final List<LocationResult> pLocations) {
        // Search results may arrive off the main thread, so all UI work is posted to mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
                if (pLocations == null || pLocations.size() == 0) {
                    toast(R.string.search_empty);
                } else {
                    mSearchTitle.setText(getString(R.string.search_title, getText(mSearchEt), pLocations.size()));
                    mSearchLL.setVisibility(View.GONE);
                    AppUtil.closeIMM(SetFenceAlertMapActivity.this, mSearchEt);
                    // The adapter and its click listener are created on the first non-empty result
                    // and reused for later searches.
                    if (mAdapter == null) {
                        mAdapter = new BaseListAdapter<LocationResult>(activity, SetFenceAlertMapActivity.this, 100000,
                                R.layout.search_results_item, R.layout.list_loading);
                        mListView.setAdapter(mAdapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                LocationResult vLocation = (LocationResult) parent.getItemAtPosition(position);
                                // Picking a place centers the fence on it as given, without
                                // gpsConversion, and resets the radius to the stored value or MIN.
                                currentGpsPt = vLocation.latLng;
                                currentPt = vLocation.latLng;
                                MyCameraUpdate u = new MyCameraUpdate();
                                u.newLatLng(currentPt);
                                mMap.moveCamera(u);
                                if (hasStoredRadius()) {
                                    setFenceRadius((int) Double.parseDouble(mGeom.radius));
                                } else {
                                    setFenceRadius(MIN);
                                }
                                closeDailog();
                            }
                        });
                    }
                    // Errors while filling the list are printed and the panel may stay hidden.
                    try {
                        mAdapter.setInitData(pLocations);
                        mAdapter.notifyDataSetChanged();
                        showDailog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showDailog() {
        mSearchResult.setVisibility(View.VISIBLE);
        // Only the first child is animated; the container itself is shown at once.
        mSearchResult.getChildAt(0).startAnimation(animationIn);
    }

    private void closeDailog() {
        // Hiding the container is left to the end listener of animationOut.
        mSearchResult.getChildAt(0).startAnimation(animationOut);
    }

    @Override
    public void nextPage(int start, int size) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, LocationResult value) {
        // The holder is stored in the row's tag, so the three lookups run once per row view and
        // reused rows are only rebound.
        ViewHolder vViewHolder = (ViewHolder) convertView.getTag();
        if (vViewHolder == null) {
            vViewHolder = new ViewHolder();
            vViewHolder.keywords = (TextView) convertView.findViewById(R.id.keywords);
            vViewHolder.address = (TextView) convertView.findViewById(R.id.address);
            vViewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(vViewHolder);
        }
        vViewHolder.keywords.setText(value.keywords);
        vViewHolder.address.setText(value.address);
        vViewHolder.distance.setText(value.distance);
        return convertView;
    }

    /**
     * Caches the three text views of one search result row.
     */
    class ViewHolder {
        public TextView address;
        public TextView keywords;
        public TextView distance;
    }
}
