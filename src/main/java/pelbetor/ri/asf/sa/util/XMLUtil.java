package pelbetor.ri.asf.sa.util;

import java.io.InputStream;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * XMLUtil reads the settings file asf_settings.xml shipped on the class path:
 * the database connections (name, JDBC URL, password) and the query types of
 * the combo box data sources.
 */
public class XMLUtil {

	public static final String SETTINGS_FILE = "/asf_settings.xml";

	/**
	 * The settings file is read and parsed again on every lookup, with nothing cached.
	 */
	private static Element getSettings(String childName) throws Exception {
		// The leading slash makes the resource path start at the class path root.
		InputStream in = XMLUtil.class.getResourceAsStream(SETTINGS_FILE);
		if (in == null) {
			throw new Exception("Settings file not found on the class path: " + SETTINGS_FILE);
		}
		try {
			Document doc = new SAXBuilder().build(in);
			// This gives null when the root has no such child, which findChild treats as not
			// found.
			return doc.getRootElement().getChild(childName);
		} finally {
			in.close();
		}
	}

	private static Element findChild(String childName, String attribute, String value) throws Exception {
		Element settings = getSettings(childName);
		if (settings == null || value == null) {
			return null;
		}
		Iterator it = settings.getChildren().iterator();
		while (it.hasNext()) {
			Element el = (Element) it.next();
			// Matching ignores case, even for URLs, and the first match wins, so a duplicate value
			// resolves to the earlier entry.
			if (value.equalsIgnoreCase(el.getAttributeValue(attribute))) {
				return el;
			}
		}
		return null;
	}

	/**
	 * Returns the JDBC connection string configured for the database name, or null.
	 */
	public static String findConnectionString(String dbName) {
		try {
			Element connection = findChild("Connections", "name", dbName);
			// A lookup error is printed and returned as null, the same as a name that is not
			// configured.
			return connection == null ? null : connection.getAttributeValue("url");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the password configured for the JDBC connection string, or null.
	 */
	public static String findConnectionPwUrl(String url) {
		try {
			Element connection = findChild("Connections", "url", url);
			return connection == null ? null : connection.getAttributeValue("password");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the QueryType element configured for the query type name (attributes
	 * dbName, allOption, noneOption; constant and variable children) as return object.
	 */
	public static AppServerReturnObject findQueryForType(String queryType, String settingsFile) {
		AppServerReturnObject asro = new AppServerReturnObject("No query type " + queryType, false, null);
		try {
			Element query = findChild("QueryTypes", "name", queryType);
			if (query != null) {
				asro.setReturnObject(query);
				asro.setCallSucceed(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			asro.setComment(e.toString());
		}
		return asro;
	}
}
