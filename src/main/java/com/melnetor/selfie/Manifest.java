/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package com.melnetor.selfie;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="sweetcamera.pro.beautyplus.permission.C2D_MESSAGE";
    }
}
