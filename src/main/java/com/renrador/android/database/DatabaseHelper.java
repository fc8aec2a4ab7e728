/*
 * Opens the app's SQLite database through ORMLite, creates its tables on first open and hands out
 * one DAO of each kind. Each getter builds its DAO on the first call and returns that same
 * instance afterwards. All of the DAOs share this helper's connection source.
 */
package com.renrador.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renrador.android.model.Car;
import com.renrador.android.model.CarGroupFleet;
import com.renrador.android.model.Fleet;
import com.renrador.android.model.Group;
import com.renrador.android.model.Notification;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private GroupDao groupDao;
	private CarDao carDao;
	private FleetDao fleetDao;
	private NotificationDao notificationDao;
	private CarGroupFleetDao carGroupFleetDao;
	private static final String DATABASE_NAME = "maxtrack.db";
	/**
	 * Passed to the open helper as the schema version; raising it makes Android call onUpgrade for
	 * databases that already exist.
	 */
	private static final int DATABASE_VERISON = 5;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERISON);
	}

	/**
	 * Runs only when the database file is first created. Tables are made in the order below. An
	 * SQLException stops the remaining creations and is only printed, so opening the database
	 * still succeeds.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {

			TableUtils.createTable(connectionSource, Group.class);
			TableUtils.createTable(connectionSource, Fleet.class);

			TableUtils.createTable(connectionSource, Notification.class);
			TableUtils.createTable(connectionSource, Car.class);
			TableUtils.createTable(connectionSource, CarGroupFleet.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {

	}

	/**
	 * A failed construction is printed and leaves the field null, so this call returns null and
	 * the next call tries again. The four getters below follow the same pattern.
	 */
	public GroupDao getGroupDao() {
		if (groupDao == null) {
			try {
				groupDao = new GroupDao(getConnectionSource());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return groupDao;
	}

	public CarDao getCarDao() {
		if (carDao == null) {
			try {
				carDao = new CarDao(getConnectionSource());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return carDao;
	}

	public FleetDao getFleetDao() {
		if (fleetDao == null) {
			try {
				fleetDao = new FleetDao(getConnectionSource());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return fleetDao;
	}

	public NotificationDao getNotificationDao() {
		if (notificationDao == null) {
			try {
				notificationDao = new NotificationDao(getConnectionSource());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return notificationDao;
	}

	public CarGroupFleetDao getCarGroupFleetDao() {
		if (carGroupFleetDao == null) {
			try {
				carGroupFleetDao = new CarGroupFleetDao(getConnectionSource());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return carGroupFleetDao;
	}

}
