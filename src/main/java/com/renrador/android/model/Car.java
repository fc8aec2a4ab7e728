/*
 * Holds one tracked vehicle's telemetry as string fields that Gson and ORMLite both map, stored in
 * the cars table and keyed by the string id. Typed getters parse those strings on every call and
 * turn null or empty values into zero or a placeholder. Typed setters write values back as strings
 * through String.valueOf. getPosition builds a cached LatLng from the coordinate getters for map
 * clustering, and compareTo orders cars by display name.
 */
package com.renrador.android.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cars")
public class Car
        extends Unit
        implements ClusterItem, Comparable<Car> {

    @Expose
    @SerializedName("number")
    @DatabaseField
    String number;
    /**
     * Primary key column, kept as a string; getId parses it, so a non-numeric id makes getId throw
     * NumberFormatException.
     */
    @Expose
    @DatabaseField(id = true, unique = true)
    String id;
    @Expose
    @SerializedName("latitude")
    @DatabaseField
    String latitude;
    @Expose
    @DatabaseField
    String battery66;
    @Expose
    @SerializedName("direction")
    @DatabaseField
    String direction;
    @Expose
    @SerializedName("longitude")
    @DatabaseField
    String longitude;
    @Expose
    @DatabaseField
    String fuel;
    @Expose
    @SerializedName("sat")
    @DatabaseField
    String sat;
    @Expose
    @DatabaseField
    String time;
    @Expose
    @DatabaseField
    String ignition;
    @Expose
    @SerializedName("gsmsignal")
    @DatabaseField
    String gsmSignal;
    @Expose
    @DatabaseField
    String customization;
    @Expose
    @SerializedName("batterylvl")
    @DatabaseField
    String batteryLvl;
    @Expose
    @DatabaseField
    String seat;
    @Expose
    @SerializedName("fuel_val")
    @DatabaseField
    String fuelVal;
    @Expose
    @SerializedName("mu_additional")
    @DatabaseField
    String muAdditional;
    @Expose
    @SerializedName("speed")
    @DatabaseField
    String speed;
    @Expose
    @SerializedName("name")
    @DatabaseField
    String name;
    String loadingStatus = "status_unknown";
    boolean loaded;
    @Expose
    @DatabaseField
    String parking;
    @Expose
    @DatabaseField
    String color;
    /**
     * The column default is true, but the Java field itself starts false when a Car is
     * constructed, until setChecked changes it.
     */
    @DatabaseField(defaultValue = "true")
    private boolean isChecked;
    private transient Marker hint;
    @Expose
    @SerializedName("owner")
    @DatabaseField
    String owner;
    @Expose
    @SerializedName("group_id")
    @DatabaseField
    Integer groupId;
    @Expose
    @DatabaseField
    String additional;
    /**
     * Cached map position, filled lazily by getPosition; it is not a database column.
     */
    private LatLng position;

    /**
     * Returns 0 for a null or empty id and otherwise parses it, so "42" gives 42 while "abc"
     * throws NumberFormatException.
     */
    public Integer getId() {
        if (id == null || id.equals(""))
            return 0;

        return Integer.parseInt(id);
    }

    /**
     * A missing group_id reads as 0 rather than null, so callers can unbox the result without a
     * null check.
     */
    public Integer getGroupId() {
        return groupId == null ? 0 : groupId;
    }

    /**
     * Falls back to a fixed placeholder for a null or empty name, so callers and compareTo never
     * see null.
     */
    public String getName() {
        if (name == null || name.equals(""))
            return "без имени";

        return name;
    }

    public String getNumber() {
        if (number == null || number.equals(""))
            return "нет числа";

        return number;
    }

    /**
     * Parsed on every call; null or empty gives 0.0, and a malformed value throws
     * NumberFormatException.
     */
    public Double getLatitude() {
        if (latitude == null || latitude.equals(""))
            return 0d;

        return Double.parseDouble(latitude);
    }

    public Double getLongitude() {
        if (longitude == null || longitude.equals(""))
            return 0d;

        return Double.parseDouble(longitude);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Same pattern as the other integer getters: null or empty yields 0, and anything else goes
     * through Integer.parseInt, so a decimal string such as "12.5" throws.
     */
    public Integer getDirection() {
        if (direction == null || direction.equals(""))
            return 0;

        return Integer.parseInt(direction);
    }

    public Integer getSat() {
        if (sat == null || sat.equals(""))
            return 0;

        return Integer.parseInt(sat);
    }

    /**
     * Unlike the other getters this treats "0" as missing, not the empty string: null or "0"
     * returns a placeholder, while "" is returned unchanged.
     */
    public String getTime() {
        if (time == null || time.equals("0"))
            return "нет времени";

        return time;
    }

    public Integer getIgnition() {
        if (ignition == null || ignition.equals(""))
            return 0;

        return Integer.parseInt(ignition);
    }

    public Integer getGsmSignal() {
        if (gsmSignal == null || gsmSignal.equals(""))
            return 0;

        return Integer.parseInt(gsmSignal);
    }

    /**
     * Float fields parse with Float.parseFloat, so "12.5" gives 12.5f; null or empty gives 0f.
     */
    public Float getBattery66() {
        if (battery66 == null || battery66.equals(""))
            return 0f;

        return Float.parseFloat(battery66);
    }

    public Integer getSeat() {
        if (seat == null || seat.equals(""))
            return 0;

        return Integer.parseInt(seat);
    }

    public Float getBatteryLvl() {
        if (batteryLvl == null || batteryLvl.equals(""))
            return 0f;

        return Float.parseFloat(batteryLvl);
    }

    public Integer getFuel() {
        if (fuel == null || fuel.equals(""))
            return 0;

        return Integer.parseInt(fuel);
    }

    public Float getFuelVal() {
        if (fuelVal == null || fuelVal.equals(""))
            return 0f;

        return Float.parseFloat(fuelVal);
    }

    /**
     * Writes N/A back into the field when it is null or empty, so the first call changes the
     * object's state, and any later persistence of this object stores N/A.
     */
    public String getMuAdditional() {
        muAdditional = muAdditional == null || muAdditional.equals("") ? "N/A" : muAdditional;

        return muAdditional;
    }

    public String getCustomization() {
        customization = customization == null || customization.equals("") ? "N/A" : customization;

        return customization;
    }

    public String getAdditional() {
        additional = additional == null || additional.equals("") ? "N/A" : additional;

        return additional;
    }

    public String getOwner() {
        owner = owner == null || owner.equals("") ? "N/A" : owner;

        return owner;
    }

    public Integer getSpeed() {
        if (speed == null || speed.equals(""))
            return 0;

        return Integer.parseInt(speed);
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    /**
     * Like getOwner, this replaces a missing color with N/A in place.
     */
    public String getColor() {
        color = color == null || color.equals("") ? "N/A" : color;

        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public Marker getHint() {
        return hint;
    }

    public void setHint(Marker hint) {
        this.hint = hint;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Numeric setters store String.valueOf of the argument, so setSpeed(60) stores "60", which
     * getSpeed parses back to 60.
     */
    public void setSpeed(Integer speed) {
        this.speed = String.valueOf(speed);
    }

    /**
     * Changing latitude here does not move a position that getPosition has already cached.
     */
    public void setLatitude(Double latitude) {
        this.latitude = String.valueOf(latitude);
    }

    public void setDirection(Integer direction) {
        this.direction = String.valueOf(direction);
    }

    public void setLongitude(Double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    public void setSat(Integer sat) {
        this.sat = String.valueOf(sat);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setIgnition(Integer ignition) {
        this.ignition = String.valueOf(ignition);
    }

    public void setGsmSignal(Integer gsmSignal) {
        this.gsmSignal = String.valueOf(gsmSignal);
    }

    public void setBattery66(Float battery66) {
        this.battery66 = String.valueOf(battery66);
    }

    public void setSeat(Integer seat) {
        this.seat = String.valueOf(seat);
    }

    public void setBatteryLvl(Float batteryLvl) {
        this.batteryLvl = String.valueOf(batteryLvl);
    }

    public void setFuelVal(Float fuelVal) {
        this.fuelVal = String.valueOf(fuelVal);
    }

    public void setFuel(Integer fuel) {
        this.fuel = String.valueOf(fuel);
    }

    public void setMuAdditional(String muAdditional) {
        this.muAdditional = muAdditional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public void setCustomization(String customization) {
        this.customization = customization;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoadingStatus() {
        return loadingStatus;
    }

    public void setLoadingStatus(String loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    /**
     * Returns the parking value as an integer despite the is- prefix; null or empty gives 0.
     */
    public Integer isParking() {
        if (parking == null || parking.equals(""))
            return 0;

        return Integer.parseInt(parking);
    }

    public void setParking(Integer parking) {
        this.parking = String.valueOf(parking);
    }

    /**
     * The position is computed once and cached. Later setLatitude/setLongitude calls do not move
     * it unless setPosition replaces it. It stays null while either coordinate string is null.
     * As in getLatitude, an empty coordinate is turned into 0 here.
     */
    @Override
    public LatLng getPosition() {

        if (position == null && latitude != null && longitude != null)
            position = new LatLng(getLatitude(), getLongitude());

        return position;
    }

    /**
     * Replaces the cached position; passing null lets getPosition rebuild it from the coordinate
     * strings on its next call.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Orders cars by getName using String.compareTo, which is case-sensitive; cars without a name
     * all get the placeholder and compare as equal.
     */
    @Override
    public int compareTo(Car o) {
        return this.getName().compareTo(o.getName());
    }
}
