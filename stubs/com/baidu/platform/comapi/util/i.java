/*
 * Stand-in for an internal class of the Baidu map SDK (the shared background executor).
 */
package com.baidu.platform.comapi.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class i {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private i() {
    }

    /** The executor. */
    public static ExecutorService b() {
        return EXECUTOR;
    }
}
