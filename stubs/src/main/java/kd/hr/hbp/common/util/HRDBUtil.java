/*
 * Stand-in for the HR base library's SQL helper. Each DBRoute name is one H2 database reached
 * through JDBC: by default the in-memory database jdbc:h2:mem:<route>, or the URL in the system
 * property db.url.<route>.
 */
package kd.hr.hbp.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;

public final class HRDBUtil {

    private HRDBUtil() {
    }

    public static boolean exitsTable(DBRoute route, String tableName) {
        try (Connection connection = connect(route);
             ResultSet tables = connection.getMetaData().getTables(null, null, null, new String[] {"TABLE"})) {
            while (tables.next()) {
                if (tableName.equalsIgnoreCase(tables.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection connection = connect(route);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static String getUrl(DBRoute route) {
        String key = route.getRouteKey();
        return System.getProperty("db.url." + key, "jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
    }

    private static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection(getUrl(route));
    }
}
