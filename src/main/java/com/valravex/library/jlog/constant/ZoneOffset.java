package com.valravex.library.jlog.constant;

/**
 * Time zone offsets JLog can stamp its log lines with.
 */
public enum ZoneOffset {
    /**
     * The string is handed to java.util.TimeZone as a zone id, so it must keep that form.
     */
    P0800("GMT+08:00");

    private final String id;

    ZoneOffset(String id) {
        this.id = id;
    }

    /** The zone id as java.util.TimeZone understands it. */
    public String getId() {
        return id;
    }
}
