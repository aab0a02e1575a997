package com.velnoto.company.im;

/**
 * EventBus 事件类型
 */
public enum EventType {
    //创建会话
    createConversation
}
