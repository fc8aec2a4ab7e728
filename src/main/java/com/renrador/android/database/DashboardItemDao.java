/*
 * Gives plain ORMLite data access to dashboard items, whose ids are strings, with no queries of
 * its own.
 */
package com.renrador.android.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.renrador.android.model.DashboardItem;

import java.sql.SQLException;

public class DashboardItemDao extends BaseDaoImpl<DashboardItem, String> {
	protected DashboardItemDao(ConnectionSource cs) throws SQLException {
		super(cs, DashboardItem.class);
	}
}
