package com.talrator.tujun2.map;

public interface OnGetAddressCallback {
    void onGetAddress(String address);
}
