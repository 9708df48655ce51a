/*
 * Shows a short toast, from either a string resource id or plain text, on the given context.
 */
package com.talrator.tujun2.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context pContext, int pResId) {
        Toast.makeText(pContext, pResId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context pContext, String pText) {
        Toast.makeText(pContext, pText, Toast.LENGTH_SHORT).show();
    }
}
