package com.talrator.tujun2.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{7,15}$");
    private static final String[] DIRECTIONS = {"North", "Northeast", "East", "Southeast",
            "South", "Southwest", "West", "Northwest"};

    /**
     * The language of the device, e.g. "zh".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Language and country as the geocoder takes them, e.g. "zh-CN".
     */
    public static String getLanguageCountry() {
        Locale vLocale = Locale.getDefault();
        String vCountry = vLocale.getCountry();
        return vCountry.length() > 0 ? vLocale.getLanguage() + "-" + vCountry : vLocale.getLanguage();
    }

    /**
     * True for an e-mail address or a phone number (7 to 15 digits, an optional leading +).
     */
    public static boolean checkEmailAndPhone(String pText) {
        String vText = pText.trim();
        return EMAIL.matcher(vText).matches() || PHONE.matcher(vText).matches();
    }

    public static int getScreenWidth(Context pContext) {
        return pContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context pContext) {
        return pContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The compass point nearest to a heading in degrees, e.g. 100 gives "East".
     */
    public static String getDirection(int pDegrees) {
        int vDegrees = (pDegrees % 360 + 360) % 360;
        return DIRECTIONS[((vDegrees * 2 + 45) / 90) % 8];
    }

    /**
     * Two decimals, e.g. 2.5 gives "2.50".
     */
    public static String decimals2(double pValue) {
        return String.format(Locale.US, "%.2f", pValue);
    }

    /**
     * Seconds as hours, minutes and seconds, e.g. 3725 gives "01:02:05".
     */
    public static String secToTime(int pSeconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", pSeconds / 3600, pSeconds % 3600 / 60, pSeconds % 60);
    }

    /**
     * Copies every instance field of pSrc into pDest, an object of the same class.
     */
    public static void copyProperties(Object pSrc, Object pDest) throws Exception {
        for (Field vField : pSrc.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(vField.getModifiers())) {
                vField.setAccessible(true);
                vField.set(pDest, vField.get(pSrc));
            }
        }
    }

    /**
     * Shows the soft keyboard, or hides it when it is showing.
     */
    public static void toggleSoftIMM(Context pContext, View pView) {
        InputMethodManager vIMM = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        vIMM.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void closeIMM(Context pContext, View pView) {
        InputMethodManager vIMM = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        vIMM.hideSoftInputFromWindow(pView.getWindowToken(), 0);
    }

    /**
     * Colours the part of the text in brackets, e.g. the plate in "Car [A12345] left the fence".
     * Null when the text has no bracketed part.
     */
    public static SpannableStringBuilder getColor(Context pContext, String pText, int pColorRes) {
        if (pText == null) {
            return null;
        }
        int vStart = indexOfAny(pText, "[【", 0);
        int vEnd = vStart < 0 ? -1 : indexOfAny(pText, "]】", vStart + 1);
        if (vEnd < 0) {
            return null;
        }
        SpannableStringBuilder vBuilder = new SpannableStringBuilder(pText);
        vBuilder.setSpan(new ForegroundColorSpan(pContext.getResources().getColor(pColorRes)),
                vStart, vEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return vBuilder;
    }

    private static int indexOfAny(String pText, String pChars, int pFrom) {
        for (int i = pFrom; i < pText.length(); i++) {
            if (pChars.indexOf(pText.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
