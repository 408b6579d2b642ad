/*
 * Runs OraSQLManager against a live database through the pool RG_JDBC, which is registered once
 * before any test. The first test checks named parameter binding, and checks that closeResources
 * closes the result set together with its connection. The second checks that an unknown pool, a
 * URL with no driver and bad SQL each come back as SQLException.
 */
package pelbetor.ri.oracle;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pelbetor.ri.sql.SQLQuery;

/** Named parameters of OraSQLManager and the pool setting of OraConnectionManager (needs the database asf). */
class OraSQLManagerTest {

	@BeforeAll
	static void registerPool() throws SQLException {
		// connection-pools.properties points RG_JDBC at the local database whatever the code gives
		OraConnectionManager.addConnectionPool("RG_JDBC", "jdbc:oracle:thin:u/p@oraclehost.example:1521:RG");
	}

	@Test
	void namedParametersAreBoundByName() throws SQLException {
		// Each parameter is "name=value" split at the first '=', so "a=x=1" binds x=1. Names match
		// without regard to case (:A and :a both get x=1, and B fills :b). ':a' inside quotes is
		// left alone, an unset name binds null, and "::text" is a cast rather than a parameter.
		ResultSet rset = new OraSQLManager().executeQuery(new SQLQuery(
				"SELECT :b || '-' || :A, :a::text, ':a', :missing IS NULL, CAST(:n AS INTEGER) + 1"),
				new String[]{"a=x=1", "B=two", "n=41"}, "RG_JDBC");
		// The connection is taken before closing so that the test can check afterwards that it was
		// closed too.
		Connection conn = rset.getStatement().getConnection();
		try {
			assertTrue(rset.next());
			assertEquals("two-x=1", rset.getString(1));
			assertEquals("x=1", rset.getString(2));
			assertEquals(":a", rset.getString(3));
			assertTrue(rset.getBoolean(4));
			assertEquals(42, rset.getInt(5));
		} finally {
			OraSQLManager.closeResources(rset);
		}
		// One call to closeResources must close both the result set and the connection behind its
		// statement.
		assertTrue(rset.isClosed() && conn.isClosed());
	}

	@Test
	void unknownPoolsAndUrlsAreRefused() {
		// Each of the three failures must surface as an SQLException, not as null or an unchecked
		// exception.
		assertThrows(SQLException.class, () -> new OraSQLManager().getConnection("no_such_pool"));
		assertThrows(SQLException.class, () -> OraConnectionManager.addConnectionPool("other", "jdbc:nodriver:x"));
		assertThrows(SQLException.class, () -> new OraSQLManager().executeQuery(new SQLQuery("SELECT * FROM no_such_table"), new String[]{}, "RG_JDBC"));
	}
}
