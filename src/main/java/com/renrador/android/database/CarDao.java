/*
 * Stores cars and refreshes them from new data while keeping each stored car's checked state.
 */
package com.renrador.android.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.renrador.android.model.Car;
import com.renrador.android.model.Group;

import java.sql.SQLException;
import java.util.List;

public class CarDao extends BaseDaoImpl<Car, Integer> {

	protected CarDao(ConnectionSource cs) throws SQLException {
		super(cs, Car.class);
	}

	/**
	 * Inserts unknown cars and updates known ones by id. Before saving, it copies the stored
	 * checked flag onto the incoming car so that a refresh does not reset it.
	 */
	public void mergeCars(List<Car> cars) throws SQLException {
		for (Car car : cars) {
			Car storedCar = queryForId(car.getId());
			// cars not yet stored have nothing to merge
			if (storedCar != null) {
				Group g = HelperFactory.getHelper().getGroupDao()
						.queryForId(storedCar.getGroupId());
				car.setChecked(storedCar.isChecked());
			}
			createOrUpdate(car);

		}

	}

}
