package com.privirix.qcsdk.plugin.jiguang.jcore;

/**
 * R class
 */
public final class R {


    private R() {
    }

}
