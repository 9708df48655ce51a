/*
 * Callback contract that delivers an address looked up as a single string.
 */
package com.fennovel.map.listener;

public interface OnGetAddressCallback {
    void onGetAddress(String address);
}
