package com.norronex.tppnotifier;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated from the manifest. The name is the package name plus ".permission.C2D_MESSAGE".
     */
    public static final class permission {
        /**
         * Used by application to prevent other applications from intercepting push notifications
         */
        public static final String C2D_MESSAGE="com.norronex.tppnotifier.permission.C2D_MESSAGE";
    }
}
