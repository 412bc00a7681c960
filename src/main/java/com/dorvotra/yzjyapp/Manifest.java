/*
 * Exposes one permission name as a compile-time string constant for code to reference.
 */
package com.dorvotra.yzjyapp;

public final class Manifest {

    public final static class permission {
        public static final String JPUSH_MESSAGE = "com.dorvotra.ldzcapp.permission.JPUSH_MESSAGE";
    }
}
