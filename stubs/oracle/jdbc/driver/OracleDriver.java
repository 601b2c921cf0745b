/*
 * Stand-in for the Oracle JDBC driver, not the real one: no Oracle server can be had here.
 * It takes jdbc:oracle:thin:@HOST:PORT:SID and hands the connection, with the caller's user
 * and password, on to the H2 database server at jdbc:h2:tcp://HOST:PORT/./SID. For a
 * jdbc:oracle:thin:@(DESCRIPTION=...) URL it tries each (HOST=..)(PORT=..) address in turn, with
 * SERVICE_NAME as the database, and returns the first connection that opens.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.logging.Logger;

public class OracleDriver implements Driver {
    private static final String PREFIX = "jdbc:oracle:thin:@";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        if (url.startsWith(PREFIX + "(")) {
            Matcher service = Pattern.compile("\\(SERVICE_NAME=([^)]*)\\)").matcher(url);
            String sid = service.find() ? service.group(1).trim() : "";
            Matcher address = Pattern.compile("\\(HOST=([^)]*)\\)\\(PORT=([^)]*)\\)").matcher(url);
            SQLException failure = new SQLException("no address in " + url);
            while (address.find()) {
                try {
                    return h2(address.group(1), address.group(2), sid, info);
                } catch (SQLException e) {
                    failure = e;
                }
            }
            throw failure;
        }
        String[] parts = url.substring(PREFIX.length()).split(":");
        if (parts.length != 3) {
            throw new SQLException("expected " + PREFIX + "HOST:PORT:SID, got " + url);
        }
        return h2(parts[0], parts[1], parts[2], info);
    }

    private static Connection h2(String host, String port, String sid, Properties info) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:tcp://" + host + ":" + port + "/./" + sid, info);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
