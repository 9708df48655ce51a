/*
 * Holds the session state for the whole process: the logged-in user, car state, the loaded car
 * list and the current default car. The constructor publishes itself through the static instance,
 * so it must run before anything reads GlobalParams.instance. The default IMEI is saved per
 * account through SharedPref, but car is looked up in the in-memory list.
 */
package com.talrator.tujun2;

import android.content.Context;

import com.talrator.tujun2.action.ATParams;

import java.util.ArrayList;
import java.util.List;

public class GlobalParams{
    public static final int REQUESTCODE_1 = 1;
    public static final int REQUESTCODE_2 = 2;
    public static GlobalParams instance;

    public ATParams.LoginRspData user;
    public ATParams.CarState carState;
    public List<ATParams.Car> mAllCarList = new ArrayList<ATParams.Car>();
    private String mDefIMEI = "";
    public ATParams.Car car;

    public GlobalParams(Context ctx) {
        instance = this;
    }


    /**
     * Saves the IMEI under the current account and then looks up car in mAllCarList. An IMEI that
     * is not in the list leaves car null, so the list should be set first.
     */
    public void setDefCar(String imei) {
        mDefIMEI = imei;
        car = getDefCar();
        SharedPref.instance.setCurUserDefCar(SharedPref.instance.getUserAccount(), imei);
    }

    /**
     * Reads the saved value rather than mDefIMEI, so it reflects the last setDefCar even after a
     * restart. It returns an empty string when nothing is saved.
     */
    public String getDefCarIMEI() {
        return SharedPref.instance.getCurUserDefCar(SharedPref.instance.getUserAccount());
    }

    public ATParams.Car getDefCar() {
        for (int i = 0; i < mAllCarList.size(); i++) {
            if (mAllCarList.get(i).imei.equals(mDefIMEI)) {
                return mAllCarList.get(i);
            }
        }
        return null;
    }

    public List<ATParams.Car> getAllList() {
        return this.mAllCarList;
    }

    public void setAllList(List<ATParams.Car> pAllList) {
        instance.mAllCarList = pAllList;
    }


}
