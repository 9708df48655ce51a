/*
 * Robolectric tests that run the account flows screen by screen: first start with the guide, login
 * and its refusals, silent re-login, registration followed by adding a device, password reset by
 * mail, password change, renaming and logout. Each step types into a screen's fields, clicks, and
 * follows the intent the screen starts. next waits through awaitStarted, pops that intent, checks
 * its target class and builds the target with it. Waits go through the inherited idleUntil with a
 * condition on started intents, the latest toast or shared state. Login state carried between
 * screens is read from SharedPref.instance and GlobalParams.instance.
 */
package com.talrator.tujun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fennovel.tracksolid.R;
import com.talrator.tujun2.activity.AddOrEditCarActivity;
import com.talrator.tujun2.activity.ForgetPasswordActivity;
import com.talrator.tujun2.activity.ForgetPasswordConfirmActivity;
import com.talrator.tujun2.activity.GuideActivity;
import com.talrator.tujun2.modules.device.DeviceAddActivity;
import com.talrator.tujun2.modules.device.InputActivity;
import com.talrator.tujun2.modules.device.RegisterAddDeviceSucActivity;
import com.talrator.tujun2.modules.user.AccountInfoActivity;
import com.talrator.tujun2.modules.user.EnterAccountActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.modules.user.PasswordSettingActivity;
import com.talrator.tujun2.modules.user.RegisterCountActivity;
import com.talrator.tujun2.modules.user.UpdatePwdActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Callable;

/** The account jobs through the real screens against the stand-in server. */
public class AccountJobsTest extends ServerTestCase {

    @Test
    public void firstStartPassesTheGuideOnce() throws Exception {
        // The default locale is switched for this test alone; the finally block restores it so
        // later tests in the same JVM keep the old default.
        Locale vOld = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            // On a first start the login screen hands over to the guide and finishes itself, as
            // the next assertion checks.
            LoginActivity vFirst = Robolectric.buildActivity(LoginActivity.class).setup().get();
            GuideActivity vGuide = next(vFirst, GuideActivity.class);
            assertTrue(vFirst.isFinishing());
            vGuide.findViewById(R.id.btn_guide_start).performClick();
            next(vGuide, LoginActivity.class);
            // A second login screen built after the guide starts nothing, so the guide shows only
            // once, and the new screen opens with an empty account field.
            LoginActivity vSecond = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertNull(shadowOf(vSecond).getNextStartedActivity());
            assertEquals("", text(vSecond, R.id.edit_count));
            assertEquals(vSecond.getString(R.string.login), text(vSecond, R.id.btn_login));
        } finally {
            Locale.setDefault(vOld);
        }
    }

    @Test
    public void loginOpensMainWithTheUsersName() throws Exception {
        // submitLogin does not wait. next waits until the login screen starts MainActivity, and
        // only then are the toast, the shown name and the stored login checked.
        LoginActivity vLogin = submitLogin("demo", "123456");
        MainActivity vMain = next(vLogin, MainActivity.class);
        assertEquals(vLogin.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("Demo User", text(vMain, R.id.tv_name));
        assertTrue(SharedPref.instance.isAutologin());
        assertEquals("demo", SharedPref.instance.getUserAccount());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        // Empty fields are refused at once: their toasts are read right after the click, without
        // any wait.
        LoginActivity vLogin = submitLogin("", "123456");
        assertEquals(vLogin.getString(R.string.account_null), ShadowToast.getTextOfLatestToast());
        vLogin = submitLogin("demo", "");
        assertEquals(vLogin.getString(R.string.pswd_null), ShadowToast.getTextOfLatestToast());
        // The wrong-password toast is awaited instead. Afterwards nothing has been started and
        // auto-login stays off.
        vLogin = submitLogin("demo", "wrong1");
        awaitToast("Wrong account or password");
        assertNull(shadowOf(vLogin).getNextStartedActivity());
        assertFalse(SharedPref.instance.isAutologin());
    }

    @Test
    public void nextStartLogsInSilently() throws Exception {
        loginDemo();
        GlobalParams.instance.user = null; // a new process knows only the stored login
        // With a stored login, the login screen goes straight to MainActivity. The wait below
        // lasts until the user is loaded again, and only then is the name checked.
        MainActivity vMain = next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalParams.instance.user != null;
            }
        });
        assertEquals("Demo User", text(vMain, R.id.tv_name));
    }

    @Test
    public void registerWithAPhoneAndAddADevice() throws Exception {
        RegisterCountActivity vCount = Robolectric.buildActivity(RegisterCountActivity.class).setup().get();
        type(vCount, R.id.edit_register_phone, "0412000009");
        // Asking for a code disables the button and starts a countdown that shows the seconds
        // left, starting at 60.
        vCount.findViewById(R.id.btn_get_code).performClick();
        assertFalse(vCount.findViewById(R.id.btn_get_code).isEnabled());
        assertEquals("60" + vCount.getString(R.string.seconds), text(vCount, R.id.btn_get_code));
        awaitToast(vCount.getString(R.string.phoneOrEamil_send_ok_check_msg));
        for (int i = 0; i < 60; i++) { // the countdown, a second at a time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Sixty one-second idles of the main looper let the whole countdown run out, so the button
        // is enabled again.
        assertTrue(vCount.findViewById(R.id.btn_get_code).isEnabled());
        // The code typed is the one mServer holds for this phone number.
        type(vCount, R.id.edit_identifying_code, mServer.getCode("0412000009"));
        vCount.findViewById(R.id.btn_next).performClick();

        PasswordSettingActivity vPwd = next(vCount, PasswordSettingActivity.class);
        // Both password fields get the same value. Finishing then opens the device-add screen with
        // its after-registration part shown.
        type(vPwd, R.id.edit_register_password, "secret1");
        type(vPwd, R.id.edit_identifying_code, "secret1");
        vPwd.findViewById(R.id.btn_finish).performClick();
        DeviceAddActivity vAdd = next(vPwd, DeviceAddActivity.class);
        assertTrue(vAdd.findViewById(R.id.device_regist_suc_add).isShown());
        assertEquals(vPwd.getString(R.string.reg_ok), ShadowToast.getTextOfLatestToast());

        vAdd.findViewById(R.id.tv_input_imei).performClick();
        // The request is peeked before next pops it, because receiveResult needs the very intent
        // that was started to match the result to its request.
        Intent vAsk = shadowOf(vAdd).peekNextStartedActivity();
        InputActivity vInput = next(vAdd, InputActivity.class);
        type(vInput, R.id.edit_input_imei, "868120000000003");
        vInput.findViewById(R.id.btn_next).performClick();
        // Robolectric does not pass results between activities built separately, so
        // InputActivity's result code and intent are handed back to the device-add screen by hand.
        shadowOf(vAdd).receiveResult(vAsk, shadowOf(vInput).getResultCode(), shadowOf(vInput).getResultIntent());

        // The IMEI result makes the device-add screen start the car form. awaitStarted returns
        // that intent without popping it, so it serves again for receiveResult.
        vAsk = awaitStarted(vAdd);
        AddOrEditCarActivity vCar = next(vAdd, AddOrEditCarActivity.class);
        // The car form arrives with the IMEI typed on the input screen.
        assertEquals("868120000000003", text(vCar, R.id.imei));
        type(vCar, R.id.name, "Hatch");
        type(vCar, R.id.No, "NSW-999");
        vCar.findViewById(R.id.done_btn).performClick();
        awaitToast(vCar.getString(R.string.add_device_successful));
        // Only the result code is handed back here; no result intent is passed.
        shadowOf(vAdd).receiveResult(vAsk, shadowOf(vCar).getResultCode(), null);

        // Once the car is added, the device-add screen moves on to the success screen. Finishing
        // there opens Main, which shows the new account by its phone number.
        RegisterAddDeviceSucActivity vDone = next(vAdd, RegisterAddDeviceSucActivity.class);
        vDone.findViewById(R.id.btn_finish).performClick();
        MainActivity vMain = next(vDone, MainActivity.class);
        assertEquals("0412000009", text(vMain, R.id.tv_name));
    }

    @Test
    public void forgottenPasswordIsReplacedByMail() throws Exception {
        EnterAccountActivity vEnter = Robolectric.buildActivity(EnterAccountActivity.class).setup().get();
        // Two accounts are refused, each with its own message resource, before a known account is
        // let through.
        type(vEnter, R.id.edit_input_account, "nobody");
        vEnter.findViewById(R.id.btn_next).performClick();
        awaitToast(vEnter.getString(R.string.ret_code_401));
        type(vEnter, R.id.edit_input_account, "0412000002");
        vEnter.findViewById(R.id.btn_next).performClick();
        awaitToast(vEnter.getString(R.string.ret_code_402));
        type(vEnter, R.id.edit_input_account, "demo");
        vEnter.findViewById(R.id.btn_next).performClick();

        ForgetPasswordActivity vForget = next(vEnter, ForgetPasswordActivity.class);
        // The reset screen opens with the demo account's mail address already filled in, and the
        // code is sent there.
        assertEquals("demo@example.com", text(vForget, R.id.edit_register_phone));
        vForget.findViewById(R.id.btn_get_code).performClick();
        awaitToast(vForget.getString(R.string.phoneOrEamil_send_ok_check_msg));
        // The code typed is the one mServer holds for that address.
        type(vForget, R.id.edit_identifying_code, mServer.getCode("demo@example.com"));
        vForget.findViewById(R.id.btn_next).performClick();

        ForgetPasswordConfirmActivity vConfirm = next(vForget, ForgetPasswordConfirmActivity.class);
        // the resend countdown ticks from its own thread for a minute: stopped with the screen
        ((Timer) ReflectionHelpers.getField(vForget, "timer")).cancel();
        type(vConfirm, R.id.edit_register_password, "fresh99");
        type(vConfirm, R.id.edit_identifying_code, "fresh99");
        vConfirm.findViewById(R.id.btn_finish).performClick();
        next(vConfirm, LoginActivity.class);
        assertEquals(vConfirm.getString(R.string.pwd_revision_OK), ShadowToast.getTextOfLatestToast());
        // The reset is checked by logging in: the old password is refused and the new one opens
        // Main.
        assertOnlyNewPasswordWorks("123456", "fresh99");
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        loginDemo();
        AccountInfoActivity vInfo = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        vInfo.findViewById(R.id.tv_account_update_password).performClick();
        UpdatePwdActivity2 vUpdate = next(vInfo, UpdatePwdActivity2.class);
        // A wrong old password is refused with error_pswd. The new-password fields stay filled for
        // the retry below.
        type(vUpdate, R.id.old_pwd, "badold1");
        type(vUpdate, R.id.new_pwd, "newer77");
        type(vUpdate, R.id.new_pwd_again, "newer77");
        vUpdate.findViewById(R.id.btn_next).performClick();
        awaitToast(vUpdate.getString(R.string.error_pswd));
        type(vUpdate, R.id.old_pwd, "123456");
        vUpdate.findViewById(R.id.btn_next).performClick();
        next(vUpdate, LoginActivity.class);
        assertEquals(vUpdate.getString(R.string.pwd_revision_OK), ShadowToast.getTextOfLatestToast());
        // A successful change stores the new password for the next silent login.
        assertEquals("newer77", SharedPref.instance.getUserPwd());
        // Auto-login is turned off so the login screens that assertOnlyNewPasswordWorks builds do
        // not go straight to Main with the stored login, as they do in nextStartLogsInSilently.
        SharedPref.instance.setAutologin(false);
        assertOnlyNewPasswordWorks("123456", "newer77");
    }

    @Test
    public void renameSavesTheNickname() throws Exception {
        loginDemo();
        AccountInfoActivity vInfo = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        assertEquals("Demo User", text(vInfo, R.id.text_nickname));
        vInfo.findViewById(R.id.text_nickname).performClick();
        // Idling lets the nickname dialog open before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog vDialog = ShadowDialog.getLatestDialog();
        type(vDialog.findViewById(R.id.message), "Road Runner");
        vDialog.findViewById(R.id.dialog_positive).performClick();
        // The toast is awaited; after it, the label shows the new name and the dialog has closed.
        awaitToast(vInfo.getString(R.string.revision_OK));
        assertEquals("Road Runner", text(vInfo, R.id.text_nickname));
        assertFalse(vDialog.isShowing());
    }

    @Test
    public void logoutReturnsToTheLoginForm() throws Exception {
        loginDemo();
        AccountInfoActivity vInfo = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        vInfo.findViewById(R.id.btn_account_exit).performClick();
        Dialog vDialog = ShadowDialog.getLatestDialog();
        // Logging out asks first, and confirming returns to the login screen.
        assertEquals(vInfo.getString(R.string.is_exit), ((TextView) vDialog.findViewById(R.id.alert_msg)).getText().toString());
        vDialog.findViewById(R.id.ok).performClick();
        next(vInfo, LoginActivity.class);
        LoginActivity vLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The next login screen starts nothing, keeps the account and leaves the password field
        // empty.
        assertNull(shadowOf(vLogin).getNextStartedActivity());
        assertEquals("demo", text(vLogin, R.id.edit_count));
        assertEquals("", text(vLogin, R.id.edit_password));
    }

    /** Logs in and forgets the screens that it started. */
    private void loginDemo() throws Exception {
        login("demo", "123456");
        // getNextStartedActivity pops one intent per call, so the loop empties the application's
        // queue and later checks see nothing left over from login.
        while (shadowOf(TujunApp.instance).getNextStartedActivity() != null) {
            // drained
        }
    }

    private void assertOnlyNewPasswordWorks(String pOld, String pNew) throws Exception {
        submitLogin("demo", pOld);
        awaitToast("Wrong account or password");
        next(submitLogin("demo", pNew), MainActivity.class);
    }

    private LoginActivity submitLogin(String pAccount, String pPassword) {
        // Builds a new login screen on each call and returns right after the click, without
        // waiting for any answer.
        LoginActivity vLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(vLogin, R.id.edit_count, pAccount);
        type(vLogin, R.id.edit_password, pPassword);
        vLogin.findViewById(R.id.btn_login).performClick();
        return vLogin;
    }

    /** Waits for pFrom to start pClass, then builds it with that intent. */
    private <T extends Activity> T next(Activity pFrom, Class<T> pClass) throws Exception {
        // awaitStarted only peeks, and the pop below removes the intent so the next call waits for
        // the following start. The target is built with that same intent so its extras reach it.
        Intent vIntent = awaitStarted(pFrom);
        shadowOf(pFrom).getNextStartedActivity();
        assertEquals(pClass.getName(), vIntent.getComponent().getClassName());
        return Robolectric.buildActivity(pClass, vIntent).setup().get();
    }

    private Intent awaitStarted(final Activity pFrom) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(pFrom).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(pFrom).peekNextStartedActivity();
    }

    private void awaitToast(final String pText) throws Exception {
        // Compares only the latest toast's text, so an earlier toast with the same text that is
        // still the latest already meets the wait.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pText.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String text(Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    /**
     * Sets the text directly on the view, as typing would leave it, without sending key events.
     */
    private static void type(Activity pActivity, int pId, String pText) {
        type(pActivity.findViewById(pId), pText);
    }

    private static void type(android.view.View pView, String pText) {
        ((TextView) pView).setText(pText);
    }
}
