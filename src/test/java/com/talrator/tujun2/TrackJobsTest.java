/*
 * Drives the track-history, trip, playback, day-picker and fence screens against the ApiServer
 * started by ServerTestCase. Each test logs in through the login screen, then builds MainActivity
 * so that the global car list is filled before a screen is opened with a car IMEI in its "car"
 * extra. Answers arrive over HTTP threads, so most checks wait in idleUntil instead of asserting
 * at once. Fence tests advance the looper clock through settle so that radius and zoom animations
 * finish. Calendar.getInstance() is stubbed only inside try blocks, and map state is read through
 * getMapAsync and the reflected mMarkers and mPolylines fields.
 */
package com.talrator.tujun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennovel.tracksolid.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.activity.PlaybackMapActivity;
import com.talrator.tujun2.activity.SetFenceAlertMapActivity;
import com.talrator.tujun2.activity.TrackHistoryActivity;
import com.talrator.tujun2.activity.TrackMapActivity;
import com.talrator.tujun2.activity.TrackTimeSelectorActivity;
import com.talrator.tujun2.util.HttpUtils;
import com.talrator.tujun2.view.FenceView;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

/** Track history, a trip with its playback, and the fence, through the real screens. */
public class TrackJobsTest extends ServerTestCase {
    /**
     * SEDAN is used with the "demo" login, which owns two cars, and UTE with the "0412000002"
     * login, which owns one, as the loadCars counts show.
     */
    static final String SEDAN = "868120000000001";
    static final String UTE = "868120000000004";

    @Test
    public void historyPagesTripsWithGeocodedAddresses() throws Exception {
        login("0412000002", "654321");
        loadCars(1);
        TrackHistoryActivity vHistory = open(TrackHistoryActivity.class, UTE);
        final ListView vList = (ListView) vHistory.findViewById(R.id.list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The addresses are geocoded after the row appears, so the wait covers both labels
                // and not just the row.
                return vList.getChildCount() > 0 && text(vList.getChildAt(0), R.id.start_address).length() > 0
                        && text(vList.getChildAt(0), R.id.end_address).length() > 0;
            }
        });
        View vRow = vList.getChildAt(0);
        assertEquals("Start 2016-05-11 07:00", text(vRow, R.id.start_text_time));
        assertEquals("Mascot NSW 2020, Australia", text(vRow, R.id.start_address));
        assertEquals("King St, Newtown NSW 2042, Australia", text(vRow, R.id.end_address));
        // Rows 0 to 9 hold the first page, and index 10 is the loading row, whose item is null.
        assertEquals(null, vList.getAdapter().getItem(10)); // the loading row ends the first page
        // Only server.host changes and HttpUtils.API_HOST keeps its address, so the trip query for
        // page two still succeeds while the address lookups fail.
        System.setProperty("server.host", "http://127.0.0.1:1"); // the next page's address lookups fail
        // Ten scrolls of one list height each bring the loading row into view, which asks for the
        // next page.
        for (int i = 0; i < 10; i++) {
            vList.scrollListBy(vList.getHeight());
        }
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vList.getAdapter().getItem(10) != null
                        && ((ATParams.Segment) vList.getAdapter().getItem(10)).endLatLng.address != null;
            }
        });
        assertEquals("2016-05-01 07:00:00", ((ATParams.Segment) vList.getAdapter().getItem(10)).startTime);
        assertEquals("Nothing found", ((ATParams.Segment) vList.getAdapter().getItem(10)).endLatLng.address);
        // 11 is the ten trips of page one plus one trip from page two, with the loading row gone.
        assertEquals(11, vList.getAdapter().getCount());
    }

    @Test
    public void dayChosenOnTheWheelsListsItsTripsWithTotals() throws Exception {
        login("demo", "123456");
        loadCars(2);
        final TrackHistoryActivity vHistory = open(TrackHistoryActivity.class, SEDAN);
        final ListView vList = (ListView) vHistory.findViewById(R.id.list);
        idleUntil(rows(vList, 3));
        // a query while the network is down shows no trips, and the next one shows its trips
        String vApi = HttpUtils.API_HOST;
        // Port 1 on localhost refuses connections, so this query fails; the real host is put back
        // before the next query.
        HttpUtils.API_HOST = "http://127.0.0.1:1/api";
        vHistory.findViewById(R.id.tv_right).performClick();
        vHistory.findViewById(R.id.finish).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vHistory.findViewById(R.id.none_msg).getVisibility() == View.VISIBLE;
            }
        });
        HttpUtils.API_HOST = vApi;
        // The static mock is active only while the wheels open and the month changes; once the
        // block closes, Calendar.getInstance() is real again.
        try (MockedStatic<Calendar> vClock = today31May2024()) {
            vHistory.findViewById(R.id.tv_right).performClick();
            ((WheelView) vHistory.findViewById(R.id.month)).setCurrentItem(1);
        }
        // With today stubbed as 31 May 2024, moving the month to February (index 1) must bring the
        // date wheel down to 29, since 2024 is a leap year.
        assertEquals("29", text(((WheelView) vHistory.findViewById(R.id.date)).getChildAt(2), R.id.min_text));
        ((WheelView) vHistory.findViewById(R.id.year)).setCurrentItem(2016 - 2010);
        ((WheelView) vHistory.findViewById(R.id.month)).setCurrentItem(4);
        ((WheelView) vHistory.findViewById(R.id.date)).setCurrentItem(9);
        // The wheels above select year index 2016 - 2010 = 6, month index 4 (May, counted from 0)
        // and date index 9 (the 10th), which matches the first row's start of 2016-05-10.
        vHistory.findViewById(R.id.finish).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vHistory.findViewById(R.id.ll_track_history_header).getVisibility() == View.VISIBLE;
            }
        });
        idleUntil(rows(vList, 2));
        assertTrue(vList.isShown());
        assertEquals("NSW-123", text(vHistory, R.id.car_no));
        assertEquals("29.68 km", text(vHistory, R.id.distance));
        // 29.68 km over the 45 minutes shown below is 29.68 / 0.75 = 39.57 km/h, which is
        // displayed as 39.6.
        assertEquals("39.6 km/h", text(vHistory, R.id.speed));
        assertEquals("0.0 L/100km", text(vHistory, R.id.oil_use));
        assertEquals("0h 45m 0s", text(vHistory, R.id.spend));
        assertEquals("Start 2016-05-10 08:00", text(vList.getChildAt(0), R.id.start_text_time));
    }

    @Test
    public void ownDayPickerStartsOnTodayAndEndsFebruaryOnItsLastDay() throws Exception {
        // No login happens here, because the picker only reads the clock and starts the next
        // screen.
        TrackTimeSelectorActivity vPicker = open(TrackTimeSelectorActivity.class, SEDAN);
        try (MockedStatic<Calendar> vClock = today31May2024()) {
            vPicker.findViewById(R.id.define_container).performClick();
            vPicker.findViewById(R.id.finish).performClick();
            // Confirming without changing anything sets the label to the stubbed today, 2024/5/31.
            assertEquals("2024/5/31", text(vPicker, R.id.define_label));
            vPicker.findViewById(R.id.define_container).performClick();
            ((WheelView) vPicker.findViewById(R.id.month)).setCurrentItem(1);
        }
        assertEquals("29", text(((WheelView) vPicker.findViewById(R.id.date)).getChildAt(2), R.id.min_text));
        vPicker.findViewById(R.id.finish).performClick();
        vPicker.findViewById(R.id.tv_right).performClick();
        // The chosen day is passed on in the "day" extra as year-month-day with padded digits.
        assertEquals("2024-02-29", shadowOf(vPicker).getNextStartedActivity().getStringExtra("day"));
    }

    @Test
    public void tripShowsItsSummaryAndLineAndOpensPlayback() throws Exception {
        login("demo", "123456");
        loadCars(2);
        TrackHistoryActivity vHistory = open(TrackHistoryActivity.class, SEDAN);
        final ListView vList = (ListView) vHistory.findViewById(R.id.list);
        idleUntil(rows(vList, 3));
        vList.performItemClick(vList.getChildAt(0), 0, 0);
        // Robolectric records started activities instead of running them, so each next screen is
        // built by hand from the recorded intent.
        Intent vToTrip = shadowOf(vHistory).getNextStartedActivity();
        assertEquals(TrackMapActivity.class.getName(), vToTrip.getComponent().getClassName());
        final TrackMapActivity vTrip = Robolectric.buildActivity(TrackMapActivity.class, vToTrip).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vTrip.points.size() == 4;
            }
        });
        assertEquals("Distance: 6.96 km", text(vTrip, R.id.mileage_tv));
        // 34.78 km/h over 12 minutes (0.2 h) corresponds to about 6.956 km, which the distance
        // label shows rounded to 6.96.
        assertEquals("Avg speed: 34.78 km/h", text(vTrip, R.id.average_speed_tv));
        assertEquals("Time: 00:12:00", text(vTrip, R.id.time_consuming_tv));
        // mPolylines is read by reflection from the map; the first line must pass through all four
        // trip points.
        List<Polyline> vLines = ReflectionHelpers.getField(map(vTrip), "mPolylines");
        assertEquals(4, vLines.get(0).getPoints().size());
        vTrip.findViewById(R.id.tv_right).performClick();
        Intent vToPlayback = shadowOf(vTrip).getNextStartedActivity();
        assertEquals(PlaybackMapActivity.class.getName(), vToPlayback.getComponent().getClassName());
        PlaybackMapActivity vPlayback = Robolectric.buildActivity(PlaybackMapActivity.class, vToPlayback).setup().get();
        // The playback screen gets the same four points through the intent, with no wait, so they
        // are present right after setup.
        assertEquals(4, vPlayback.points.size());
    }

    @Test
    public void fenceLoadsAndItsRadiusFollowsBarAndButtons() throws Exception {
        login("demo", "123456");
        loadCars(2);
        SetFenceAlertMapActivity vFence = open(SetFenceAlertMapActivity.class, SEDAN);
        FenceView vCircle = (FenceView) vFence.findViewById(R.id.fence_view);
        // 500 m is the stored fence's radius.
        settle(vCircle, 500);
        GoogleMap vMap = map(vFence);
        assertAt(vMap.getCameraPosition().target, -33.8731, 151.2065); // the stored fence
        List<Marker> vMarkers = ReflectionHelpers.getField(vMap, "mMarkers");
        assertAt(vMarkers.get(0).getPosition(), -33.8613, 151.2108); // the car
        assertEquals(14f, vMap.getCameraPosition().zoom, 0);
        SeekBar vBar = (SeekBar) vFence.findViewById(R.id.fend_sb);
        // On the bar, the radius is the progress plus 100, so a progress of 900 gives 1000 m; 800
        // gives 900 and 700 gives 800 in the other tests.
        vBar.setProgress(900);
        settle(vCircle, 1000);
        assertEquals(13f, vMap.getCameraPosition().zoom, 0); // zoomed out to keep the circle in view
        vFence.findViewById(R.id.plus).performClick();
        // Each plus click adds 10 m and each minus click takes 10 away: 1000 becomes 1010, then
        // 990 after two minus clicks.
        settle(vCircle, 1010);
        vFence.findViewById(R.id.minus).performClick();
        vFence.findViewById(R.id.minus).performClick();
        settle(vCircle, 990);
        View vPlus = vFence.findViewById(R.id.plus);
        // The button is held pressed through the long click and released after 350 ms of looper
        // time; the radius goes from 990 to 1030, which is four steps of 10.
        vPlus.setPressed(true);
        vPlus.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        vPlus.setPressed(false);
        settle(vCircle, 1030);
        vBar.setProgress(0);
        vFence.findViewById(R.id.minus).performClick();
        // A progress of 0 gives 100 m, and minus does not take it below 100.
        settle(vCircle, 100);
        vBar.setProgress(10000);
        vFence.findViewById(R.id.plus).performClick();
        // A progress of 10000 followed by plus stops at 5000 m, the top of the range.
        settle(vCircle, 5000);
    }

    @Test
    public void fenceToggleSwitchesToTheCarAndSearchMovesToAPlace() throws Exception {
        login("demo", "123456");
        loadCars(2);
        final SetFenceAlertMapActivity vFence = open(SetFenceAlertMapActivity.class, SEDAN);
        settle((FenceView) vFence.findViewById(R.id.fence_view), 500);
        final GoogleMap vMap = map(vFence);
        View vChange = vFence.findViewById(R.id.change);
        vChange.performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the camera to reach the car's latitude of -33.8613; the sum is near
                // zero only there.
                return Math.abs(vMap.getCameraPosition().target.latitude + 33.8613) < 1e-4;
            }
        });
        assertAt(vMap.getCameraPosition().target, -33.8613, 151.2108);
        // After the switch, the button shows the drawable for going back to the fence.
        assertEquals(R.drawable.location_weilan, shadowOf(vChange.getBackground()).getCreatedFromResId());
        vChange.performClick();
        // The switch back is checked at once, without a wait.
        assertAt(vMap.getCameraPosition().target, -33.8731, 151.2065);
        assertEquals(R.drawable.location_car, shadowOf(vChange.getBackground()).getCreatedFromResId());

        vFence.findViewById(R.id.location_search).performClick();
        ((EditText) vFence.findViewById(R.id.search_et)).setText("Bondi");
        vFence.findViewById(R.id.search_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vFence.findViewById(R.id.search_result).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Bondi: 1 results", text(vFence, R.id.search_title));
        final ListView vList = (ListView) vFence.findViewById(R.id.list);
        idleUntil(rows(vList, 2)); // the pull-down header and one place
        assertEquals("Bondi Beach", text(vList.getChildAt(1), R.id.keywords));
        // Position 1 is chosen because the pull-down header takes position 0.
        vList.performItemClick(vList.getChildAt(1), 1, 1);
        assertAt(vMap.getCameraPosition().target, -33.8908, 151.2743);
    }

    @Test
    public void fenceStoredWithoutRadiusTakesTheLeastAtTheCarAndAtAFoundPlace() throws Exception {
        login("0412000002", "654321");
        loadCars(1);
        final SetFenceAlertMapActivity vFence = open(SetFenceAlertMapActivity.class, UTE);
        FenceView vCircle = (FenceView) vFence.findViewById(R.id.fence_view);
        SeekBar vBar = (SeekBar) vFence.findViewById(R.id.fend_sb);
        final GoogleMap vMap = map(vFence);
        // A fence stored with no radius must still load its centre.
        idleUntil(near(vMap, -33.8981)); // the stored fence, with no radius
        vBar.setProgress(800);
        settle(vCircle, 900);
        vFence.findViewById(R.id.change).performClick();
        idleUntil(near(vMap, -33.9399)); // the car
        // Switching to the car resets the radius to 100 m, the least value, even though it was
        // 900.
        settle(vCircle, 100);
        vBar.setProgress(800);
        vFence.findViewById(R.id.location_search).performClick();
        ((EditText) vFence.findViewById(R.id.search_et)).setText("Bondi");
        vFence.findViewById(R.id.search_btn).performClick();
        ListView vList = (ListView) vFence.findViewById(R.id.list);
        idleUntil(rows(vList, 2));
        vList.performItemClick(vList.getChildAt(1), 1, 1);
        assertAt(vMap.getCameraPosition().target, -33.8908, 151.2743);
        // Picking a found place resets the radius to 100 again, discarding the bar's 800.
        settle(vCircle, 100);
    }

    @Test
    public void fenceAndTripWithoutACarCloseWithAHint() throws Exception {
        login("demo", "123456");
        // A null IMEI goes into the "car" extra.
        SetFenceAlertMapActivity vFence = open(SetFenceAlertMapActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vFence.isFinishing());
        assertEquals(vFence.getString(R.string.please_select_car), ShadowToast.getTextOfLatestToast());
        // TrackMapActivity is built with no intent extras; it must be finishing right after
        // create, and destroy then ends its lifecycle.
        ActivityController<TrackMapActivity> vTrip = Robolectric.buildActivity(TrackMapActivity.class).create();
        assertTrue(vTrip.get().isFinishing());
        vTrip.destroy();
    }

    @Test
    public void pannedFenceIsSavedAndLoadsBack() throws Exception {
        login("demo", "123456");
        loadCars(2);
        SetFenceAlertMapActivity vFence = open(SetFenceAlertMapActivity.class, SEDAN);
        FenceView vCircle = (FenceView) vFence.findViewById(R.id.fence_view);
        settle(vCircle, 500);
        GoogleMap vMap = map(vFence);
        View vMapView = vFence.findViewById(R.id.map);
        int vCx = vCircle.cx;
        // A drag of 100 px to the left moves the map's centre east, so the longitude must grow.
        drag(vMapView, -100);
        LatLng vCentre = vMap.getCameraPosition().target;
        assertTrue(vCentre.longitude > 151.2065);
        // The circle keeps its screen x while the map moves under it.
        assertEquals(vCx, vCircle.cx);
        ((SeekBar) vFence.findViewById(R.id.fend_sb)).setProgress(700);
        settle(vCircle, 800);
        // Saving finishes the screen and shows "Saved" once the server has answered.
        vFence.findViewById(R.id.tv_right).performClick();
        idleUntil(finishing(vFence));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        SetFenceAlertMapActivity vAgain = open(SetFenceAlertMapActivity.class, SEDAN);
        settle((FenceView) vAgain.findViewById(R.id.fence_view), 800);
        // Reopening the fence must load the panned centre with the 800 m radius that was saved.
        assertAt(map(vAgain).getCameraPosition().target, vCentre.latitude, vCentre.longitude);
    }

    /** The home map's first poll fills the global car list. */
    private void loadCars(final int pCount) throws Exception {
        // The home map's first poll fills GlobalParams.instance.mAllCarList; the wait needs the
        // exact count, so a user with a different number of cars times out.
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalParams.instance.mAllCarList.size() == pCount;
            }
        });
    }

    /** Until closed, Calendar.getInstance() answers noon on 31 May 2024, a day that February lacks. */
    private static MockedStatic<Calendar> today31May2024() {
        // CALLS_REAL_METHODS keeps every other Calendar static working, and only the no-argument
        // getInstance() is stubbed.
        MockedStatic<Calendar> vClock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
        vClock.when(new MockedStatic.Verification() {
            @Override
            public void apply() {
                Calendar.getInstance();
            }
        }).thenAnswer(new Answer<Calendar>() {
            @Override
            public Calendar answer(InvocationOnMock pCall) {
                // A new calendar is made on each call, so a caller that changes its copy does not
                // affect the next one.
                return new GregorianCalendar(2024, Calendar.MAY, 31, 12, 0);
            }
        });
        // The caller must close the mock, as the try-with-resources blocks do; otherwise the stub
        // stays active on this thread.
        return vClock;
    }

    private static <T extends Activity> T open(Class<T> pClass, String pImei) {
        Intent vIntent = new Intent(RuntimeEnvironment.getApplication(), pClass).putExtra("car", pImei);
        return Robolectric.buildActivity(pClass, vIntent).setup().get();
    }

    /** Idles, the clock running on, until the fence shows pMetres and its zoom has settled. */
    private void settle(FenceView pCircle, int pMetres) throws Exception {
        // The loop tries up to 200 times with 100 ms of looper time each, 20 s in all; the real
        // sleep lets the HTTP threads deliver their answers.
        for (int i = 0; i < 200 && pCircle.radiusText != pMetres; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(pMetres, pCircle.radiusText);
        // Three more seconds of looper time let the camera's zoom animation finish before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static GoogleMap map(Activity pActivity) {
        // A one-element array holds the map because the anonymous callback can only assign to an
        // element of a final local.
        final GoogleMap[] vMap = new GoogleMap[1];
        ((MapView) pActivity.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap pMap) {
                vMap[0] = pMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The result is null if the callback did not run during the idle.
        return vMap[0];
    }

    /** Drags the map sideways by pDx pixels from its middle. */
    private static void drag(View pMap, int pDx) {
        float vX = pMap.getWidth() / 2f;
        float vY = pMap.getHeight() / 2f;
        long vNow = SystemClock.uptimeMillis();
        int[] vActions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Events are 10 ms apart: down in the middle, a move halfway, a move to the end, then up
        // there; with pDx = -100, x goes from the middle to middle - 50 and then to middle - 100.
        float[] vXs = {vX, vX + pDx / 2f, vX + pDx, vX + pDx};
        for (int i = 0; i < vActions.length; i++) {
            pMap.dispatchTouchEvent(MotionEvent.obtain(vNow, vNow + i * 10, vActions[i], vXs[i], vY, 0));
        }
    }

    private static void assertAt(LatLng pAt, double pLat, double pLng) {
        // The tolerance of 1e-4 degrees is roughly 11 m of latitude.
        assertEquals(pLat, pAt.latitude, 1e-4);
        assertEquals(pLng, pAt.longitude, 1e-4);
    }

    private static Callable<Boolean> near(final GoogleMap pMap, final double pLat) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Math.abs(pMap.getCameraPosition().target.latitude - pLat) < 1e-4;
            }
        };
    }

    private static Callable<Boolean> finishing(final Activity pActivity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pActivity.isFinishing();
            }
        };
    }

    private static Callable<Boolean> rows(final ListView pList, final int pCount) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The child-count check makes sure the rows are laid out, so getChildAt does not
                // return null.
                return pList.getAdapter() != null && pList.getAdapter().getCount() == pCount && pList.getChildCount() > 0;
            }
        };
    }

    private static String text(View pParent, int pId) {
        // This throws if the id is missing or does not belong to a TextView, which fails the test.
        return ((TextView) pParent.findViewById(pId)).getText().toString();
    }

    private static String text(Activity pActivity, int pId) {
        return text(pActivity.getWindow().getDecorView(), pId);
    }
}
