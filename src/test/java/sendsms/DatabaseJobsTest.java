/*
 * Integration tests for the database jobs and for DBPool. They run against an H2 TCP server
 * started once for the class on port 1521, with its files in a temporary directory. Setup creates
 * the schema from schema.sql, puts two numbers in phonelist and one in TEST, and then closes its
 * connection. Job mains run with System.out captured, and sends go to a TestGateway. One test
 * stops the server and starts it again.
 */
package sendsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.net.zalbefen.sms.util.DBPool;
import cn.net.zalbefen.sms.util.TestGateway;

public class DatabaseJobsTest {
    private static final String PWD = "<password>";
    private static String baseDir;
    private static Server server;

    @BeforeClass
    public static void startDatabase() throws Exception {
        // A fresh directory each run, so the orcl database starts empty.
        baseDir = Files.createTempDirectory("orcl").toString();
        startServer();
        // Takes host, database name, user and password. The server's -ifNotExists lets this first
        // connection create the database.
        Connection conn = new DBPool().createPrivConn("127.0.0.1", "orcl", "sms", PWD);
        RunScript.execute(conn, new FileReader("src/main/resources/schema.sql"));
        PreparedStatement ps = conn.prepareStatement("insert into phonelist (phone) values (?)");
        for (String phone : new String[] {"13800000001", "18900000002"}) {
            ps.setString(1, phone);
            ps.executeUpdate();
        }
        ps = conn.prepareStatement("insert into TEST (mu) values (?)");
        ps.setString(1, "13000000003");
        ps.executeUpdate();
        conn.close();
    }

    private static void startServer() throws Exception {
        // Only 127.0.0.1 listens, so 127.0.0.2 stands for a database host that is down.
        System.setProperty("h2.bindAddress", "127.0.0.1");
        // Restarting reuses baseDir, so the seeded data survives a stop and start.
        server = Server.createTcpServer("-tcpPort", "1521", "-ifNotExists", "-baseDir", baseDir).start();
    }

    @AfterClass
    public static void stopDatabase() {
        server.stop();
    }

    /**
     * Swaps System.out for a buffer and restores it in finally, even if main throws. Dropping "\r"
     * makes line endings compare the same on any platform.
     */
    private static String mainOutput(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString().replace("\r", "");
    }

    @Test
    public void sendfromdbGreetsEveryNumber() throws Exception {
        try (TestGateway gateway = new TestGateway("OK")) {
            String out = mainOutput(new Runnable() {
                public void run() {
                    Sendfromdb.main(new String[0]);
                }
            });
            // Each number is printed as "n:phone", counted from 1.
            assertEquals("1:13800000001\n2:18900000002\n", out);
            assertEquals(2, gateway.frames.size());
            assertEquals("13800000001", gateway.message(0)[2]);
            // One frame per number, in the same order as the output.
            assertEquals("18900000002", gateway.message(1)[2]);
        }
    }

    @Test
    public void dbtestListsTableTest() {
        String out = mainOutput(new Runnable() {
            public void run() {
                dbtest.main(new String[0]);
            }
        });
        // dbtest prints the rows of table TEST in the same "n:value" form.
        assertEquals("1:13000000003\n", out);
    }

    @Test
    public void poolCachesConnectionsByKey() throws Exception {
        DBPool pool = new DBPool();
        // -1 means no connection is cached yet for this host, database, user and password.
        assertEquals(-1, pool.getConnState("127.0.0.1", "orcl", "sms", PWD));
        Connection conn = pool.getConn("127.0.0.1", "orcl", "sms", PWD);
        assertNotNull(conn);
        assertEquals(1, pool.getConnState("127.0.0.1", "orcl", "sms", PWD));
        // The same key returns the same cached object.
        assertSame(conn, pool.getConn("127.0.0.1", "orcl", "sms", PWD));
        // reConnect opens a new connection and stores it under the key in place of the old one.
        Connection again = pool.reConnect(conn, "127.0.0.1", "orcl", "sms", PWD);
        assertNotSame(conn, again);
        assertSame(again, pool.getConn("127.0.0.1", "orcl", "sms", PWD));
        // A null connection is refused with -1.
        assertEquals(-1, pool.addToPool(null, "a", "b", "c", "d"));
        assertNotNull(pool.createPrivConn_Xm("127.0.0.2", "127.0.0.1", "orcl", "sms", PWD));
    }

    @Test
    public void poolGivesNullWhenDatabaseIsDown() throws Exception {
        // Stopped so that createConn fails. It is restarted in finally so the later tests still
        // have a database.
        server.stop();
        try {
            assertNull(new DBPool().createConn());
        } finally {
            startServer();
        }
    }
}
