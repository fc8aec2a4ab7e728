/*
 * Gives ORMLite data access to fleets keyed by integer id, with nothing beyond the base class.
 */
package com.renrador.android.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.renrador.android.model.Fleet;

import java.sql.SQLException;

public class FleetDao extends BaseDaoImpl<Fleet, Integer> {

	protected FleetDao(ConnectionSource cs) throws SQLException {
		super(cs, Fleet.class);
	}
}
