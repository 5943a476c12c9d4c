/*
 * Tests DatabaseUtils against an in-memory H2 database. The cases are a direct JDBC connection
 * with CLOB reading and quiet closing, a driver class that cannot be loaded, and data-source
 * lookup through JNDI names read from properties. For the JNDI case, a system property points
 * InitialContext at H2Naming, which serves one data source and throws for a missing name.
 */
package com.peldavan.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.peldavan.web.TestSettings;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class DatabaseUtilsTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * each connection in the JVM sees the same data.
     */
    private static final String URL = "jdbc:h2:mem:security;DB_CLOSE_DELAY=-1";

    /** A JNDI naming context holding one H2 data source under jdbc/security. */
    public static class H2Naming implements InitialContextFactory {
        /**
         * Each call builds a new mock context and data source, and all of them point at the one
         * in-memory database.
         */
        public Context getInitialContext(Hashtable<?, ?> environment) {
            try {
                JdbcDataSource ds = new JdbcDataSource();
                ds.setURL(URL);
                ds.setUser("sa");
                Context context = mock(Context.class);
                when(context.lookup("jdbc/security")).thenReturn(ds);
                // Names that are not stubbed give null from the mock, not an exception.
                when(context.lookup("jdbc/missing")).thenThrow(new javax.naming.NameNotFoundException());
                return context;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void directConnectionReadsClobAndClosesQuietly() throws Exception {
        Connection conn = DatabaseUtils.getDirectDBConnection("org.h2.Driver", URL, "sa", "", true);
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE notes(body CLOB)");
        // CHAR(10) puts a newline between the two parts, and the conversion is expected to keep
        // it.
        st.execute("INSERT INTO notes VALUES ('first line' || CHAR(10) || 'second line')");
        ResultSet rs = st.executeQuery("SELECT body FROM notes");
        rs.next();
        assertEquals("first line\nsecond line", DatabaseUtils.convertClobToString(rs.getClob(1)));
        assertNull(DatabaseUtils.convertClobToString(null));
        DatabaseUtils.closeResultSet(rs);
        DatabaseUtils.closeStatement(st);
        DatabaseUtils.closeConnection(conn);
        // Closing null is expected to do nothing.
        DatabaseUtils.closeConnection(null);
        assertEquals(true, conn.isClosed());
    }

    @Test
    public void unknownDriverGivesNull() {
        // A driver class that cannot be loaded gives null rather than an exception.
        assertNull(DatabaseUtils.getDirectDBConnection("no.such.Driver", URL, "sa", "", false));
    }

    @Test
    public void connectionThroughJndiNameReadFromAProperty() throws Exception {
        // A default InitialContext reads this system property, so lookups reach H2Naming. The
        // finally clears it so later tests get the usual JNDI setup.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, H2Naming.class.getName());
        try {
            // The cases are a bound name, a name whose lookup throws, a blank value, an unset key
            // and a null key; only the first is expected to give a connection.
            TestSettings.load("db.datasource", "jdbc/security", "db.missing", "jdbc/missing", "db.blank", " ");
            Connection conn = DatabaseUtils.getConnection("db.datasource");
            assertNotNull(conn);
            conn.close();
            assertNull(DatabaseUtils.getConnection("db.missing"));
            assertNull(DatabaseUtils.getConnection("db.blank"));
            assertNull(DatabaseUtils.getConnection("db.unset"));
            assertNull(DatabaseUtils.getConnection(null));
        } finally {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
    }
}
