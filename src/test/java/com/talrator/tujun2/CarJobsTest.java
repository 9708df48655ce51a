/*
 * Robolectric tests that walk the car screens. They pick a brand, series and model with results
 * handed back by hand, and open car details from the home map's info window and from the live
 * screen. They also follow the more menu's rows, and send a command that needs the password and
 * then shows in the message history. Screens are chained by popping each started intent with next
 * and building its target with open, which checks the class. pick and home wait on lists and map
 * markers through the inherited idleUntil. Map taps find the sedan's marker through the map
 * projection and dispatch raw touches to MapWrapperLayout, reading its private info window by
 * reflection.
 */
package com.talrator.tujun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.tracksolid.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.activity.AddOrEditCarActivity;
import com.talrator.tujun2.activity.BrandActivity;
import com.talrator.tujun2.activity.BrandVerifyActivity;
import com.talrator.tujun2.activity.CarDetailsActivity;
import com.talrator.tujun2.activity.CarSeriesActivity;
import com.talrator.tujun2.activity.FindCarMapActivity;
import com.talrator.tujun2.activity.InteruptElectricityWarmActivity;
import com.talrator.tujun2.activity.MoreActivty;
import com.talrator.tujun2.activity.OrdrerActivity;
import com.talrator.tujun2.activity.RecordMapActivity;
import com.talrator.tujun2.activity.SetFenceAlertMapActivity;
import com.talrator.tujun2.fragment.HomeMapFragment;
import com.talrator.tujun2.map.MapWrapperLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Car model, car details, the more menu and commands, through the real screens. */
public class CarJobsTest extends ServerTestCase {
    /**
     * The sedan's IMEI. The tests expect its name Sedan and its plate NSW-123 on the screens.
     */
    static final String SEDAN = "868120000000001";

    @Test
    public void carModelChosenFromBrandSeriesAndModelShowsInTheBrandRow() throws Exception {
        login("demo", "123456");
        // the car form as the device-add screen opens it, for a device not bound yet
        ATParams.Car vFree = new ATParams.Car();
        vFree.imei = "868120000000003";
        AddOrEditCarActivity vEdit = Robolectric.buildActivity(AddOrEditCarActivity.class,
                new Intent().putExtra("car", vFree).putExtra("type", 2)).setup().get();
        // The brand row opens the brand list. Each pick waits for a list to load, taps the named
        // row and returns the started intent without building the next screen.
        vEdit.findViewById(R.id.brand_ll).performClick();
        Intent vToBrand = next(vEdit);
        BrandActivity vBrand = open(BrandActivity.class, vToBrand);
        Intent vToSeries = pick(vBrand, R.id.name, "Toyota");
        CarSeriesActivity vSeries = open(CarSeriesActivity.class, vToSeries);
        Intent vToModels = pick(vSeries, R.id.name, "Corolla");
        // The models screen is kept as a controller so it can be recreated below.
        ActivityController<CarSeriesActivity> vModelsScreen = Robolectric.buildActivity(CarSeriesActivity.class, vToModels).setup();
        Intent vToVerify = pick(vModelsScreen.get(), R.id.name, "Hybrid");
        // the models screen is made again (the phone turned) while the verify screen is open
        CarSeriesActivity vModels = vModelsScreen.recreate().get();
        // The verify screen shows the series chosen two screens earlier. Sending finishes it,
        // which the wait below watches for.
        final BrandVerifyActivity vVerify = open(BrandVerifyActivity.class, vToVerify);
        assertEquals("Corolla", text(vVerify, R.id.chexi));
        vVerify.findViewById(R.id.send_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vVerify.isFinishing();
            }
        });
        // Results are handed back innermost first, with the models result going to the recreated
        // instance. The choice therefore has to survive recreation to reach the car form as one
        // brand text.
        answer(vModels, vToVerify, vVerify);
        answer(vSeries, vToModels, vModels);
        answer(vBrand, vToSeries, vSeries);
        answer(vEdit, vToBrand, vBrand);
        assertEquals("Toyota Corolla Hybrid", text(vEdit, R.id.brand));
    }

    @Test
    public void carDetailsOpenFromTheInfoWindowAndFromTheLivePosition() throws Exception {
        MainActivity vMain = home();
        // Both ways end at the same details screen for the sedan: one from the info window's item
        // view, the other from the trace view through the live screen's window row.
        assertDetails(open(CarDetailsActivity.class, tapInfoWindow(vMain, R.id.item)));
        RecordMapActivity vLive = open(RecordMapActivity.class, tapInfoWindow(vMain, R.id.trace));
        vLive.findViewById(R.id.window_ll).performClick();
        assertDetails(open(CarDetailsActivity.class, next(vLive)));
    }

    @Test
    public void moreMenuOpensFenceCommandsEditAndFindCarForThatCar() throws Exception {
        MoreActivty vMore = open(MoreActivty.class, tapInfoWindow(home(), R.id.more));
        // Rows and screens are paired by index. Each row must start its screen with the sedan's
        // IMEI as a String extra named car, and that screen must stay open.
        int[] vRows = {R.id.rel_weilan, R.id.rel_order, R.id.rel_updata_info, R.id.find_car};
        Class<?>[] vScreens = {SetFenceAlertMapActivity.class, OrdrerActivity.class, AddOrEditCarActivity.class,
                FindCarMapActivity.class};
        for (int i = 0; i < vRows.length; i++) {
            vMore.findViewById(vRows[i]).performClick();
            Intent vIntent = next(vMore);
            assertEquals(SEDAN, vIntent.getStringExtra("car"));
            // asSubclass gives open the Activity class type that its generic parameter needs.
            Activity vScreen = open(vScreens[i].asSubclass(Activity.class), vIntent);
            assertFalse(vScreen.isFinishing());
            if (vScreen instanceof AddOrEditCarActivity) {
                // The edit screen opens filled with the sedan's plate.
                assertEquals("NSW-123", text(vScreen, R.id.No));
            }
        }
    }

    @Test
    public void commandSentAfterThePasswordShowsItsTextAndIsInTheHistory() throws Exception {
        MainActivity vMain = home();
        MoreActivty vMore = open(MoreActivty.class, tapInfoWindow(vMain, R.id.more));
        vMore.findViewById(R.id.rel_order).performClick();
        OrdrerActivity vOrders = open(OrdrerActivity.class, next(vMore));
        final InteruptElectricityWarmActivity vSend = open(InteruptElectricityWarmActivity.class,
                pick(vOrders, R.id.btn, "Cut off fuel"));
        ListView vCommands = (ListView) vOrders.findViewById(R.id.list);
        assertEquals(4, vCommands.getCount() - vCommands.getHeaderViewsCount());
        assertEquals("RELAY,1#", text(vSend, R.id.param));

        // A wrong password is refused on the spot and nothing is sent.
        password(vSend, "wrong");
        assertEquals(vSend.getString(R.string.error_pswd), ShadowToast.getTextOfLatestToast());
        assertTrue(mServer.getSentCommands().isEmpty());
        password(vSend, "123456");
        // Waits until the latest alert dialog is no longer a ProgressDialog. That dialog must then
        // show the command text, and the server must hold it as the first sent command's cmd
        // field.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        assertEquals("RELAY,1#", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("RELAY,1#", mServer.getSentCommands().get(0).get("cmd").getAsString());

        ((ListView) vMain.findViewById(R.id.lv_menu_list)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView vHistory = (ListView) vMain.getSupportFragmentManager().findFragmentByTag("msg_center").getView()
                .findViewById(R.id.list);
        assertEquals(1, vHistory.getCount() - vHistory.getHeaderViewsCount());
        // The first row after the headers is built straight from the adapter and shows the send
        // status, the command and the plate.
        View vRow = vHistory.getAdapter().getView(vHistory.getHeaderViewsCount(), null, vHistory);
        assertEquals(vMain.getString(R.string.send_success), ((TextView) vRow.findViewById(R.id.status)).getText().toString());
        assertEquals("RELAY,1#", ((TextView) vRow.findViewById(R.id.value)).getText().toString());
        assertEquals("NSW-123", ((TextView) vRow.findViewById(R.id.num)).getText().toString());
    }

    /** Logs in and opens the home map once its first poll has put the cars on it. */
    private MainActivity home() throws Exception {
        login("demo", "123456");
        MainActivity vMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The polled condition: the sedan is known and has a map marker.
                ATParams.Car vCar = ATParams.Car.getCar(SEDAN);
                return vCar != null && vCar.marker != null;
            }
        });
        return vMain;
    }

    /**
     * Taps the sedan's marker on the home map, then the view pId of the info window that opens,
     * and returns the screen that the window starts.
     */
    private Intent tapInfoWindow(MainActivity pMain, int pId) throws Exception {
        final MapWrapperLayout vWrapper = (MapWrapperLayout) pMain.findViewById(R.id.map_relative_layout);
        // A one-slot array lets the anonymous callback hand out the map; the idle that follows
        // runs the callback.
        final GoogleMap[] vMap = new GoogleMap[1];
        ((MapView) pMain.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap pMap) {
                vMap[0] = pMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ATParams.Car vCar = ATParams.Car.getCar(SEDAN);
        LatLng vPosition = new LatLng(vCar.marker.getPosition().latitude, vCar.marker.getPosition().longitude);
        Point vPoint = vMap[0].getProjection().toScreenLocation(vPosition);
        // A tap two pixels above the marker's point opens its info window.
        touch(vWrapper, vPoint.x, vPoint.y - 2, true);
        assertTrue(vCar.marker.isInfoWindowShown());

        // The window sits centred above the marker, its bottom the marker's height above the point
        Field vField = MapWrapperLayout.class.getDeclaredField("mInfoWindow");
        vField.setAccessible(true);
        View vWindow = (View) vField.get(vWrapper);
        assertEquals("NSW-123", ((TextView) vWindow.findViewById(R.id.name)).getText().toString());
        View vTarget = vWindow.findViewById(pId);
        // The target's centre within the window is half its size plus the left and top offsets of
        // each view up to the window. A 40 by 20 target at (10, 5), inside a child at (30, 0),
        // gives (60, 15).
        float vX = vTarget.getWidth() / 2f;
        float vY = vTarget.getHeight() / 2f;
        for (View v = vTarget; v != vWindow; v = (View) v.getParent()) {
            vX += v.getLeft();
            vY += v.getTop();
        }
        // The marker's screen point is read again after the first tap, before the window is placed
        // against it.
        vPoint = vMap[0].getProjection().toScreenLocation(vPosition);
        // Take a point of (500, 800), a 200 by 100 window and a marker height of 40. The window's
        // top left is then at (400, 660), so the centre (60, 15) is tapped at (460, 675).
        touch(vWrapper, vX + vPoint.x - vWindow.getWidth() / 2f,
                vY + vPoint.y - vWindow.getHeight() - HomeMapFragment.mMarkerHeight, false);
        return next(pMain);
    }

    /** A finger down, and up again at once when pUp; then the tap timeout passes. */
    private void touch(View pView, float pX, float pY, boolean pUp) {
        // Both events carry the same time, so a tap has no duration. With pUp false, only
        // ACTION_DOWN is sent.
        long vNow = SystemClock.uptimeMillis();
        pView.dispatchTouchEvent(MotionEvent.obtain(vNow, vNow, MotionEvent.ACTION_DOWN, pX, pY, 0));
        if (pUp) {
            pView.dispatchTouchEvent(MotionEvent.obtain(vNow, vNow, MotionEvent.ACTION_UP, pX, pY, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void assertDetails(CarDetailsActivity pDetails) {
        assertEquals(SEDAN, text(pDetails, R.id.imei));
        assertEquals("Sedan", text(pDetails, R.id.name));
        assertEquals("NSW-123", text(pDetails, R.id.No));
        assertEquals(pDetails.getString(R.string.status_online), text(pDetails, R.id.state));
    }

    /** Types pPassword into the password dialog that sending opens, and confirms it. */
    private void password(InteruptElectricityWarmActivity pSend, String pPassword) {
        // tv_right is the id the title bar gives its right text. Here it opens the password
        // dialog, which confirming closes.
        pSend.findViewById(R.id.tv_right).performClick();
        Dialog vDialog = ShadowDialog.getLatestDialog();
        ((EditText) vDialog.findViewById(R.id.message)).setText(pPassword);
        vDialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(vDialog.isShowing());
    }

    private static String text(Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    private static Intent next(Activity pActivity) {
        // Pops the next started intent without waiting, and returns null when none has been
        // started.
        return shadowOf(pActivity).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> pClass, Intent pIntent) {
        // Fails when the intent starts a different screen than the one expected.
        assertEquals(pClass.getName(), pIntent.getComponent().getClassName());
        return Robolectric.buildActivity(pClass, pIntent).setup().get();
    }

    /** Waits for the list to load, taps the row whose pTextId shows pName and returns the screen it starts. */
    private Intent pick(Activity pActivity, final int pTextId, final String pName) throws Exception {
        final ListView vList = (ListView) pActivity.findViewById(R.id.list);
        final int[] vRow = {-1};
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Positions include header views because getAdapter returns the list's wrapping
                // adapter, so the scan starts after the headers. When several rows match, the last
                // one is kept.
                for (int i = vList.getHeaderViewsCount(); i < vList.getCount(); i++) {
                    View vRowView = vList.getAdapter().getView(i, null, vList);
                    if (pName.equals(((TextView) vRowView.findViewById(pTextId)).getText().toString())) {
                        vRow[0] = i;
                    }
                }
                return vRow[0] >= 0;
            }
        });
        // The tap uses the found position, header views included, as performItemClick expects.
        vList.performItemClick(null, vRow[0], 0);
        return next(pActivity);
    }

    /** Hands the finished child's result back to the screen that started it. */
    private void answer(Activity pParent, Intent pRequest, Activity pChild) {
        // The child must already be finishing; its result code and intent are then delivered as
        // the answer to pRequest.
        ShadowActivity vChild = shadowOf(pChild);
        assertTrue(pChild.isFinishing());
        shadowOf(pParent).receiveResult(pRequest, vChild.getResultCode(), vChild.getResultIntent());
    }
}
