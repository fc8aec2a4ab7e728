/*
 * Serializable request holder with an apikey, a userhash, a car and the strings dt1 and dt2, each
 * marked @Expose for Gson. Values are plain strings passed through unchanged; nothing here checks
 * or formats them.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ReportBody implements Serializable {
    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getUserhash() {
        return userhash;
    }

    public void setUserhash(String userhash) {
        this.userhash = userhash;
    }

    public String getDt1() {
        return dt1;
    }

    public void setDt1(String dt1) {
        this.dt1 = dt1;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getDt2() {
        return dt2;
    }

    public void setDt2(String dt2) {
        this.dt2 = dt2;
    }

    @Expose
    private String apikey;

    @Expose
    private String userhash;

    @Expose
    private String dt1;

    @Expose
    private String car;

    @Expose
    private String dt2;
}
