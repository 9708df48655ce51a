/*
 * Drives the main screen (drawer, menu fragments, alarm list, about page), the alarm settings
 * screen and the single-type alarm list through Robolectric against the test server. openMain logs
 * in, builds MainActivity with a "type" extra and, for accounts with cars, waits until
 * GlobalParams.instance.mAllCarList is filled; settle then runs the main looper over one second of
 * simulated time so posted work and animations finish. setOnline fakes connectivity through the
 * ConnectivityManager shadow and a CONNECTIVITY_ACTION broadcast, which the offline tests and the
 * TujunApp.mNetWorkState checks rely on. Alarm rows are counted by item type, ATParams.AlarmInfo,
 * so header and loading rows never count, and fragments are found by their tags in getFmgr().
 */
package com.talrator.tujun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.tracksolid.R;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.activity.AlarmMsgActivity;
import com.talrator.tujun2.activity.CarListActivity;
import com.talrator.tujun2.activity.SetFenceAlertMapActivity;
import com.talrator.tujun2.activity.SettingsActivity;
import com.talrator.tujun2.fragment.MsgCenterFragment;
import com.talrator.tujun2.modle.TitleBarFragmentActivity;
import com.talrator.tujun2.modules.user.AccountInfoActivity;
import com.talrator.tujun2.view.DragLayout;
import com.talrator.tujun2.view.PullDownListView;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

public class MainJobsTest extends ServerTestCase {

    @Test
    public void mainDrawerMenuAndBack() throws Exception {
        MainActivity vMain = openMain("demo", "123456", true);
        // The left title-bar button opens the drawer; settle lets its animation finish before the
        // status is read.
        vMain.findViewById(R.id.imgbtn_left).performClick();
        settle();
        assertEquals(DragLayout.Status.Open, vMain.dl.getStatus());
        assertEquals("Demo User", text(vMain, R.id.tv_name));
        ListView vMenu = (ListView) vMain.findViewById(R.id.lv_menu_list);
        assertEquals(4, vMenu.getCount());
        assertEquals("[" + vMain.getString(R.string.indexpage) + ", " + vMain.getString(R.string.alarm_msg_title) + ", "
                + vMain.getString(R.string.prompt_list) + ", " + vMain.getString(R.string.about) + "]", menuTitles(vMenu));
        // The head image opens the account screen and closes the drawer behind it.
        vMain.findViewById(R.id.head_image).performClick();
        assertEquals(AccountInfoActivity.class.getName(), nextStarted(vMain));
        settle();
        assertEquals(DragLayout.Status.Close, vMain.dl.getStatus());

        // Menu position 2 shows the msg_center fragment and position 1 the alarm_screen fragment,
        // each hiding the other and setting the title.
        clickMenu(vMain, 2);
        assertTrue(fragment(vMain, "msg_center").isVisible());
        assertEquals(vMain.getString(R.string.prompt_list), text(vMain, R.id.tv_title));
        clickMenu(vMain, 1);
        assertTrue(fragment(vMain, "alarm_screen").isVisible());
        assertFalse(fragment(vMain, "msg_center").isVisible());
        clickMenu(vMain, 2);
        assertEquals(vMain.getString(R.string.prompt_list), text(vMain, R.id.tv_title));
        clickMenu(vMain, 1);
        assertEquals(DragLayout.Status.Close, vMain.dl.getStatus());
        vMain.findViewById(R.id.imgbtn_left).performClick();
        settle();
        // With the drawer open, the first back only closes it; the next back goes from the alarm
        // fragment to the home fragment.
        vMain.onBackPressed();
        settle();
        assertEquals(DragLayout.Status.Close, vMain.dl.getStatus());
        vMain.onBackPressed();
        settle();
        assertTrue(fragment(vMain, "main_screen").isVisible());
        assertFalse(fragment(vMain, "alarm_screen").isVisible());
        assertEquals(vMain.getString(R.string.indexpage), text(vMain, R.id.tv_title));
        // On the home fragment one back only shows the exit toast; a second back right after it
        // finishes the activity.
        vMain.onBackPressed();
        assertEquals(vMain.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(vMain.isFinishing());
        vMain.onBackPressed();
        assertTrue(vMain.isFinishing());
    }

    @Test
    public void mainMenuWithoutDeviceOpensCarList() throws Exception {
        // This account has no devices, so openMain does not wait for cars.
        MainActivity vMain = openMain("0412000003", "111111", false);
        for (int i = 0; i < 3; i++) {
            // Menu positions 0 to 2 each need a device, so each one starts the car list and shows
            // the no-car toast instead.
            clickMenu(vMain, i);
            assertEquals(CarListActivity.class.getName(), nextStarted(vMain));
            assertEquals(vMain.getString(R.string.truck_none_car_list), ShadowToast.getTextOfLatestToast());
        }
        clickMenu(vMain, 3);
        assertTrue(fragment(vMain, "main_about").isVisible());
    }

    @Test
    public void alarmListPagesAndReloads() throws Exception {
        final MainActivity vMain = openMain("demo", "123456", true);
        clickMenu(vMain, 1);
        final PullDownListView vList = (PullDownListView) vMain.findViewById(R.id.alarm_listview);
        // The first page gives 10 alarm rows.
        waitForRows(vList, 10);
        assertEquals(vMain.getString(R.string.alarm_msg_title), text(vMain, R.id.tv_title));
        // newest first: a6 other, a5 obd, a4 geozone, a2 overSpeed
        assertEquals("NSW-123: Vibration at 2016-05-11 09:13:00", rowText(vList, 0));
        // Rows 0 and 1 are the obd type, row 2 the fence type and row 3 the other type, each
        // mapped to its own icon.
        assertEquals(R.drawable.alarm_obd_icon, rowIcon(vList, 0));
        assertEquals(R.drawable.alarm_obd_icon, rowIcon(vList, 1));
        assertEquals(R.drawable.alarm_weilan_icon, rowIcon(vList, 2));
        assertEquals(R.drawable.alarm_other_icon, rowIcon(vList, 3));
        assertEquals(View.GONE, vMain.findViewById(R.id.tv_none_msg).getVisibility());

        // scrolling to the end shows the loading row, which asks for page 2
        scroll(vList, 1);
        // Page 2 adds one more row, for 11 in all.
        waitForRows(vList, 11);
        assertEquals("NSW-456: Left the fence at 2016-03-28 07:55:00", rowText(vList, 10));

        // pulling down from the top reloads page 1
        scroll(vList, -1);
        pull(vList);
        // Loading is true right after the pull and false once page 1 has replaced the list.
        assertTrue(vList.isLoading());
        waitForRows(vList, 10);
        assertFalse(vList.isLoading());

        // so does the title bar's refresh button
        scroll(vList, 1);
        waitForRows(vList, 11);
        // The title-bar refresh also drops the second page, bringing the list back to 10.
        vMain.findViewById(R.id.imgbtn_right).performClick();
        waitForRows(vList, 10);
    }

    @Test
    public void alarmListWithoutAlarmsShowsNoneText() throws Exception {
        // type 1 opens the main screen on the alarm list
        final MainActivity vMain = openMain("0412000003", "111111", false, 1);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vMain.findViewById(R.id.tv_none_msg).getVisibility() == View.VISIBLE;
            }
        });
        // No AlarmInfo items are in the list, only the none text.
        assertEquals(0, rows((PullDownListView) vMain.findViewById(R.id.alarm_listview)));
    }

    @Test
    public void alarmSettingsSaveAndBack() throws Exception {
        login("demo", "123456");
        final CarListActivity vCars = Robolectric.buildActivity(CarListActivity.class).setup().get();
        final ListView vCarList = (ListView) vCars.findViewById(R.id.list);
        // getCount includes the list's extra rows, so more than 3 means the cars have loaded.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vCarList.getVisibility() == View.VISIBLE && vCarList.getCount() > 3;
            }
        });
        for (int i = 0; i < vCarList.getCount(); i++) {
            Object vCar = vCarList.getItemAtPosition(i);
            // Only the car with this imei is clicked, which opens its panel; other entries and
            // non-car rows are skipped.
            if (vCar instanceof ATParams.Car && "868120000000001".equals(((ATParams.Car) vCar).imei)) {
                vCarList.performItemClick(null, i, i);
            }
        }
        vCars.findViewById(R.id.alert).performClick();
        Intent vIntent = shadowOf(vCars).getNextStartedActivity();
        // Pager 4 is the alarm page of the settings screen.
        assertEquals(4, vIntent.getIntExtra(SettingsActivity.PAGER, -1));
        final SettingsActivity vSettings = Robolectric.buildActivity(SettingsActivity.class, vIntent).setup().get();
        settle();
        assertEquals(vSettings.getString(R.string.alarm_setting_title), text(vSettings, R.id.tv_title));

        vSettings.findViewById(R.id.alarm_type_receive_option).performClick();
        final ListView vTypes = list(vSettings, "alarm_msg_type_receive");
        waitForCount(vTypes, 2);
        // The receive-type list shows two types; position 0 is the fence type and position 1 the
        // other type.
        assertEquals("Fence alarm, Other alarms", names(vTypes, R.id.alarm_type_name));

        vTypes.performItemClick(null, 1, 1);
        settle();
        final ListView vDetail = list(vSettings, "alarm_type_detail");
        waitForCount(vDetail, 3);
        assertEquals("Other alarms", text(vSettings, R.id.tv_title));
        // The detail list shows each setting with its check box state, read from the server.
        assertEquals("SOS on, Vibration off, Power cut on", names(vDetail, R.id.alarm_setting_name));
        // Clicking the first two rows flips SOS off and Vibration on; Power cut is left alone.
        vDetail.getChildAt(0).performClick();
        vDetail.getChildAt(1).performClick();
        settle();
        assertEquals("SOS off, Vibration on, Power cut on", names(vDetail, R.id.alarm_setting_name));
        // The right title-bar button saves, then returns to the type list and shows the save
        // toast.
        vSettings.findViewById(R.id.tv_right).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vSettings.getFmgr().findFragmentByTag("alarm_msg_type_receive").isVisible();
            }
        });
        assertEquals(vSettings.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast());

        // reopening reads the saved state back
        vTypes.performItemClick(null, 1, 1);
        settle();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vDetail.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("SOS off, Vibration on, Power cut on", names(vDetail, R.id.alarm_setting_name));

        // the fence type, opened offline, shows no rows: complete saves nothing for it
        back(vSettings);
        setOnline(false);
        vTypes.performItemClick(null, 0, 0);
        settle();
        setOnline(true);
        // With no rows loaded for the fence type, the complete button shows no dialog that stays
        // open.
        vSettings.findViewById(R.id.tv_right).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // back walks 19, 18, 17, then closes
        back(vSettings);
        // Each back moves currentFrg one page down.
        assertEquals(18, vSettings.currentFrg);
        back(vSettings);
        assertEquals(17, vSettings.currentFrg);
        assertFalse(vSettings.isFinishing());
        back(vSettings);
        assertTrue(vSettings.isFinishing());
    }

    @Test
    public void alarmListOfOneTypeClosesOnBack() throws Exception {
        login("demo", "123456");
        // The activity is opened straight on its obd list page with the alarm type "obd".
        AlarmMsgActivity vAlarms = Robolectric.buildActivity(AlarmMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlarmMsgActivity.class).putExtra(AlarmMsgActivity.PAGER,
                        AlarmMsgActivity.ALARM_MSG_LIST_OBD).putExtra(AlarmMsgActivity.ALARM_TYPE, "obd")).setup().get();
        waitForRows((ListView) vAlarms.findViewById(R.id.alarm_listview), 10);
        // That page is the first one shown, so a single back closes the activity.
        back(vAlarms);
        assertTrue(vAlarms.isFinishing());
    }

    @Test
    public void messagePulledDownOfflineStopsRefreshing() throws Exception {
        MainActivity vMain = openMain("demo", "123456", true);
        MsgCenterFragment vMessages = new MsgCenterFragment();
        // commitNow adds the fragment at once, so its view exists on the next line.
        vMain.getFmgr().beginTransaction().add(R.id.fragmentRoot, vMessages, "messages").commitNow();
        final PullDownListView vList = (PullDownListView) vMessages.getView().findViewById(R.id.alarm_listview);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than 10 entries means the first page has loaded, counting the list's extra
                // rows.
                return vList.getCount() > 10;
            }
        });
        setOnline(false);
        // Offline, the pull must not leave the list in its loading state.
        pull(vList);
        assertFalse(vList.isLoading());
    }

    @Test
    public void fenceAlarmOpensTheFenceMapOfTheCar() throws Exception {
        MainActivity vMain = openMain("demo", "123456", true);
        GlobalParams.instance.setDefCar(GlobalParams.instance.mAllCarList.get(0).imei); // as the car list does
        // 20 is the page number passed with the fence_alarm tag.
        vMain.showFragment(20, "fence_alarm");
        settle();
        vMain.findViewById(R.id.set_fence_alert).performClick();
        SetFenceAlertMapActivity vFence = Robolectric.buildActivity(SetFenceAlertMapActivity.class,
                shadowOf(vMain).getNextStartedActivity()).setup().get();
        // The fence map built from the started intent stays open, so the intent carried what it
        // needs.
        assertFalse(vFence.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndChecksUpdate() throws Exception {
        MainActivity vMain = openMain("demo", "123456", true);
        clickMenu(vMain, 3);
        assertEquals(vMain.getString(R.string.about), text(vMain, R.id.tv_title));
        // The about page shows the app name with its version.
        assertEquals("Vehicle Tracker 1.3.4", text(vMain, R.id.tv_now_version));
        // The update check runs while the progress dialog shows; with no newer version it toasts
        // latest_version.
        vMain.findViewById(R.id.rel_second).performClick();
        settle();
        assertEquals(vMain.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
        // the latest dialog is the closed progress dialog: no update is offered
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // This property makes the update agent report version 135 as newest; it is cleared in
        // finally so later tests see no update.
        System.setProperty(UmengUpdateAgent.LATEST_PROPERTY, "135");
        try {
            vMain.findViewById(R.id.rel_second).performClick();
            settle();
        } finally {
            System.clearProperty(UmengUpdateAgent.LATEST_PROPERTY);
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("New version 135", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Toasts are reset so the network-error toast is the only one read.
        ShadowToast.reset();
        setOnline(false);
        vMain.findViewById(R.id.rel_second).performClick();
        // Offline, the check fails at once with tv_net_err, without any settle.
        assertEquals(vMain.getString(R.string.tv_net_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkStateFollowsConnectivity() throws Exception {
        login("demo", "123456");
        setOnline(false);
        // Offline, the app's network state is 0.
        assertEquals(0, TujunApp.mNetWorkState);
        // offline, the alarm list's request fails at once: no answer is waited for
        MainActivity vMain = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 1)).setup().get();
        // One idle is enough because the offline request fails at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, vMain.findViewById(R.id.tv_none_msg).getVisibility());
        // No loading dialog is left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        setOnline(true);
        assertTrue(TujunApp.mNetWorkState != 0);
        vMain.findViewById(R.id.imgbtn_right).performClick();
        // Once online again, the refresh button loads the 10 rows of page 1 and the none text
        // hides.
        waitForRows((ListView) vMain.findViewById(R.id.alarm_listview), 10);
        assertEquals(View.GONE, vMain.findViewById(R.id.tv_none_msg).getVisibility());
    }

    // ---- helpers ----

    /** Logs in and opens the main screen, idling until the home map has loaded the user's cars. */
    private MainActivity openMain(String pAccount, String pPassword, final boolean pHasCars) throws Exception {
        // Type 0 opens the main screen on its home fragment; type 1 opens it on the alarm list.
        return openMain(pAccount, pPassword, pHasCars, 0);
    }

    private MainActivity openMain(String pAccount, String pPassword, final boolean pHasCars, int pType)
            throws Exception {
        login(pAccount, pPassword);
        Intent vIntent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", pType);
        final MainActivity vMain = Robolectric.buildActivity(MainActivity.class, vIntent).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Accounts without cars skip the wait, since the list would stay empty.
                return !pHasCars || !GlobalParams.instance.mAllCarList.isEmpty();
            }
        });
        settle();
        return vMain;
    }

    private static ListView list(TitleBarFragmentActivity pHost, String pTag) {
        // settle first so the fragment's view exists before its list is looked up.
        settle();
        return (ListView) pHost.getFmgr().findFragmentByTag(pTag).getView().findViewById(R.id.listview);
    }

    private void waitForCount(final ListView pList, final int pCount) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count includes any header rows of the list.
                return pList.getCount() == pCount;
            }
        });
        // names reads child views, so settle lets the list lay out its rows first.
        settle();
    }

    /** The rows' texts, each followed by on or off where the row has a check box. */
    private static String names(ListView pList, int pTextId) {
        StringBuilder vNames = new StringBuilder();
        // Only rows laid out as children are read, not every adapter item.
        for (int i = 0; i < pList.getChildCount(); i++) {
            View vRow = pList.getChildAt(i);
            vNames.append(i == 0 ? "" : ", ").append(((TextView) vRow.findViewById(pTextId)).getText());
            View vCheck = vRow.findViewById(R.id.alarm_setting_check);
            // Rows without an alarm_setting_check box get no on or off suffix.
            if (vCheck != null) {
                vNames.append(((CheckBox) vCheck).isChecked() ? " on" : " off");
            }
        }
        return vNames.toString();
    }

    private static void back(android.app.Activity pActivity) {
        // A full down-and-up pair is sent, as a key press would, then posted work runs.
        pActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Switches the device's network and lets the manifest's receiver hear of it. */
    private static void setOnline(boolean pOnline) {
        Context vApp = RuntimeEnvironment.getApplication();
        ConnectivityManager vManager = (ConnectivityManager) vApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active wifi network means online; null means no network.
        shadowOf(vManager).setActiveNetworkInfo(pOnline ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast reaches the receiver only when the main looper runs, hence the idle after
        // it.
        vApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForRows(final ListView pList, final int pRows) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the AlarmInfo count until it equals pRows.
                return rows(pList) == pRows;
            }
        });
    }

    /** The alarm rows, without the header and the loading row. */
    private static int rows(ListView pList) {
        int vRows = 0;
        for (int i = 0; i < pList.getCount(); i++) {
            // Header, loading and other non-alarm items add 0.
            vRows += pList.getItemAtPosition(i) instanceof ATParams.AlarmInfo ? 1 : 0;
        }
        return vRows;
    }

    private static View row(ListView pList, int pRow) {
        // The index is moved past the header views, and a null convert view makes the adapter
        // build a fresh row.
        int vPosition = pRow + pList.getHeaderViewsCount();
        return pList.getAdapter().getView(vPosition, null, pList);
    }

    private static String rowText(ListView pList, int pRow) {
        return ((TextView) row(pList, pRow).findViewById(R.id.msg_content)).getText().toString();
    }

    private static int rowIcon(ListView pList, int pRow) {
        ImageView vIcon = (ImageView) row(pList, pRow).findViewById(R.id.sos_info_item_left_img);
        // The resource id the drawable was made from, so tests compare icons by drawable id.
        return shadowOf(vIcon.getDrawable()).getCreatedFromResId();
    }

    /** Scrolls the list to its end (1) or its top (-1), as a finger would. */
    private static void scroll(ListView pList, int pDirection) {
        // Eight half-height steps move the list four heights in pDirection, then settle lets
        // paging react.
        for (int i = 0; i < 8; i++) {
            pList.scrollListBy(pDirection * pList.getHeight() / 2);
        }
        settle();
    }

    /** Pulls the list down from its top by its height, as a finger would. */
    private static void pull(ListView pList) {
        // For a height of 800 the finger goes from y 5 to 400 to 795, a pull of 790 pixels in two
        // moves.
        int vPull = pList.getHeight() - 10;
        touch(pList, MotionEvent.ACTION_DOWN, 5);
        touch(pList, MotionEvent.ACTION_MOVE, 5 + vPull / 2);
        touch(pList, MotionEvent.ACTION_MOVE, 5 + vPull);
        touch(pList, MotionEvent.ACTION_UP, 5 + vPull);
    }

    private static void touch(View pView, int pAction, int pY) {
        // downTime is 0 for every event, and each event is recycled after dispatch.
        MotionEvent vEvent = MotionEvent.obtain(0, SystemClock.uptimeMillis(), pAction, 50, pY, 0);
        pView.dispatchTouchEvent(vEvent);
        vEvent.recycle();
    }

    private void clickMenu(MainActivity pMain, int pPosition) {
        ListView vMenu = (ListView) pMain.findViewById(R.id.lv_menu_list);
        // The row view is built by the adapter and passed to performItemClick, then settle lets
        // the fragment switch finish.
        vMenu.performItemClick(vMenu.getAdapter().getView(pPosition, null, vMenu), pPosition, pPosition);
        settle();
    }

    private static String menuTitles(ListView pMenu) {
        StringBuilder vTitles = new StringBuilder("[");
        for (int i = 0; i < pMenu.getCount(); i++) {
            View vRow = pMenu.getAdapter().getView(i, null, pMenu);
            vTitles.append(i == 0 ? "" : ", ").append(((TextView) vRow.findViewById(R.id.menu_name)).getText());
        }
        return vTitles.append(']').toString();
    }

    private static Fragment fragment(MainActivity pMain, String pTag) {
        return pMain.getFmgr().findFragmentByTag(pTag);
    }

    private static String nextStarted(android.app.Activity pActivity) {
        Intent vIntent = shadowOf(pActivity).getNextStartedActivity();
        // Returns null when nothing was started.
        return vIntent == null ? null : vIntent.getComponent().getClassName();
    }

    private static String text(android.app.Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    /** Lets posted work and animations run. */
    private static void settle() {
        // Runs the main looper over one second of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
