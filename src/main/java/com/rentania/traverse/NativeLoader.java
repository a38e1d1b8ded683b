/*
 * Loads the native traverse library through the JVM's library search path.
 */
package com.rentania.traverse;

final class NativeLoader {

    private NativeLoader() {}

    static void load() { System.loadLibrary("traverse"); }
}
