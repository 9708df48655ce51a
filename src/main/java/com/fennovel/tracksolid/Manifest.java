package com.fennovel.tracksolid;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name prefixed with the application package name.
     */
    public static final String JPUSH_MESSAGE="com.fennovel.tracksolid.permission.JPUSH_MESSAGE";
  }
}
