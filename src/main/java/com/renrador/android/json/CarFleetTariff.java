/*
 * Gson model for one fleet: the fleet itself, its cars, a user count and its tariff, with Result's
 * fields inherited.
 */
package com.renrador.android.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrador.android.model.Car;
import com.renrador.android.model.Fleet;
import com.renrador.android.model.Tariff;

import java.util.List;

public class CarFleetTariff extends Result {

    @Expose
    Fleet fleet;

    public Fleet getFleet() {
        return fleet;
    }

    @Expose
    List<Car> cars;

    public List<Car> getCars() {
        return cars;
    }

    /**
     * Filled from the JSON key "users"; it is 0 when the key is absent.
     */
    @Expose
    @SerializedName("users")
    int userCount;

    public int getUserCount() {
        return userCount;
    }

    @Expose
    Tariff tariff;

    public Tariff getTariff() {
        return tariff;
    }

    /**
     * This constructor leaves userCount at 0.
     */
    public CarFleetTariff(Fleet fleet, List<Car> cars, Tariff tariff) {
        this.fleet = fleet;
        this.cars = cars;
        this.tariff = tariff;
    }
}
