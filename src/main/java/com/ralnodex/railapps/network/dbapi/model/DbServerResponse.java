/*
 * Gson target for the update-check reply of DbApiService, with plain getters and setters around
 * public fields.
 */
package com.ralnodex.railapps.network.dbapi.model;

import com.google.gson.annotations.SerializedName;

public class DbServerResponse {
    /**
     * Every value, size, version and date included, is kept as a String, so numeric comparison
     * needs parsing first; as text, "10" sorts below "9".
     */
    @SerializedName("newappver")
    public String newappver;
    @SerializedName("newdbpath")
    public String newdbpath;
    @SerializedName("newdbsize")
    public String newdbsize;
    @SerializedName("newdbdate")
    public String newdbdate;
    @SerializedName("newdbver")
    public String newdbver;
    /**
     * The JSON key response_code maps to a camel-case field; any key absent from the reply leaves
     * its field null.
     */
    @SerializedName("response_code")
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
