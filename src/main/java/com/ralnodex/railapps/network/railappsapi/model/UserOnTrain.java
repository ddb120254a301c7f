/*
 * Maps the three answers to the fixed codes 0, 1 and 2, exposed both as the public val field and
 * through getVal.
 */
package com.ralnodex.railapps.network.railappsapi.model;

/**
 * Whether the user says they are on the train. The server receives the number as text.
 */
public enum UserOnTrain {
    NO(0),
    YES(1),
    DONTKNOW(2);

    public Integer val;
    UserOnTrain(final int val) {
        this.val = val;
    }
    public Integer getVal() {
        return val;
    }
}
