package com.fennovel.houshijing2.utils;

import com.talrator.tujun2.action.ATParams;

public class ToolsUtil {

    /**
     * The user's phone number, or the e-mail address when no phone is set.
     */
    public static String getPhoneOrEmail(ATParams.LoginRspData pUser) {
        if (pUser.phone != null && pUser.phone.length() > 0 && !pUser.phone.equals("null")) {
            return pUser.phone;
        }
        return pUser.email;
    }
}
