package com.galtetra.entities;

/**
 * Message to be displayed if it comes from resources
 *
 */
public class ResourceMessage {
    private Object[] args;
    private int messageId;

    /**
     * Arguments stay null until setArgs is called, so consumers must handle null.
     */
    public ResourceMessage(int pMessageId) {
        this.messageId = pMessageId;
    }

    public Object[] getArgs() {
        return args;
    }

    /**
     * The varargs array is stored as given, not copied. Calling it with no arguments stores an
     * empty array.
     */
    public void setArgs(String... args) {
        this.args = args;
    }

    public int getMessageId() {
        return messageId;
    }

}
