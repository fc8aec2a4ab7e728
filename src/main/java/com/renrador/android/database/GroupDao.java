/*
 * Data access for groups, with one query that finds the groups holding cars of a given fleet.
 */
package com.renrador.android.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.renrador.android.model.Car;
import com.renrador.android.model.Fleet;
import com.renrador.android.model.Group;

import java.sql.SQLException;
import java.util.List;

public class GroupDao extends BaseDaoImpl<Group, Integer> {
    protected GroupDao(ConnectionSource cs) throws SQLException {
        super(cs, Group.class);
    }

    /**
     * Joins the group table to cars filtered by fleet_id. The join relies on ORMLite finding a
     * foreign link between Group and Car, and a fresh CarDao on the same connection supplies the
     * car query.
     */
    public List<Group> getGroupsWithFleetCars(Fleet fleet) throws SQLException {
        QueryBuilder<Group, Integer> qb = queryBuilder();

        QueryBuilder<Car, Integer> carQb = new CarDao(getConnectionSource()).queryBuilder();

        carQb.where().eq("fleet_id", fleet.getId());
        qb.join(carQb);

        return qb.query();
    }


}
