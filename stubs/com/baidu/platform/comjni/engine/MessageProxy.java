/*
 * Stand-in for the Baidu map SDK's internal MessageProxy: the table of handlers registered for
 * engine message codes. The stand-in has no engine, so nothing is ever sent to them.
 */
package com.baidu.platform.comjni.engine;

import com.baidu.platform.comapi.util.h;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageProxy {

    private static final Map<Integer, List<h>> HANDLERS = new HashMap<Integer, List<h>>();

    private MessageProxy() {
    }

    public static synchronized void registerMessageHandler(int what, h handler) {
        List<h> list = HANDLERS.get(what);
        if (list == null) {
            list = new ArrayList<h>();
            HANDLERS.put(what, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    public static synchronized void unRegisterMessageHandler(int what, h handler) {
        List<h> list = HANDLERS.get(what);
        if (list != null) {
            list.remove(handler);
        }
    }
}
