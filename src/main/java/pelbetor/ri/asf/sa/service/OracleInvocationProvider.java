/*
 * Runs one configured SQL query against an Oracle database and returns every row as XML. The
 * constructor reads the connection string and the SQL text from a small XML file. invoke registers
 * a connection pool keyed by the service, binds the service's parameters to the query by name, and
 * turns each column of each row into an XML element under an OracleResults root. Column text that
 * parses as XML is embedded as parsed elements, other text becomes a text element named after the
 * column, and XMLTYPE columns are converted from their DOM form.
 */
package pelbetor.ri.asf.sa.service;

import pelbetor.ri.asf.sa.uddi.ServiceDetails;
import pelbetor.ri.asf.sa.uddi.ServiceParameterException;
import pelbetor.ri.oracle.OraConnectionManager;
import pelbetor.ri.oracle.OraSQLManager;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import javax.xml.rpc.ServiceException;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.sql.OPAQUE;
import oracle.xdb.XMLType;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class OracleInvocationProvider implements ServiceInvocationProviderIF {

	String connectionString;
	String sql;		
	
	public OracleInvocationProvider(URL oraSQLURL) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		Document oraSQLXMLDoc =  builder.build(oraSQLURL);
		// getChildText returns null when the child element is absent. A file without Connection or
		// SQL therefore leaves the field null, and the failure only shows up later, in invoke.
		connectionString = oraSQLXMLDoc.getRootElement().getChildText("Connection");
		sql = oraSQLXMLDoc.getRootElement().getChildText("SQL");
	}
	
	public Document invoke(ServiceDetails serviceDetails) throws ServiceException {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		OracleResultSet rset = null;
		try {
			
			// The pool name comes from the service key, so key abc gives pool ora_abc. The stored
			// connection string is appended to the thin-driver JDBC prefix.
			String connectionPool = "ora_"+serviceDetails.getServiceKey();
			OraConnectionManager.addConnectionPool(connectionPool, "jdbc:oracle:thin:"+connectionString);
		
			SAXBuilder builder = new SAXBuilder();
			builder.build(serviceDetails.getSDURL());
			DOMBuilder domBuilder = new DOMBuilder();
			SAXBuilder saxBuilder = new SAXBuilder();
			// column content must not pull in external entities
			saxBuilder.setEntityResolver(new EntityResolver() {
				// Returning an empty source for every entity makes a DOCTYPE's external reference
				// resolve to nothing instead of being fetched.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			OraSQLManager oraSQLManager = new OraSQLManager();
			conn = oraSQLManager.getConnection(connectionPool);
			
			stmt = conn.prepareStatement(sql); 	
			// The cast is needed for the set...AtName methods, which bind by parameter name rather
			// than by position. The SQL must therefore use named placeholders that match the
			// service's parameter names.
			OraclePreparedStatement oraStmt = (OraclePreparedStatement) stmt;
			String[] parameterNames = serviceDetails.getParameterNames();
			// Only Boolean, Double, Integer, String and Date values are bound. A value of any
			// other type, including null, matches no branch and is left unbound.
			for (String parameterName : parameterNames) {
				Object parameterValue = serviceDetails.getParameterValue(parameterName);
				if (parameterValue instanceof Boolean) {
					oraStmt.setBooleanAtName(parameterName, (Boolean) parameterValue);
				} else if (parameterValue instanceof Double) {
					oraStmt.setDoubleAtName(parameterName, (Double) parameterValue);
				} else if (parameterValue instanceof Integer) {
					oraStmt.setIntAtName(parameterName, (Integer) parameterValue);
				} else if (parameterValue instanceof String) {
					oraStmt.setStringAtName(parameterName, (String) parameterValue);
				} else if (parameterValue instanceof Date) {
					// A java.util.Date is carried over to a SQL date through its millisecond time.
					oraStmt.setDateAtName(parameterName, new java.sql.Date(((Date) parameterValue).getTime()));
				}
			}
					
			Element oracleResults = new Element("OracleResults");
			rset = (OracleResultSet) oraStmt.executeQuery();
			ResultSetMetaData metaData = rset.getMetaData();
			while (rset.next()) {
				Element oracleResult = new Element("OracleResult");
				oracleResults.addContent(oracleResult);
				// JDBC columns are numbered from 1, so the loop runs from 1 up to the column count
				// inclusive.
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					String columnName = metaData.getColumnName(i);
					switch (metaData.getColumnType(i)) {
						case Types.CLOB:
							Clob clob = rset.getCLOB(i);
							// The array is sized from the CLOB length cast to int. A null CLOB
							// gives an empty array, which fails to parse and ends up as an empty
							// text element.
							char[] data = new char[clob == null ? 0 : (int) clob.length()];
							if (clob != null) {
								try (Reader clobReader = clob.getCharacterStream()) {
									int offset = 0, numRead;
									// A single read may return fewer characters than requested, so
									// reading repeats until the array is full or the stream ends.
									while (offset < data.length && (numRead = clobReader.read(data, offset, data.length - offset)) != -1) {
										offset += numRead;
									}
								}
							}
							try {
								// If the CLOB text is a well-formed XML document, its root element
								// is embedded. Anything else, including plain text, goes to the
								// catch and is stored as text.
								Document clobXMLDoc = saxBuilder.build(new CharArrayReader(data));
								Element clobXMLElement = clobXMLDoc.getRootElement();
								// The root is cloned because a JDOM element still attached to its
								// document cannot be added to another parent.
								oracleResult.addContent((Element) clobXMLElement.clone());
							} catch (Exception e) {
								Element clobXMLElement = new Element(columnName);
								clobXMLElement.setText(new String(data));
								oracleResult.addContent(clobXMLElement);
							}
							break;
						case OracleTypes.OPAQUE: // XMLTYPE
							OPAQUE opaque = rset.getOPAQUE(i);	
							// XMLTYPE values arrive as opaque objects. Converting them to XMLType
							// and then to DOM lets the DOM builder produce a JDOM tree.
							XMLType xml = XMLType.createXML(opaque);
							Document oraXMLDoc = domBuilder.build(xml.getDOM());
							Element oraXMLElement = oraXMLDoc.getRootElement();
							oracleResult.addContent((Element) oraXMLElement.clone());
							break;
						default:
							// All remaining column types are read as strings. A SQL NULL gives
							// null, the StringReader constructor then throws, and the catch builds
							// an element named after the column.
							String columnValue = rset.getString(i);
							try {
								// For example, a value <a>1</a> becomes an element a, while 42
								// fails to parse and becomes an element named after the column
								// with the text 42.
								Document strXMLDoc = saxBuilder.build(new StringReader(columnValue));
								Element strXMLElement = strXMLDoc.getRootElement();
								oracleResult.addContent((Element) strXMLElement.clone());
							} catch (Exception e) {
								Element strXMLElement = new Element(columnName); //may need prefix
								strXMLElement.setText(columnValue);
								oracleResult.addContent(strXMLElement);
							}
					}
				}
			}
			
			return new Document(oracleResults);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e);
		} finally {
			// Closes the result set, then the statement, then the connection, the reverse of the
			// order they were opened; any that were never opened are skipped.
			try {
				if (rset != null) rset.close();
				if (stmt != null) stmt.close();
				if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This provider cannot list its parameters, so every call throws.
	 */
	public List getParameterList() throws ServiceParameterException {
		throw new ServiceParameterException("Unable to generate parameters for service provider");
	}

}
