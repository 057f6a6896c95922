/*
 * Maps the fixed codes 0 to 3 to statuses. getStatus scans values() in order and returns null for
 * any other code.
 */
package com.galtetra.entities;

public enum Status {
    SUCCESS(0),
    USER_EXISTS(1),
    USER_NOT_EXISTS(2),
    UNKNOWN_ERROR(3);

    private int code;

    Status(int pStatus) {
        this.code = pStatus;
    }

    public static Status getStatus(int pCode) {
        for (Status status : Status.values()) {
            if (status.code == pCode) {
                return status;
            }
        }
        return null;
    }
}
