/*
 * Orders conversations by the time of their last message, newest first.
 */
package com.velnoto.company.im;

import cn.jpush.im.android.api.model.Conversation;

import java.util.Comparator;

/**
 * 会话列表排序：按最后一条消息的时间，新的在前
 */
public class SortConvList implements Comparator<Conversation> {

    @Override
    public int compare(Conversation conv1, Conversation conv2) {
        long time1 = conv1.getLastMsgDate();
        long time2 = conv2.getLastMsgDate();
        // Explicit comparisons return -1, 1 or 0 without subtracting longs into an int; e.g. times
        // 2000 and 1000 give -1, which puts the newer one first.
        if (time1 > time2) {
            return -1;
        } else if (time1 < time2) {
            return 1;
        }
        return 0;
    }
}
