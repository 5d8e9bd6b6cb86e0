/*
 * Holds one permission name as a constant string for reference.
 */
package com.custom.keyboard;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.LatestKeyboardThemes.permission.C2D_MESSAGE";
    }
}
