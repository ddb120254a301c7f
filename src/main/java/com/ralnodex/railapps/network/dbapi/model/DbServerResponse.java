package com.ralnodex.railapps.network.dbapi.model;

import e.b.e.b0.b;

/**
 * Every field, including size, versions and response code, is a String and stays null until set.
 * Nothing here parses or checks them.
 */
public class DbServerResponse {
    @b("newappver")
    public String newappver;
    @b("newdbpath")
    public String newdbpath;
    @b("newdbsize")
    public String newdbsize;
    @b("newdbdate")
    public String newdbdate;
    @b("newdbver")
    public String newdbver;
    @b("response_code")
    public String responseCode;

    public String getNewappver() {
        return newappver;
    }

    public void setNewappver(String newappver) {
        this.newappver = newappver;
    }

    public String getNewdbpath() {
        return newdbpath;
    }

    public void setNewdbpath(String newdbpath) {
        this.newdbpath = newdbpath;
    }

    public String getNewdbsize() {
        return newdbsize;
    }

    public void setNewdbsize(String newdbsize) {
        this.newdbsize = newdbsize;
    }

    public String getNewdbdate() {
        return newdbdate;
    }

    public void setNewdbdate(String newdbdate) {
        this.newdbdate = newdbdate;
    }

    public String getNewdbver() {
        return newdbver;
    }

    public void setNewdbver(String newdbver) {
        this.newdbver = newdbver;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
