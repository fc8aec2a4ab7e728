/*
 * Reads and writes the Notification table. Per-car reads join through the car table taken from
 * HelperFactory's helper. Every save is followed by deleting the earliest-dated rows while the
 * count is over 99.
 */
package com.renrador.android.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.renrador.android.model.Car;
import com.renrador.android.model.Notification;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationDao extends BaseDaoImpl<Notification, Integer> {

    protected NotificationDao(ConnectionSource cs) throws SQLException {
        super(cs, Notification.class);
    }

    /**
     * Counts the rows whose read column is false.
     */
    public long getUnreadCount() throws Exception {
        return queryBuilder().where().eq("read", false).countOf();
    }

    public List<Notification> getNotificationsForCarDate(Integer carId, Date date) throws SQLException {

        // The window runs from date to 24 hours later, and SQL BETWEEN includes both ends; for
        // example, a date at 08:00 covers up to 08:00 the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR, 24);
        Date end = calendar.getTime();

        QueryBuilder<Notification, Integer> qb = queryBuilder();
        QueryBuilder<Car, Integer> carQb = HelperFactory.getHelper().getCarDao().queryBuilder();
        // With a null carId the car join has no filter, so notifications linked to any car within
        // the window are returned.
        if (carId != null) {
            carQb.where().eq("id", carId);
        }
        qb.join(carQb);

        qb.where().between("date", date, end);

        return qb.query();

    }

    /**
     * The update has no where clause, so every row is set to read.
     */
    public void setReadAll() throws SQLException {
        UpdateBuilder<Notification, Integer> updateBuilder = updateBuilder();
        updateBuilder.updateColumnValue("read", true);
        updateBuilder.update();
    }

    public int saveNotification(Notification notification) throws SQLException {
        int created = create(notification);
        long currCount = queryBuilder().countOf();

        // With 101 rows after the insert, toRemove is 2 and the delete of the earliest-dated rows
        // runs twice; with 99 or fewer rows it is zero or negative and nothing runs. Each delete
        // removes every row sharing the earliest date.
        long toRemove = currCount - 99;
        for (int i = 0; i < toRemove; i++) {
            executeRaw("DELETE FROM Notification WHERE date = (SELECT MIN(date) FROM Notification);");
        }

        // Returns the row count reported by create, not the number of rows left after trimming.
        return created;
    }
}
