/*
 * Queries the car-group-fleet link rows that belong to one fleet, either as a list or as a count.
 */
package com.renrador.android.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.renrador.android.model.CarGroupFleet;
import com.renrador.android.model.Fleet;

import java.sql.SQLException;
import java.util.List;

public class CarGroupFleetDao extends BaseDaoImpl<CarGroupFleet, Integer> {

	public CarGroupFleetDao(ConnectionSource cs) throws SQLException {
		super(cs, CarGroupFleet.class);
	}

	/**
	 * Matches the fleet_id column against the fleet's id; a fleet with no link rows gives an empty
	 * list.
	 */
	public List<CarGroupFleet> queryForFleet(Fleet fleet) throws SQLException {

		QueryBuilder<CarGroupFleet, Integer> qb = queryBuilder();
		qb.where().eq("fleet_id", fleet.getId());
		return qb.query();
	}
	
	/**
	 * Counts link rows under the same fleet_id filter, so it returns a number without loading the
	 * rows.
	 */
	public long getCarCount(Fleet fleet) throws SQLException {

		QueryBuilder<CarGroupFleet, Integer> qb = queryBuilder();
		qb.where().eq("fleet_id", fleet.getId());
	
		return qb.countOf();
	}
}
