package com.talrator.tujun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.fennovel.tracksolid.R;
import com.talrator.tujun2.modules.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsLoginForm() {
        assertNotNull(TujunApp.instance);
        LoginActivity vLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText vAccount = (EditText) vLogin.findViewById(R.id.edit_count);
        assertEquals("", vAccount.getText().toString());
        assertNotNull(vLogin.findViewById(R.id.btn_login));
    }
}
