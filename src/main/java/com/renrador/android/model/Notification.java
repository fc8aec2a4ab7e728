/*
 * One object serves both Gson and OrmLite. The reply fields carry @Expose, read and
 * pushNotification are device-side flags kept in the table, and the car link is held twice: carId
 * for JSON and car for the database. getCar builds a Car holding only the id when it is asked
 * before any was set, and setCar copies the Car's id back into carId. Either way of filling the
 * object therefore leaves the two views equal.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One notification, from a push (stored in the Notification table) or from the server's list.
 * The JSON names the car by "car_id"; the table keeps it as a foreign Car (column car_id) so that
 * NotificationDao can join the cars. car is transient (Car is not Serializable, and Gson skips it);
 * getCar/setCar, which OrmLite uses, keep it in step with carId.
 */
@DatabaseTable(tableName = "Notification")
public class Notification implements Serializable {

    @Expose
    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @DatabaseField
    Date date;

    @DatabaseField
    boolean read;

    @DatabaseField
    boolean pushNotification;

    @Expose
    @DatabaseField
    String name;

    @Expose
    @DatabaseField
    String message;

    @Expose
    @DatabaseField
    String type;

    @Expose
    @DatabaseField
    Double latitude;

    @Expose
    @DatabaseField
    Double longitude;

    @Expose
    @SerializedName("car_id")
    Integer carId;

    @DatabaseField(foreign = true, columnName = "car_id", useGetSet = true)
    transient Car car;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isPushNotification() {
        return pushNotification;
    }

    public void setPushNotification(boolean pushNotification) {
        this.pushNotification = pushNotification;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getCarId() {
        return carId;
    }

    /**
     * Builds a Car holding only the id, e.g. carId 42 gives a Car whose id is "42"; the other Car
     * fields stay at their defaults.
     */
    public Car getCar() {
        if (car == null && carId != null) {
            car = new Car();
            car.id = String.valueOf(carId);
        }
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
        // A null car clears carId too, so getCar then returns null.
        this.carId = car == null ? null : car.getId();
    }
}
