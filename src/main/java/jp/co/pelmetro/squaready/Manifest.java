/*
 * Holds the app's own C2D_MESSAGE permission name as a constant.
 */
package jp.co.pelmetro.squaready;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.pelmetro.squaready.permission.C2D_MESSAGE";
    }
}
