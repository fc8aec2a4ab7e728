/*
 * Serializable record for one day's figures: a day string, a km distance, a rate and a week
 * number. Only day, rate and week carry @Expose, so km is skipped whenever Gson filters by
 * exposure, and week has a getter but no setter.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Day implements Serializable {
    public String getDay() {
        return day;
    }

    @Expose
    private String day;

    public void setDay(String day) {
        this.day = day;
    }

    public Double getKm() {
        return km;
    }

    public void setKm(Double km) {
        this.km = km;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    private Double km;

    @Expose
    private Integer rate;

    public Integer getWeek() {
        return week;
    }

    @Expose
    private Integer week;
}
