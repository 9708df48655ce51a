/*
 * Turns a numeric result code into a localized message for the user.
 */
package com.talrator.tujun2.util;

import android.content.Context;

import com.fennovel.tracksolid.R;

/**
 * The text shown for a server result code.
 */
public class RetCode {

    public static String getCodeMsg(Context pContext, int pCode) {
        switch (pCode) {
            case 401:
                return pContext.getString(R.string.ret_code_401);
            case 402:
                return pContext.getString(R.string.ret_code_402);
            case 12001:
                return pContext.getString(R.string.error_pswd);
            default:
                // Any other code gets the generic failure text with the code appended, e.g. 500
                // ends in " (500)".
                return pContext.getString(R.string.operation_failure) + " (" + pCode + ")";
        }
    }
}
