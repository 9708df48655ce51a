/*
 * Drives the app's map screens under Robolectric against the base class's test server and checks
 * what a user would see on them: markers and their icons, the open info window, route and trace
 * lines, the camera and the screens started by taps. Each test starts with openHomeMap, which logs
 * in, waits until both cars have markers and notes the HTTP request count in mSent. Later helpers
 * read the map object's private fields by reflection and turn map positions into screen points to
 * tap. Time moves only when the main looper is idled, so each poll the app schedules runs only
 * when an idleFor call covers its delay. Request counts come from the HTTP client's thread pool,
 * and forgetPhone clears the static phone position after every test.
 */
package com.talrator.tujun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.fennovel.map.MyLatLng;
import com.fennovel.tracksolid.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.loopj.android.http.AsyncHttpClient;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.activity.CarDetailsActivity;
import com.talrator.tujun2.activity.CarListActivity;
import com.talrator.tujun2.activity.FindCarMapActivity;
import com.talrator.tujun2.activity.MoreActivty;
import com.talrator.tujun2.activity.RecordMapActivity;
import com.talrator.tujun2.activity.TrackHistoryActivity;
import com.talrator.tujun2.fragment.RecordMapFragment;
import com.talrator.tujun2.util.AppUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The map jobs: the home map, its info window and car list, live position and find car. The map
 * stand-in's markers, lines and open window are read from its fields, as a user would see them.
 */
public class MapJobsTest extends ServerTestCase {
    /**
     * Id of the first car, which the window test expects to show as online with power on and to be
     * drawn with the static_car icon.
     */
    private static final String STATIC = "868120000000001";
    /**
     * Id of the second car; its marker uses track_offline, and its window's trace button only
     * shows the device_offline toast.
     */
    private static final String OFFLINE = "868120000000002";
    /** The static car's last fix, at Circular Quay. */
    private static final LatLng QUAY = new LatLng(-33.8613, 151.2108);
    /**
     * The phone's position, set as TujunApp.latLng in the home-map test and as the last GPS fix in
     * the find-car test.
     */
    private static final LatLng PHONE = new LatLng(-33.87, 151.10);

    /**
     * Kept so a test can pause and resume the home screen, which the fragment test does to trigger
     * a fresh poll.
     */
    private ActivityController<MainActivity> mHome;
    /**
     * Every tap from touch and tapWindow lands on this activity's layout, and tapWindow reads
     * started screens from it, even while another screen is under test.
     */
    private MainActivity mMain;
    /** Requests sent until the home map showed its cars. */
    private long mSent;

    @After
    public void forgetPhone() {
        // TujunApp.latLng is static, so without this reset a phone position set by one test would
        // carry into the next test's camera fit.
        TujunApp.latLng = null;
    }

    @Test
    public void homeMapShowsCarsWithStatusIconsFitsCameraAndRefreshes() throws Exception {
        // Set before the home map opens so the camera fit also takes in the phone's position,
        // which assertInView checks below.
        TujunApp.latLng = new MyLatLng(PHONE.latitude, PHONE.longitude);
        GoogleMap vMap = openHomeMap();
        List<Marker> vMarkers = field(vMap, "mMarkers");
        assertEquals(2, vMarkers.size());
        assertMarker(vMap, QUAY, R.drawable.static_car);
        assertMarker(vMap, position(OFFLINE), R.drawable.track_offline);
        assertInView(vMap, QUAY);
        assertInView(vMap, position(OFFLINE));
        assertInView(vMap, PHONE);
        mMain.findViewById(R.id.changeMapType).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, vMap.getMapType());
        assertEquals(View.GONE, mMain.findViewById(R.id.trace_btn).getVisibility());

        final LatLng vOpera = new LatLng(-33.8568, 151.2153);
        mServer.report(STATIC, vOpera.latitude, vOpera.longitude, 30, 90, "2016-05-11 09:20:00");
        // After 29 seconds the poll is not yet due, so the marker must still be at its first fix;
        // one more second makes it due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(QUAY, position(STATIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The poll's answer comes back on another thread, so the test idles until the moved
        // position reaches the marker.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vOpera.equals(position(STATIC));
            }
        });
        // The report moves the existing marker rather than adding one, and its icon switches from
        // static_car to record_location.
        assertEquals(2, vMarkers.size());
        assertMarker(vMap, vOpera, R.drawable.record_location);
    }

    @Test
    public void markerTapOpensWindowWithTheCarAndItsAddress() throws Exception {
        GoogleMap vMap = openHomeMap();
        tapMarker(vMap, STATIC);
        final View vWindow = field(vMap, "mInfoWindow");
        // The address arrives after the other fields, so the test waits on it before checking the
        // rest of the window.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Alfred St, Sydney NSW 2000, Australia".equals(text(vWindow, R.id.address));
            }
        });
        assertTrue(ATParams.Car.getCar(STATIC).marker.isInfoWindowShown());
        assertEquals("NSW-123", text(vWindow, R.id.name));
        assertEquals(mMain.getString(R.string.status_online_status), text(vWindow, R.id.isOnline));
        assertEquals(mMain.getString(R.string.status_power_on), text(vWindow, R.id.acc));
        assertEquals("2016-05-11 09:12:00", text(vWindow, R.id.time));
        assertEquals("2016-05-11 09:12:00", text(vWindow, R.id.update));
        assertEquals("0" + mMain.getString(R.string.track_speed_units), text(vWindow, R.id.speed));
        // The expected label comes from the app's own AppUtil.getDirection, so the test follows
        // any change in how headings are named.
        assertEquals(AppUtil.getDirection(300), text(vWindow, R.id.direction));
    }

    @Test
    public void windowButtonsOpenTheirScreensAndClose() throws Exception {
        GoogleMap vMap = openHomeMap();
        tapMarker(vMap, OFFLINE);
        // tapWindow works from the window's layout, which only includes the address once the
        // window is shown again, so the address is waited for first.
        waitAddress(vMap);
        // Close starts no screen, so tapWindow returns null, and the marker's window must be
        // hidden afterwards.
        assertNull(tapWindow(vMap, R.id.close));
        assertFalse(ATParams.Car.getCar(OFFLINE).marker.isInfoWindowShown());
        tapMarker(vMap, OFFLINE);
        assertNull(tapWindow(vMap, R.id.trace));
        assertEquals(mMain.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());

        tapMarker(vMap, STATIC);
        waitAddress(vMap);
        // The window stays open after each button starts a screen, so the following taps need no
        // fresh marker tap.
        Intent vIntent = tapWindow(vMap, R.id.track);
        assertEquals(TrackHistoryActivity.class.getName(), vIntent.getComponent().getClassName());
        assertEquals(mMain.getString(R.string.truck_car_record_list), vIntent.getStringExtra("top_title"));
        assertEquals(STATIC, vIntent.getStringExtra("car"));
        vIntent = tapWindow(vMap, R.id.trace);
        assertEquals(RecordMapActivity.class.getName(), vIntent.getComponent().getClassName());
        assertTrue(vIntent.getBooleanExtra("isTrack", false));
        assertEquals(STATIC, vIntent.getStringExtra("car"));
        vIntent = tapWindow(vMap, R.id.more);
        assertEquals(MoreActivty.class.getName(), vIntent.getComponent().getClassName());
        assertEquals(STATIC, vIntent.getStringExtra("car"));
        vIntent = tapWindow(vMap, R.id.item);
        assertEquals(CarDetailsActivity.class.getName(), vIntent.getComponent().getClassName());
        assertEquals(mMain.getString(R.string.truck_car_detail), vIntent.getStringExtra("top_title"));
        assertEquals(STATIC, vIntent.getStringExtra("car"));
    }

    @Test
    public void carPickedFromTitleBarListIsCentredWithItsWindow() throws Exception {
        GoogleMap vMap = openHomeMap();
        mMain.findViewById(R.id.tv_right).performClick();
        ShadowActivity.IntentForResult vList = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(CarListActivity.class.getName(), vList.intent.getComponent().getClassName());
        // The car list hands back the chosen car id in the "car" extra, here with result code 100.
        shadowOf(mMain).receiveResult(vList.intent, 100, new Intent().putExtra("car", OFFLINE));
        assertEquals(17f, vMap.getCameraPosition().zoom, 0.001);
        assertEquals(position(OFFLINE), vMap.getCameraPosition().target);
        // The window opens a short time after the camera moves, so 100 ms are idled before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ATParams.Car.getCar(OFFLINE).marker.isInfoWindowShown());
        assertEquals("NSW-456", text((View) field(vMap, "mInfoWindow"), R.id.name));
        // Checked again after the window opens, to show that opening it did not pan the camera
        // sideways.
        assertEquals(position(OFFLINE).longitude, vMap.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void liveTraceMovesTheCarAndGrowsItsLineUntilCancelled() throws Exception {
        // the van's latest fix, newer than any of the sedan's
        LatLng vVan = new LatLng(-33.8436, 151.2411);
        // Reported before the home map opens, so this is already the second car's last fix when
        // the trace later switches to it.
        mServer.report(OFFLINE, vVan.latitude, vVan.longitude, 0, 0, "2016-05-11 09:30:00");
        GoogleMap vHome = openHomeMap();
        tapMarker(vHome, STATIC);
        // The trace screen is built from the intent the home window's trace button started, so its
        // car and isTrack extras are the app's own.
        RecordMapActivity vRecord = Robolectric.buildActivity(RecordMapActivity.class, tapWindow(vHome, R.id.trace))
                .setup().get();
        final GoogleMap vMap = field(vRecord.findViewById(R.id.map), "mMap");
        final List<Polyline> vLines = field(vMap, "mPolylines");
        // The trace starts with one marker at the car's last fix, drawn with start_bubble.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((List<?>) field(vMap, "mMarkers")).size() == 1;
            }
        });
        assertMarker(vMap, QUAY, R.drawable.start_bubble);
        TextView vTrace = (TextView) vRecord.findViewById(R.id.trace_btn);
        assertEquals(vRecord.getString(R.string.cancel_trace), vTrace.getText().toString());
        assertEquals(View.VISIBLE, vRecord.findViewById(R.id.hint).getVisibility());

        LatLng vOpera = new LatLng(-33.8568, 151.2153);
        LatLng vBotanic = new LatLng(-33.8642, 151.2166);
        mServer.report(STATIC, vOpera.latitude, vOpera.longitude, 20, 45, "2016-05-11 09:20:00");
        // Each report adds one point to the trace line, which waitLine waits for after letting the
        // 5 s poll fall due.
        waitLine(vLines, 2);
        mServer.report(STATIC, vBotanic.latitude, vBotanic.longitude, 25, 170, "2016-05-11 09:21:00");
        waitLine(vLines, 3);
        // Only the last polyline is checked, and its points run from the start fix through each
        // reported fix in order.
        List<LatLng> vPoints = vLines.get(vLines.size() - 1).getPoints();
        assertEquals(QUAY, vPoints.get(0));
        assertEquals(vOpera, vPoints.get(1));
        assertEquals(vBotanic, vPoints.get(2));
        Marker vCar = assertMarker(vMap, vBotanic, R.drawable.marker_car);
        // The car marker turns to the heading given in the last report, 170 degrees.
        assertEquals(170f, vCar.getRotation(), 0);
        assertTrue(((TextView) vRecord.findViewById(R.id.hint)).getText().toString().startsWith("2016-05-11 09:21:00"));

        // another car chosen from the title bar's list: its trace starts afresh
        vRecord.findViewById(R.id.tv_right).performClick();
        ShadowActivity.IntentForResult vList = shadowOf(vRecord).getNextStartedActivityForResult();
        shadowOf(vRecord).receiveResult(vList.intent, 100, new Intent().putExtra("car", OFFLINE));
        final TextView vHint = (TextView) vRecord.findViewById(R.id.hint);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vHint.getText().toString().startsWith("2016-05-11 09:30:00");
            }
        });
        // Switching cars drops the old line and leaves one marker, at the new car's start fix.
        assertTrue(vLines.isEmpty());
        assertEquals(1, ((List<?>) field(vMap, "mMarkers")).size());
        assertMarker(vMap, vVan, R.drawable.start_bubble);
        mServer.report(OFFLINE, vOpera.latitude, vOpera.longitude, 20, 45, "2016-05-11 09:31:00");
        waitLine(vLines, 2);
        vPoints = vLines.get(vLines.size() - 1).getPoints();
        assertEquals(vVan, vPoints.get(0));
        assertEquals(vOpera, vPoints.get(1));

        // Cancelling the trace relabels the button, hides the hint, removes the line and leaves
        // one marker at the car's last position with its status icon.
        vTrace.performClick();
        assertEquals(vRecord.getString(R.string.trace), vTrace.getText().toString());
        assertEquals(View.GONE, vRecord.findViewById(R.id.hint).getVisibility());
        assertTrue(vLines.isEmpty());
        assertEquals(1, ((List<?>) field(vMap, "mMarkers")).size());
        assertMarker(vMap, vOpera, R.drawable.track_offline);
    }

    @Test
    public void liveMapSwitchesTypeAndItsTitleBarOpensBackListAndTracks() throws Exception {
        openHomeMap();
        Intent vIntent = new Intent(mMain, RecordMapActivity.class).putExtra("car", STATIC);
        // Opened with only the car extra and no isTrack, so the screen shows the live position
        // rather than a trace.
        ActivityController<RecordMapActivity> vScreen = Robolectric.buildActivity(RecordMapActivity.class, vIntent).setup();
        RecordMapActivity vRecord = vScreen.get();
        GoogleMap vMap = field(vRecord.findViewById(R.id.map), "mMap");
        final List<Marker> vMarkers = field(vMap, "mMarkers");
        waitMarker(vMarkers, QUAY);
        // back from another screen it asks for the position again
        LatLng vOpera = new LatLng(-33.8568, 151.2153);
        mServer.report(STATIC, vOpera.latitude, vOpera.longitude, 20, 45, "2016-05-11 09:20:00");
        // A pause and resume makes the screen ask for the car's position again, which picks up the
        // report just sent.
        vScreen.pause().resume();
        waitMarker(vMarkers, vOpera);
        vRecord.findViewById(R.id.changeMapType).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, vMap.getMapType());
        vRecord.findViewById(R.id.changeMapType).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, vMap.getMapType());

        // the sedan's answer that comes in after the van is chosen is not taken for the van's
        vScreen.pause().resume();
        // The resume's request is sent while the looper runs; answeredMeanwhile then waits for its
        // answer with the looper stopped, so the first car's answer is still queued when the
        // second car is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        answeredMeanwhile();
        vRecord.findViewById(R.id.tv_right).performClick();
        ShadowActivity.IntentForResult vList = shadowOf(vRecord).getNextStartedActivityForResult();
        assertEquals(CarListActivity.class.getName(), vList.intent.getComponent().getClassName());
        shadowOf(vRecord).receiveResult(vList.intent, 100, new Intent().putExtra("car", OFFLINE));
        // waitMarker requires exactly one marker, at the second car's position, so the late answer
        // for the first car must not have moved or added one.
        waitMarker(vMarkers, position(OFFLINE));
        assertMarker(vMap, position(OFFLINE), R.drawable.track_offline);
        // The track button opens the history of the car now shown, not the one the screen was
        // opened with.
        vRecord.findViewById(R.id.track_btn).performClick();
        vIntent = shadowOf(vRecord).getNextStartedActivity();
        assertEquals(TrackHistoryActivity.class.getName(), vIntent.getComponent().getClassName());
        assertEquals(OFFLINE, vIntent.getStringExtra("car"));
        vRecord.findViewById(R.id.tv_left).performClick();
        assertTrue(vRecord.isFinishing());
    }

    @Test
    public void liveFragmentPollsOnceWhenShownAgainAndAgainAfterAPause() throws Exception {
        openHomeMap();
        GlobalParams.instance.setDefCar(STATIC); // as the car list's switchover does
        FragmentManager vFragments = mMain.getFmgr();
        RecordMapFragment vLive = new RecordMapFragment();
        // commitNow applies the hide and add at once, so the live fragment is showing before the
        // looper is idled.
        vFragments.beginTransaction().hide(vFragments.findFragmentById(R.id.fragmentRoot))
                .add(R.id.fragmentRoot, vLive).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        List<Marker> vMarkers = field(field(vLive.findViewById(R.id.map), "mMap"), "mMarkers");
        // Two hide-and-show cycles come before the next poll is due, and waitSent(2) below expects
        // just two requests in all since the home map showed.
        for (int i = 0; i < 2; i++) { // shown again before the next poll is due
            vFragments.beginTransaction().hide(vLive).commitNow();
            vFragments.beginTransaction().show(vLive).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitMarker(vMarkers, QUAY);
        waitSent(2);
        // Thirty seconds later exactly one more request is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitSent(3);

        LatLng vOpera = new LatLng(-33.8568, 151.2153);
        mServer.report(STATIC, vOpera.latitude, vOpera.longitude, 20, 45, "2016-05-11 09:20:00");
        // Pausing and resuming the home activity makes the live fragment poll again, which moves
        // its marker to the new report.
        mHome.pause().resume();
        waitMarker(vMarkers, vOpera);
    }

    @Test
    public void findCarRoutesFromThePhoneToTheCar() throws Exception {
        Location vFix = new Location(LocationManager.GPS_PROVIDER);
        vFix.setLatitude(PHONE.latitude);
        vFix.setLongitude(PHONE.longitude);
        LocationManager vManager = (LocationManager) TujunApp.instance.getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's LocationManager shadow hands out this fix as the last known GPS location,
        // which the find-car screen starts its route from.
        shadowOf(vManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, vFix);
        GoogleMap vHome = openHomeMap();
        tapMarker(vHome, STATIC);
        // The More screen is built from the intent the window's more button started, so it carries
        // the car id.
        MoreActivty vMore = Robolectric.buildActivity(MoreActivty.class, tapWindow(vHome, R.id.more)).setup().get();
        vMore.findViewById(R.id.find_car).performClick();
        FindCarMapActivity vFind = Robolectric.buildActivity(FindCarMapActivity.class,
                shadowOf(vMore).getNextStartedActivity()).setup().get();
        final GoogleMap vMap = field(vFind.findViewById(R.id.map), "mMap");
        final List<Polyline> vLines = field(vMap, "mPolylines");
        // The route comes back asynchronously, so the test idles until the first polyline appears.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !vLines.isEmpty();
            }
        });
        assertEquals(vFind.getString(R.string.find_car), text(vFind.findViewById(R.id.titlebar), R.id.tv_title));
        assertMarker(vMap, PHONE, R.drawable.mobile);
        assertMarker(vMap, QUAY, R.drawable.record_location);
        List<LatLng> vRoute = vLines.get(0).getPoints();
        assertEquals(PHONE, vRoute.get(0));
        assertEquals(QUAY, vRoute.get(vRoute.size() - 1));
        // Besides its two ends, the route must pass through the corner point at the car's latitude
        // and the phone's longitude.
        assertTrue(vRoute.contains(new LatLng(QUAY.latitude, PHONE.longitude)));
        assertInView(vMap, PHONE);
        assertInView(vMap, QUAY);
    }

    // ---- helpers ----

    /** Logs in as demo and shows the home map once both cars have their markers. */
    private GoogleMap openHomeMap() throws Exception {
        // Logs in as demo before the activity starts.
        login("demo", "123456");
        mHome = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mHome.get();
        // The home map is only usable once both cars have markers, which position checks without
        // failing while a car is missing.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(STATIC) != null && position(OFFLINE) != null;
            }
        });
        // Clears the screens started while loading, so later getNextStartedActivity calls see only
        // the ones the test causes.
        shadowOf(mMain).clearNextStartedActivities();
        // Baseline for waitSent, which counts only requests sent after this point.
        mSent = sent();
        return field(mMain.findViewById(R.id.map), "mMap");
    }

    private static ThreadPoolExecutor requests() {
        // The HTTP client is a static field of HttpUtils, so every screen's requests go through
        // this one thread pool.
        AsyncHttpClient vClient = ReflectionHelpers.getStaticField(com.fennovel.map.action.HttpUtils.class, "mClient");
        return (ThreadPoolExecutor) vClient.getThreadPool();
    }

    /** Requests the app has sent since the home map showed its cars. */
    private static long sent() {
        // getTaskCount includes queued, running and finished tasks, so it keeps rising with each
        // request submitted.
        return requests().getTaskCount();
    }

    /** Waits, the main looper standing still, until the answers of the requests sent wait on it. */
    private static void answeredMeanwhile() throws Exception {
        // Polls for at most 250 × 20 ms, five seconds, without idling the looper, so the callbacks
        // of finished requests stay queued on it.
        for (int i = 0; i < 250 && requests().getCompletedTaskCount() < requests().getTaskCount(); i++) {
            Thread.sleep(20);
        }
    }

    /** Idles until the app has sent pCount requests since the home map showed, and sends no more. */
    private void waitSent(final long pCount) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses at least, so the wait ends as soon as enough requests have gone out.
                return sent() - mSent >= pCount;
            }
        });
        // The 100 ms idle and the equality check below make one extra request fail the test, not
        // just a missing one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(pCount, sent() - mSent);
    }

    private static LatLng position(String pImei) {
        ATParams.Car vCar = ATParams.Car.getCar(pImei);
        // Null while the car list has not loaded the car or its marker is not yet made, which lets
        // idleUntil conditions call this early.
        if (vCar == null || vCar.marker == null) {
            return null;
        }
        MyLatLng vPosition = vCar.marker.getPosition();
        // Turned into a LatLng so equals can compare it with the test's constants.
        return new LatLng(vPosition.latitude, vPosition.longitude);
    }

    /** The map has a marker at pAt drawn with the icon pIcon (placeholders differ by colour). */
    private Marker assertMarker(GoogleMap pMap, LatLng pAt, int pIcon) throws Exception {
        View vView = field(pMap, "mView");
        // Icons are told apart by the colour of their centre pixel, read from the decoded resource
        // and from each marker's icon.
        int vColour = colour(BitmapFactory.decodeResource(vView.getResources(), pIcon));
        List<Marker> vMarkers = field(pMap, "mMarkers");
        for (Marker vMarker : vMarkers) {
            // Positions must match exactly; the first marker with both the position and the colour
            // is returned.
            if (vMarker.getPosition().equals(pAt) && colour(vMarker.getIconBitmap(vView.getResources())) == vColour) {
                return vMarker;
            }
        }
        throw new AssertionError("no marker with that icon at " + pAt);
    }

    private static int colour(Bitmap pBitmap) {
        // For a 32 × 32 bitmap this reads the pixel at (16, 16).
        return pBitmap.getPixel(pBitmap.getWidth() / 2, pBitmap.getHeight() / 2);
    }

    private void assertInView(GoogleMap pMap, LatLng pAt) throws Exception {
        View vView = field(pMap, "mView");
        Point vPoint = pMap.getProjection().toScreenLocation(pAt);
        // Bounds are inclusive, so a point on the view's right or bottom edge still counts as in
        // view.
        assertTrue(pAt + " out of view", vPoint.x >= 0 && vPoint.x <= vView.getWidth()
                && vPoint.y >= 0 && vPoint.y <= vView.getHeight());
    }

    /** Taps the middle of the car's marker icon. */
    private void tapMarker(GoogleMap pMap, String pImei) throws Exception {
        Marker vMarker = marker(pMap, position(pImei));
        // A marker outside the view could not be hit by a touch, so this fails early with a
        // clearer message.
        assertInView(pMap, vMarker.getPosition());
        Point vPoint = pMap.getProjection().toScreenLocation(vMarker.getPosition());
        // The tap goes half the icon's height above the marker's screen point, which hits the
        // icon's middle when the icon's bottom edge sits on that point.
        touch(vPoint.x, vPoint.y - vMarker.getIconBitmap(mMain.getResources()).getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Marker marker(GoogleMap pMap, LatLng pAt) throws Exception {
        List<Marker> vMarkers = field(pMap, "mMarkers");
        for (Marker vMarker : vMarkers) {
            if (vMarker.getPosition().equals(pAt)) {
                return vMarker;
            }
        }
        throw new AssertionError("no marker at " + pAt);
    }

    /** Idles until the looked-up address is in the open window (laid out with it when next shown). */
    private void waitAddress(GoogleMap pMap) throws Exception {
        final View vWindow = field(pMap, "mInfoWindow");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty address field means the lookup has not come back yet.
                return text(vWindow, R.id.address).length() > 0;
            }
        });
    }

    /** Taps the middle of a view in the open info window; the one screen it starts, or null. */
    private Intent tapWindow(GoogleMap pMap, int pId) throws Exception {
        View vWindow = field(pMap, "mInfoWindow");
        Marker vMarker = field(pMap, "mInfoWindowMarker");
        View vTarget = vWindow.findViewById(pId);
        // The centre of the target view, shifted below into window coordinates.
        int vX = vTarget.getWidth() / 2;
        int vY = vTarget.getHeight() / 2;
        // Adds each view's offset up the parent chain until the window is reached; the target must
        // lie inside the window, or the loop would run past it.
        for (View v = vTarget; v != vWindow; v = (View) v.getParent()) {
            vX += v.getLeft();
            vY += v.getTop();
        }
        Point vPoint = pMap.getProjection().toScreenLocation(vMarker.getPosition());
        // The window is drawn centred above the icon. With the marker at (200, 300), a
        // 40-pixel-high icon and a 100 × 80 window, the top is 180 and the left is 150, so a 20 ×
        // 10 view at (10, 20) is tapped at (170, 205).
        int vTop = vPoint.y - vMarker.getIconBitmap(mMain.getResources()).getHeight() - vWindow.getHeight();
        touch(vPoint.x - vWindow.getWidth() / 2 + vX, vTop + vY);
        // Idles for the tap timeout so the click registered on ACTION_UP is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
        Intent vStarted = shadowOf(mMain).getNextStartedActivity();
        // A button must start at most one screen; a second one fails here.
        assertNull(shadowOf(mMain).getNextStartedActivity());
        return vStarted;
    }

    /** A finger down and up on the home map's layout, in its own coordinates. */
    private void touch(int pX, int pY) {
        View vLayout = mMain.findViewById(R.id.map_relative_layout);
        long vNow = SystemClock.uptimeMillis();
        // Down and up share one time stamp, so the pair counts as a tap rather than a long press.
        vLayout.dispatchTouchEvent(MotionEvent.obtain(vNow, vNow, MotionEvent.ACTION_DOWN, pX, pY, 0));
        vLayout.dispatchTouchEvent(MotionEvent.obtain(vNow, vNow, MotionEvent.ACTION_UP, pX, pY, 0));
    }

    /** Idles until the live map shows just one marker, at pAt. */
    private void waitMarker(final List<Marker> pMarkers, final LatLng pAt) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one marker is required, so a stale extra marker keeps the wait going.
                return pMarkers.size() == 1 && pMarkers.get(0).getPosition().equals(pAt);
            }
        });
    }

    /** Lets the 5 s trace poll run until the line holds pPoints points. */
    private void waitLine(final List<Polyline> pLines, final int pPoints) throws Exception {
        // Advances five seconds first so the trace poll is due before the condition is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The point count must match exactly, so a poll that added no point or an extra
                // one keeps the wait going.
                return !pLines.isEmpty() && pLines.get(pLines.size() - 1).getPoints().size() == pPoints;
            }
        });
    }

    private static String text(View pParent, int pId) {
        // The view under pId must be a TextView, or the cast fails.
        return ((TextView) pParent.findViewById(pId)).getText().toString();
    }

    /** Reads a field of the map stand-in, which keeps its markers, lines and window to itself. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object pOwner, String pName) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, so the
        // field must be declared there.
        Field vField = pOwner.getClass().getDeclaredField(pName);
        // The fields are private, so access is opened before reading.
        vField.setAccessible(true);
        return (T) vField.get(pOwner);
    }
}
