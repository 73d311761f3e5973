/*
 * Holds the package's cloud-to-device message permission name as a constant.
 */
package com.welvonia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welvonia.permission.C2D_MESSAGE";
    }
}
