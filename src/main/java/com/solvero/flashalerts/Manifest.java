package com.solvero.flashalerts;

/**
 * Holds the flashlight permission name as a string constant.
 */
public final class Manifest {
    public static final class permission {
        /** Permission to use the flash on the device */
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
