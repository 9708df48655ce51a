/*
 * Holds the app's storage paths, built once at class load from one root folder under external
 * storage.
 */
package com.talrator.tujun2.util;

import android.os.Environment;

import java.io.File;

/**
 * App-wide constants.
 */
public class C {

    public static class invariant {
        // 应用在外部存储上的根目录
        private static final String ROOT_DIR = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "tujun" + File.separator;
        /**
         * Unlike the root, these paths end without a separator.
         */
        public static final String VIDEO_DIR = ROOT_DIR + "video";
        public static final String PICTURE_DIR = ROOT_DIR + "picture";
        public static final String FTP_DIR = ROOT_DIR + "ftp";
    }
}
