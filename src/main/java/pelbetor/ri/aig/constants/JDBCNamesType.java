package pelbetor.ri.aig.constants;

/**
 * Names of the AIG connection pools.
 */
public enum JDBCNamesType {
	/** The RG database of favorites and saved objects. */
	RG_JDBC
}
