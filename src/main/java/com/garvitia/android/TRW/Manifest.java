/*
 * Holds the permission string constant for C2DM messaging under this package's name.
 */
package com.garvitia.android.TRW;

public final class Manifest {
    public Manifest() {}

    public static final class permission {
        /**
         * Permission used for C2DM
         */
        public static final java.lang.String C2D_MESSAGE = "com.garvitia.android.TRW.permission.C2D_MESSAGE";
    }
}
