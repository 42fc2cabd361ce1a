package com.norverio.hanyoyo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest; the string is prefixed with the application package name.
         */
        public static final String JPUSH_MESSAGE = "com.norverio.hanyoyo.permission.JPUSH_MESSAGE";
    }
}
