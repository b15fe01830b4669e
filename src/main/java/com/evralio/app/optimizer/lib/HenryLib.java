/*
 * Wraps four native string getters from the henryJni library behind public static accessors;
 * LockService matches two of the results as channel prefixes.
 */
package com.evralio.app.optimizer.lib;

public class HenryLib {

    static {
        // Runs once when the class initializes; if loading fails, none of the accessors can be
        // used.
        System.loadLibrary("henryJni");
    }

    public static String getStore() {
        return getHenryStore();
    }

    public static String getMarket() {
        return getHenryMarket();
    }

    public static String getWarn() {
        return getHernyWarn();
    }

    public static String getPlay() {
        return getHenryPlay();
    }

    static native String getHenryMarket();

    static native String getHenryPlay();

    static native String getHenryStore();

    static native String getHernyWarn();
}
