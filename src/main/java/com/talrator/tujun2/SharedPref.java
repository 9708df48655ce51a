/*
 * Wraps the private "user_pref" preferences file with typed getters and setters. The constructor
 * publishes instance and opens the file through TujunApp.instance, so it must run after that field
 * is set, as TujunApp.initData does. Every setter commits synchronously before returning. Getters
 * fall back to "" or false, except the unlock and trunk settings, which default to 1.
 */
package com.talrator.tujun2;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    public static SharedPreferences mShpr;
    public static SharedPref instance;

    public SharedPref() {
        instance = this;
        mShpr = TujunApp.instance.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
    }


    /**
     * Returns false until setExecute(true) has been committed.
     */
    public boolean isExecute() {
        return mShpr.getBoolean("sp_executed", false);
    }

    public void setExecute(boolean bExe) {
        SharedPreferences.Editor editor = mShpr.edit();
        editor.putBoolean("sp_executed", bExe);
        editor.commit();
    }

    /**
     * Writes the user id, account and password in one commit, so the three change together.
     */
    public void setUserLogin(String userID, String account, String pwd) {
        SharedPreferences.Editor editor = mShpr.edit();
        editor.putString("user_userid", userID);
        editor.putString("user_account", account);
        editor.putString("user_pwd", pwd);
        editor.commit();
    }

    public void setUserPwd(String pwd) {
        SharedPreferences.Editor editor = mShpr.edit();
        editor.putString("user_pwd", pwd);
        editor.commit();
    }

    public String getUserUserID() {
        return mShpr.getString("user_userid", "");
    }

    public boolean isAutologin() {
        return mShpr.getBoolean("user_auto_login", false);
    }

    public void setAutologin(boolean value) {
        mShpr.edit().putBoolean("user_auto_login", value).commit();
    }

    public void setUserName(String name) {
        mShpr.edit().putString("user_name", name).commit();
    }

    public String getUserName() {
        return mShpr.getString("user_name", "");
    }

    public String getUserAccount() {
        return mShpr.getString("user_account", "");
    }

    public String getUserPwd() {
        return mShpr.getString("user_pwd", "");
    }

    /**
     * Uses the account string itself as the key, so each account keeps its own default IMEI in the
     * same file as the other settings.
     */
    public void setCurUserDefCar(String account, String imei) {
        SharedPreferences.Editor editor = mShpr.edit();
        editor.putString(account, imei);
        editor.commit();
    }

    /**
     * Returns "" when this account has never saved a default car.
     */
    public String getCurUserDefCar(String account) {
        return mShpr.getString(account, "");
    }


    public void setSettingUNLOCK(int val) {
        SharedPreferences.Editor editor = mShpr.edit();
        editor.putInt("setting_unlock", val);
        editor.commit();
    }

    public int getSettingUNLOCK() {
        // Returns 1 when the value has never been set; setSettingTRUNK and getSettingTRUNK follow
        // the same pattern.
        return mShpr.getInt("setting_unlock", 1);
    }

    public void setSettingTRUNK(int val) {
        SharedPreferences.Editor editor = mShpr.edit();
        editor.putInt("setting_trunk", val);
        editor.commit();
    }

    public int getSettingTRUNK() {
        return mShpr.getInt("setting_trunk", 1);
    }

    public void setBleDefDev(String mac) {
        SharedPreferences.Editor editor = mShpr.edit();
        editor.putString("ble_def_dev", mac);
        editor.commit();
    }

    public String getBleDefDev() {
        return mShpr.getString("ble_def_dev", "");
    }

}
