package com.fennovel.houshijing2.utils;

public class Constant {
    /** Key shared with the server for the DES-encrypted account and passwords. */
    public static String DES_KEY = "fennovel";
}
