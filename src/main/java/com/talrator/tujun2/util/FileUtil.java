package com.talrator.tujun2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtil {

    /**
     * Creates the directory and its parents when they are missing.
     */
    public static void initDir(String pPath) {
        File vDir = new File(pPath);
        if (!vDir.exists() && !vDir.mkdirs()) {
            LogUtil.log("FileUtil", "cannot create " + pPath);
        }
    }

    /**
     * Writes the object to the file with Java serialization, replacing what was there.
     */
    public static void putObject(String pPath, Object pObject) {
        ObjectOutputStream vOut = null;
        try {
            vOut = new ObjectOutputStream(new FileOutputStream(pPath));
            vOut.writeObject(pObject);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(vOut);
        }
    }

    /**
     * Reads back an object written by putObject; null when the file is missing or unreadable.
     */
    public static Object getObject(String pPath) {
        ObjectInputStream vIn = null;
        try {
            vIn = new ObjectInputStream(new FileInputStream(pPath));
            return vIn.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(vIn);
        }
    }

    private static void close(java.io.Closeable pStream) {
        if (pStream != null) {
            try {
                pStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
