/*
 * Drives the car list, its row panel, the car editor and the add-device flow through Robolectric
 * against a server reached at the server.host system property. Each test logs in and builds
 * CarListActivity, waits through idleUntil until the expected rows show, then clicks rows, panel
 * buttons and title bars and checks started intents, toasts, shared app state and row texts.
 * Activities the code starts are never launched by Robolectric: a test takes the recorded intent,
 * builds the target itself and hands its result back with receiveResult, so that order has to be
 * kept. Rows are read straight from the list adapter past its header views and rendered as "plate
 * state" strings, and small Callable factories give idleUntil its conditions.
 */
package com.talrator.tujun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.tracksolid.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.activity.AddOrEditCarActivity;
import com.talrator.tujun2.activity.CarListActivity;
import com.talrator.tujun2.activity.OrdrerActivity;
import com.talrator.tujun2.activity.SetFenceAlertMapActivity;
import com.talrator.tujun2.activity.SettingsActivity;
import com.talrator.tujun2.modules.device.DeviceAddActivity;
import com.talrator.tujun2.modules.device.InputActivity;
import com.talrator.tujun2.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The car list, its panel and adding a device, against the stand-in server (user demo: 001 online, 002 expired). */
public class CarListJobsTest extends ServerTestCase {
    /**
     * Imei of the first row, "NSW-123 Static", which the panel, edit and switchover tests act on.
     */
    private static final String ONLINE = "868120000000001";
    /**
     * Imei the add-device tests expect the server to let the demo user bind; 868120000000004 is
     * the one it refuses.
     */
    private static final String FREE = "868120000000003";

    @Test
    public void homeMapTitleBarOpensTheList() throws Exception {
        login("demo", "123456");
        MainActivity vMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home map fills GlobalParams.instance.mAllCarList; the demo user has two cars, so a
        // count of 2 means loading is done.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalParams.instance.mAllCarList.size() == 2;
            }
        });
        // getNextStartedActivity removes each intent it returns, so looping to null empties the
        // queue and the next call sees only the list screen.
        while (shadowOf(vMain).getNextStartedActivity() != null) {
            // drops the screens opened so far
        }
        // the home map sets the title bar's right text and listener
        assertEquals("Vehicles", text(vMain, R.id.tv_right));
        vMain.findViewById(R.id.tv_right).performClick();
        assertEquals(CarListActivity.class.getName(),
                shadowOf(vMain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listShowsRowsCountsAndFilters() throws Exception {
        CarListActivity vList = openList(2);
        assertEquals("All (2)", text(vList, R.id.all));
        assertEquals("Online (1)", text(vList, R.id.online));
        assertEquals("Offline (1)", text(vList, R.id.offline));
        assertEquals("[NSW-123 Static, NSW-456 Expired]", rows(vList).toString());
        // Row 1 is the expired car, and its icon must come from the offline_car drawable.
        View vExpired = row(vList, 1);
        assertEquals(R.drawable.offline_car,
                shadowOf(((ImageView) vExpired.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        // The offline and online tabs filter the rows shown, and each tab's count stays as it was
        // at load.
        vList.findViewById(R.id.offline).performClick();
        assertEquals("[NSW-456 Expired]", rows(vList).toString());
        vList.findViewById(R.id.online).performClick();
        assertEquals("[NSW-123 Static]", rows(vList).toString());
    }

    @Test
    public void keywordSearchFiltersTheList() throws Exception {
        final CarListActivity vList = openList(2);
        ((EditText) vList.findViewById(R.id.actv_sertch_text)).setText("456");
        // Filtering does not finish within setText, so the test waits for the single matching row.
        idleUntil(rowCount(vList, 1));
        assertEquals("[NSW-456 Expired]", rows(vList).toString());
        assertEquals("All (1)", text(vList, R.id.all));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        CarListActivity vList = openList(2);
        // the device leaves the account elsewhere, then the user pulls the list down
        post("/api/deleteCar?userId=u1&imei=868120000000002");
        ListView vListView = (ListView) vList.findViewById(R.id.list);
        long vNow = SystemClock.uptimeMillis();
        // A down, an 890-pixel move and an up at one timestamp make a pull-down gesture that
        // starts the list's refresh.
        vListView.onTouchEvent(MotionEvent.obtain(vNow, vNow, MotionEvent.ACTION_DOWN, 10, 10, 0));
        vListView.onTouchEvent(MotionEvent.obtain(vNow, vNow, MotionEvent.ACTION_MOVE, 10, 900, 0));
        vListView.onTouchEvent(MotionEvent.obtain(vNow, vNow, MotionEvent.ACTION_UP, 10, 900, 0));
        idleUntil(rowCount(vList, 1));
        assertEquals("[NSW-123 Static]", rows(vList).toString());
        // The expired car was the only offline one, so its removal leaves the offline count at
        // zero.
        assertEquals("Offline (0)", text(vList, R.id.offline));
    }

    @Test
    public void expiredCarDoesNotOpenThePanel() throws Exception {
        CarListActivity vList = openList(2);
        // Clicking the expired row leaves the panel (a view from the map library) hidden; only a
        // car in service opens it.
        clickRow(vList, 1);
        assertEquals(View.GONE, vList.findViewById(com.fennovel.map.R.id.dialog).getVisibility());
        clickRow(vList, 0);
        assertEquals(View.VISIBLE, vList.findViewById(com.fennovel.map.R.id.dialog).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheCar() throws Exception {
        CarListActivity vList = openList(2);
        clickRow(vList, 0);
        vList.findViewById(R.id.del).performClick();
        // The confirmation is the newest dialog, and its ok button sends the delete.
        android.app.Dialog vDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Delete this vehicle?", ((TextView) vDialog.findViewById(R.id.alert_msg)).getText().toString());
        vDialog.findViewById(R.id.ok).performClick();
        idleUntil(rowCount(vList, 1));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("[NSW-456 Expired]", rows(vList).toString());
    }

    @Test
    public void editSavesPlateAndName() throws Exception {
        CarListActivity vList = openList(2);
        clickRow(vList, 0);
        vList.findViewById(R.id.edit).performClick();
        Intent vIntent = shadowOf(vList).getNextStartedActivity();
        // Type 1 marks the editor as editing an existing car; the add flow passes 2.
        assertEquals(1, vIntent.getIntExtra("type", 0));
        final AddOrEditCarActivity vEdit = Robolectric.buildActivity(AddOrEditCarActivity.class, vIntent).setup().get();
        assertEquals("NSW-123", text(vEdit, R.id.No));
        // an empty plate gives one toast and the field marked
        TextView vNo = (TextView) vEdit.findViewById(R.id.No);
        vNo.setText("");
        // The count is taken first, so the check below proves exactly one toast came from the
        // empty plate.
        int vToasts = ShadowToast.shownToastCount();
        vEdit.findViewById(R.id.done_btn).performClick();
        assertEquals(vToasts + 1, ShadowToast.shownToastCount());
        assertEquals(vEdit.getString(R.string.car_no_is_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(vEdit.getString(R.string.check_form_empty), vNo.getError().toString());
        vNo.setText("VIC-900");
        // a name of 31 characters is refused, one of 30 passes
        ((TextView) vEdit.findViewById(R.id.name)).setText("Wagon-789012345678901234567890X");
        vEdit.findViewById(R.id.done_btn).performClick();
        // The limit of 30 is the format argument of the too-long message.
        assertEquals(vEdit.getString(R.string.check_form_too_long, 30), ShadowToast.getTextOfLatestToast());
        ((TextView) vEdit.findViewById(R.id.name)).setText("Wagon-789012345678901234567890");
        vEdit.findViewById(R.id.done_btn).performClick();
        idleUntil(finished(vEdit));
        // After the save the app's car record for this imei holds the new name.
        assertEquals("Wagon-789012345678901234567890", ATParams.Car.getCar(ONLINE).deviceName);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The editor finishes with result 100; passing that result to the list makes it reload and
        // show the new plate.
        assertEquals(100, shadowOf(vEdit).getResultCode());
        shadowOf(vList).receiveResult(vIntent, 100, null);
        idleUntil(rowText(vList, "VIC-900 Static"));
    }

    @Test
    public void editOpenedBeforeTheListLoadsStillSaves() throws Exception {
        login("demo", "123456");
        // no list has loaded yet, so the imei names no car known to the app
        AddOrEditCarActivity vEdit = Robolectric.buildActivity(AddOrEditCarActivity.class,
                new Intent().putExtra("car", ONLINE).putExtra("type", 1)).setup().get();
        vEdit.findViewById(R.id.brand_ll).performClick();
        // The brand row passes the same imei on to the screen it opens.
        assertEquals(ONLINE, shadowOf(vEdit).getNextStartedActivity().getStringExtra("imei"));
        assertEquals(ONLINE, text(vEdit, R.id.imei));
        ((TextView) vEdit.findViewById(R.id.No)).setText("VIC-900");
        ((TextView) vEdit.findViewById(R.id.name)).setText("Wagon");
        vEdit.findViewById(R.id.done_btn).performClick();
        idleUntil(finished(vEdit));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelOpensCommandsAlarmSettingsAndFence() throws Exception {
        CarListActivity vList = openList(2);
        clickRow(vList, 0);
        // The command, alert and fence buttons are clicked in turn on the open panel, and each
        // started intent is checked before the next click.
        vList.findViewById(R.id.command).performClick();
        Intent vIntent = shadowOf(vList).getNextStartedActivity();
        assertEquals(OrdrerActivity.class.getName(), vIntent.getComponent().getClassName());
        assertEquals(ONLINE, vIntent.getStringExtra("car"));
        vList.findViewById(R.id.alert).performClick();
        vIntent = shadowOf(vList).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), vIntent.getComponent().getClassName());
        // Pager 4 opens the settings screen on its alarm page.
        assertEquals(4, vIntent.getIntExtra("pager", 0));
        vList.findViewById(R.id.fence).performClick();
        vIntent = shadowOf(vList).getNextStartedActivity();
        assertEquals(SetFenceAlertMapActivity.class.getName(), vIntent.getComponent().getClassName());
        assertEquals(ONLINE, vIntent.getStringExtra("car"));
    }

    @Test
    public void switchoverMakesTheCarCurrent() throws Exception {
        CarListActivity vList = openList(2);
        clickRow(vList, 0);
        // Switchover makes the car current in GlobalParams.instance, returns it with result 100
        // and closes the list.
        vList.findViewById(R.id.switchover).performClick();
        assertEquals(ONLINE, GlobalParams.instance.car.imei);
        assertEquals(100, shadowOf(vList).getResultCode());
        assertEquals(ONLINE, shadowOf(vList).getResultIntent().getStringExtra("car"));
        assertTrue(vList.isFinishing());
        CarListActivity vAgain = openList(2);
        // The reopened list marks the current car's row with a visible sign and leaves the other
        // rows' sign invisible.
        assertEquals(View.VISIBLE, row(vAgain, 0).findViewById(R.id.sign).getVisibility());
        assertEquals(View.INVISIBLE, row(vAgain, 1).findViewById(R.id.sign).getVisibility());
    }

    @Test
    public void addDeviceScannedFromItsQrCode() throws Exception {
        CarListActivity vList = openList(2);
        DeviceAddActivity vAdd = openDeviceAdd(vList);
        vAdd.findViewById(R.id.btn_add_device).performClick();
        Intent vScan = shadowOf(vAdd).getNextStartedActivity();
        // Camera 0 is registered so the capture screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CaptureActivity vCapture = Robolectric.buildActivity(CaptureActivity.class, vScan).setup().get();
        // surfaceCreated is called by hand to make the capture screen open its camera and start
        // the preview.
        vCapture.surfaceCreated(((SurfaceView) vCapture.findViewById(R.id.preview_view)).getHolder());
        // The camera is read from the private mCamera field to feed it preview frames.
        Camera vCamera = ReflectionHelpers.getField(vCapture, "mCamera");
        // An all-zero NV21 frame of 640 by 480 (460800 bytes) holds no code, so scanning carries
        // on and the screen stays open.
        shadowOf(vCamera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(vCapture.isFinishing());
        // A frame holding the QR code of FREE ends the scan with RESULT_OK and the imei in the
        // result intent.
        shadowOf(vCamera).invokePreviewCallback(qrFrame(FREE, 640, 480));
        assertEquals(Activity.RESULT_OK, shadowOf(vCapture).getResultCode());
        // Passing the scan result back makes the add screen start the car editor for that device.
        shadowOf(vAdd).receiveResult(vScan, Activity.RESULT_OK, shadowOf(vCapture).getResultIntent());
        AddOrEditCarActivity vCar = nextCarScreen(vAdd);
        ((TextView) vCar.findViewById(R.id.No)).setText("QLD-321");
        ((TextView) vCar.findViewById(R.id.name)).setText("Truck");
        vCar.findViewById(R.id.done_btn).performClick();
        idleUntil(finished(vCar));
        assertEquals("Device added", ShadowToast.getTextOfLatestToast());
        // After the device is added the add screen finishes too, and the list gains a third row.
        assertTrue(vAdd.isFinishing());
        idleUntil(rowCount(vList, 3));
        assertTrue(rows(vList).contains("QLD-321 Static"));
    }

    @Test
    public void addDeviceTypedInRefusesAnotherAccountsDevice() throws Exception {
        DeviceAddActivity vAdd = openDeviceAdd(openList(2));
        typeImei(vAdd, "868120000000004");
        // The refusal comes as a toast, and no editor is started for that imei.
        idleUntil(toastShown("The device is bound to another account"));
        assertNull(shadowOf(vAdd).getNextStartedActivity());
        typeImei(vAdd, FREE);
        AddOrEditCarActivity vCar = nextCarScreen(vAdd);
        assertEquals(FREE, text(vCar, R.id.imei));
        // In the add flow the editor's done button reads "Next" and shows the typed imei.
        assertEquals("Next", ((TextView) vCar.findViewById(R.id.done_btn)).getText().toString());
    }

    // ---- helpers ----

    private CarListActivity openList(int pRows) throws Exception {
        // Each call logs in again before a new list screen is built.
        login("demo", "123456");
        CarListActivity vList = Robolectric.buildActivity(CarListActivity.class).setup().get();
        // The login started the home screen; that intent is dropped so tests see only what the
        // list starts.
        while (shadowOf(vList).getNextStartedActivity() != null) {
            // drops the home screen that the login opened
        }
        // Waiting for pRows also waits for the list to be visible, see rowCount.
        idleUntil(rowCount(vList, pRows));
        return vList;
    }

    private DeviceAddActivity openDeviceAdd(CarListActivity pList) {
        // The list's title-bar button starts the add screen with type 2, which is checked before
        // the screen is built.
        pList.findViewById(R.id.tv_right).performClick();
        Intent vIntent = shadowOf(pList).getNextStartedActivity();
        assertEquals(2, vIntent.getIntExtra("type", 0));
        return Robolectric.buildActivity(DeviceAddActivity.class, vIntent).setup().get();
    }

    private void typeImei(DeviceAddActivity pAdd, String pImei) {
        // The input screen is built from the intent the add screen started, and its result code
        // and intent are passed back as if it had returned.
        pAdd.findViewById(R.id.tv_input_imei).performClick();
        Intent vIntent = shadowOf(pAdd).getNextStartedActivity();
        InputActivity vInput = Robolectric.buildActivity(InputActivity.class, vIntent).setup().get();
        ((EditText) vInput.findViewById(R.id.edit_input_imei)).setText(pImei);
        vInput.findViewById(R.id.btn_next).performClick();
        shadowOf(pAdd).receiveResult(vIntent, shadowOf(vInput).getResultCode(), shadowOf(vInput).getResultIntent());
    }

    private AddOrEditCarActivity nextCarScreen(final DeviceAddActivity pAdd) throws Exception {
        // A one-element array carries the intent out of the anonymous Callable, which can only
        // capture final variables.
        final Intent[] vNext = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so it is kept in vNext the
                // first time it is seen.
                vNext[0] = shadowOf(pAdd).getNextStartedActivity();
                return vNext[0] != null;
            }
        });
        assertEquals(2, vNext[0].getIntExtra("type", 0));
        return Robolectric.buildActivity(AddOrEditCarActivity.class, vNext[0]).setup().get();
    }

    /** A 640x480 NV21 camera frame whose luminance holds the QR code of pText. */
    private static byte[] qrFrame(String pText, int pWidth, int pHeight) throws Exception {
        // The code is drawn 300 by 300 and centred: for 640 by 480 the offsets are 170 and 90, so
        // frame pixel (170, 90) takes module (0, 0).
        BitMatrix vCode = new QRCodeWriter().encode(pText, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a full-size luminance plane and then half as many chroma bytes; only the
        // luminance is written, and the chroma stays zero.
        byte[] vFrame = new byte[pWidth * pHeight * 3 / 2];
        for (int y = 0; y < pHeight; y++) {
            for (int x = 0; x < pWidth; x++) {
                int vX = x - (pWidth - 300) / 2;
                int vY = y - (pHeight - 300) / 2;
                boolean vDark = vX >= 0 && vY >= 0 && vX < 300 && vY < 300 && vCode.get(vX, vY);
                // Dark modules become 0 and everything else 255, so the area around the code is
                // white.
                vFrame[y * pWidth + x] = (byte) (vDark ? 0 : 255);
            }
        }
        return vFrame;
    }

    private void post(String pPath) throws Exception {
        // The base address comes from the server.host system property and pPath is appended to it
        // as written.
        HttpURLConnection vConnection = (HttpURLConnection) new URL(System.getProperty("server.host") + pPath)
                .openConnection();
        vConnection.setRequestMethod("POST");
        // Any status but 200 fails the test, so the server must have accepted the change.
        assertEquals(200, vConnection.getResponseCode());
        vConnection.disconnect();
    }

    private static String text(Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    private static View row(CarListActivity pList, int pIndex) {
        ListView vListView = (ListView) pList.findViewById(R.id.list);
        // The index is moved past the header views, and a null convert view makes the adapter
        // build a fresh row.
        return vListView.getAdapter().getView(vListView.getHeaderViewsCount() + pIndex, null, vListView);
    }

    /** Each row as "label state". */
    private static List<String> rows(CarListActivity pList) {
        ListView vListView = (ListView) pList.findViewById(R.id.list);
        List<String> vRows = new ArrayList<String>();
        // getCount includes the header views, so they are subtracted to leave only the car rows.
        for (int i = 0; i < vListView.getAdapter().getCount() - vListView.getHeaderViewsCount(); i++) {
            View vRow = row(pList, i);
            vRows.add(((TextView) vRow.findViewById(R.id.No)).getText() + " "
                    + ((TextView) vRow.findViewById(R.id.state)).getText());
        }
        return vRows;
    }

    private static void clickRow(CarListActivity pList, int pIndex) {
        ListView vListView = (ListView) pList.findViewById(R.id.list);
        int vPosition = vListView.getHeaderViewsCount() + pIndex;
        // The adapter position is passed as both the position and the id.
        vListView.performItemClick(row(pList, pIndex), vPosition, vPosition);
    }

    private static Callable<Boolean> rowCount(final CarListActivity pList, final int pCount) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A hidden list does not count, so a list still loading is not taken as done even
                // if its rows match.
                return pList.findViewById(R.id.list).getVisibility() == View.VISIBLE && rows(pList).size() == pCount;
            }
        };
    }

    private static Callable<Boolean> rowText(final CarListActivity pList, final String pRow) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(pList).contains(pRow);
            }
        };
    }

    private static Callable<Boolean> finished(final Activity pActivity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pActivity.isFinishing();
            }
        };
    }

    private static Callable<Boolean> toastShown(final String pText) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pText.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
