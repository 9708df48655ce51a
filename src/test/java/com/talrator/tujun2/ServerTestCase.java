package com.talrator.tujun2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.fennovel.tracksolid.R;
import com.loopj.android.http.AsyncHttpClient;
import com.talrator.stub.ApiServer;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs each test against a fresh stand-in server that the server.host setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    protected ApiServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new ApiServer();
        String vHost = mServer.start();
        System.setProperty("server.host", vHost);
        // read once per class load, so a later test's new port is handed on here
        HttpUtils.API_HOST = vHost + "/api";
    }

    @After
    public void stopServer() throws Exception {
        // the app's requests still on their way are answered within the test, so none reaches the next
        AsyncHttpClient vClient = ReflectionHelpers.getStaticField(com.fennovel.map.action.HttpUtils.class, "mClient");
        if (vClient != null) {
            final ThreadPoolExecutor vRequests = (ThreadPoolExecutor) vClient.getThreadPool();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return vRequests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
                }
            });
        }
        mServer.stop();
    }

    /** Idles the main looper until pCondition holds, as the answers arrive from the server. */
    protected void idleUntil(Callable<Boolean> pCondition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pCondition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Logs in through the login screen, as a user would. */
    protected void login(String pAccount, String pPassword) throws Exception {
        LoginActivity vLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) vLogin.findViewById(R.id.edit_count)).setText(pAccount);
        ((EditText) vLogin.findViewById(R.id.edit_password)).setText(pPassword);
        ((Button) vLogin.findViewById(R.id.btn_login)).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalParams.instance.user != null;
            }
        });
    }
}
