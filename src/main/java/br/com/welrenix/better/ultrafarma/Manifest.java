/*
 * Exposes the app's custom permission name as a string constant for lookup.
 */
package br.com.welrenix.better.ultrafarma;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.welrenix.better.ultrafarma.permission.C2D_MESSAGE";
    }
}
