/*
 * Wraps one MessageType, fixed at construction, as an event payload.
 */
package com.beltario.zxhq.message;

public class MessageEvent {
    public final MessageType messageType;

    public MessageEvent(MessageType messageType) {
        this.messageType = messageType;
    }
}
