/*
 * An immutable event carrying an EventType and a Conversation. A Builder collects the two values
 * through chained setters, and build copies them into a new Event through the private constructor.
 */
package com.velnoto.company.im;

import cn.jpush.im.android.api.model.Conversation;

/**
 * 通过 EventBus 发送的会话事件，由 Event.Builder 构建
 */
public class Event {

    private EventType type;
    private Conversation conversation;

    /**
     * Private, so Builder.build is the only way to create one; fields not set on the builder stay
     * null.
     */
    private Event(Builder builder) {
        this.type = builder.type;
        this.conversation = builder.conversation;
    }

    public static class Builder {
        private EventType type;
        private Conversation conversation;

        public Builder setType(EventType type) {
            this.type = type;
            return this;
        }

        public Builder setConversation(Conversation conversation) {
            this.conversation = conversation;
            return this;
        }

        public Event build() {
            return new Event(this);
        }
    }
}
