/*
 * Event kinds for a location report; setEvent sends each constant's number as text, so TRAIN_STILL
 * becomes "3".
 */
package com.ralnodex.railapps.network.railappsapi.model;

public enum UserLocatonEventCodes {
    UNKNOWN(0),
    REACHED_STATION(1),
    LEFT_STATION(2),
    TRAIN_STILL(3),
    PLAIN_COORDINATES(4);

    public int val;
    UserLocatonEventCodes(final int val){
        this.val = val;
    }
    public int getVal(){
        return val;
    }
}
