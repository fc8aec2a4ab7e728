/*
 * Plain string-only holder for one car record, with field names that match raw JSON keys such as
 * mu_additional and fuel_val instead of the camel-case names used by Car. It has no Gson or
 * ORMLite annotations, so any mapping relies on field names alone. It adds fleet and action, which
 * Car lacks, and stores the group as a primitive int. Every value stays as the raw string: nothing
 * is parsed or defaulted, and toString prints every string field on one line.
 */
package com.renrador.android.model;

public class CarTest {
    /**
     * These names match the JSON keys exactly, which is why mu_additional, fuel_val, gsmsignal and
     * batterylvl keep underscores or lower case here.
     */
    private String customization;
    private String mu_additional;
    private String seat;
    private String fuel_val;
    private String fleet;
    private String latitude;
    private String direction;
    private String name;
    private String action;
    private String speed;
    private String sat;
    private String gsmsignal;
    private String owner;
    private String additional;
    private String battery66;
    private String time;
    private String ignition;
    private String batterylvl;
    private String number;
    private String id;
    private String fuel;
    private String longitude;
    /**
     * The only non-string field; as a primitive int it defaults to 0 and, unlike Car.groupId, can
     * never be null.
     */
    private int groupID;

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getFleet() {
        return fleet;
    }

    public void setFleet(String fleet) {
        this.fleet = fleet;
    }

    /**
     * Getters return the stored strings untouched, so null and empty values pass through to
     * callers with no placeholders as in Car.
     */
    public String getBattery66() {
        return battery66;
    }

    public void setBattery66(String battery66) {
        this.battery66 = battery66;
    }

    public String getGsmsignal() {
        return gsmsignal;
    }

    public void setGsmsignal(String gsmsignal) {
        this.gsmsignal = gsmsignal;
    }

    public String getCustomization() {
        return customization;
    }

    public void setCustomization(String customization) {
        this.customization = customization;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSat() {
        return sat;
    }

    public void setSat(String sat) {
        this.sat = sat;
    }

    public String getMu_additional() {
        return mu_additional;
    }

    public void setMu_additional(String mu_additional) {
        this.mu_additional = mu_additional;
    }

    public String getAdditional() {
        return additional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public String getBatterylvl() {
        return batterylvl;
    }

    public void setBatterylvl(String batterylvl) {
        this.batterylvl = batterylvl;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFuel_val() {
        return fuel_val;
    }

    public void setFuel_val(String fuel_val) {
        this.fuel_val = fuel_val;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIgnition() {
        return ignition;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Lists every string field in one bracketed line prefixed ClassPojo; groupID is left out, and
     * null fields print as the text null.
     */
    @Override
    public String toString() {
        return "ClassPojo [owner = " + owner + ", fleet = " + fleet + ", battery66 = " + battery66 + ", gsmsignal = " + gsmsignal + ", customization = " + customization + ", fuel = " + fuel + ", latitude = " + latitude + ", sat = " + sat + ", mu_additional = " + mu_additional + ", additional = " + additional + ", batterylvl = " + batterylvl + ", speed = " + speed + ", seat = " + seat + ", number = " + number + ", fuel_val = " + fuel_val + ", name = " + name + ", action = " + action + ", id = " + id + ", time = " + time + ", ignition = " + ignition + ", longitude = " + longitude + ", direction = " + direction + "]";
    }
}
