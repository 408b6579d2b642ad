package pelbetor.ri.asf.sa.uddi;

import pelbetor.ri.asf.sa.uddi.soap.AbstractSoapUDDIToolkit;
import pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitIF;

import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * The access details of a UDDI registry: its inquiry and publish URLs and its
 * UDDI version. The production, test and development registries are read from
 * the settings resource uddi.properties beside this class.
 */
public class UDDIDetails implements Serializable {

	static final long serialVersionUID = 5092384157325472561L;

	/** The settings resource naming the registries. */
	private static final String SETTINGS = "uddi.properties";

	/** The production registry. */
	public static UDDIDetails PROD_UDDIDETAILS;
	/** The test registry. */
	public static UDDIDetails TEST_UDDIDETAILS;
	/** The development registry. */
	public static UDDIDetails DEV_UDDIDETAILS;

	static {
		Properties settings = new Properties();
		// The name is resolved relative to this class's package on the class path.
		try (InputStream in = UDDIDetails.class.getResourceAsStream(SETTINGS)) {
			settings.load(in);
			// Registries are assigned in order, so a failure while reading a later one leaves the
			// earlier ones set.
			PROD_UDDIDETAILS = fromSettings(settings, "prod");
			TEST_UDDIDETAILS = fromSettings(settings, "test");
			DEV_UDDIDETAILS = fromSettings(settings, "dev");
		}
		catch (Exception ex) {
			// Any failure, such as a missing resource, a missing inquireURL key or a bad URL or
			// version, is only printed, and the registries not yet assigned stay null.
			System.err.println("Unable to read the UDDI settings " + SETTINGS + ": " + ex);
		}
	}

	private URL inquireURL;
	private URL publishURL;
	private int version;

	/**
	 * Creates the details of a UDDI version 2 registry.
	 * @param inquireURL the inquiry URL.
	 * @param publishURL the publish URL; if null, publish.asmx beside the inquiry URL.
	 */
	public UDDIDetails(URL inquireURL, URL publishURL) {
		this(inquireURL, publishURL, 2);
	}

	private UDDIDetails(URL inquireURL, URL publishURL, int version) {
		this.inquireURL = inquireURL;
		this.version = version;
		try {
			this.publishURL = (publishURL != null) ? publishURL : new URL(inquireURL, "publish.asmx");
		}
		catch (MalformedURLException ex) {
			throw new IllegalArgumentException("No publish URL for " + inquireURL, ex);
		}
	}

	private static UDDIDetails fromSettings(Properties settings, String registry) throws MalformedURLException {
		String inquire = settings.getProperty(registry + ".inquireURL");
		String publish = settings.getProperty(registry + ".publishURL");
		// The version defaults to 2 when the key is absent, but a missing inquireURL key fails on
		// trim().
		String version = settings.getProperty(registry + ".version", "2");
		return new UDDIDetails(new URL(inquire.trim()), (publish == null) ? null : new URL(publish.trim()),
				Integer.parseInt(version.trim()));
	}

	/**
	 * Gets the UDDI version of the registry.
	 * @return 2 or 3.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Gets the SOAP toolkit for the registry's UDDI version.
	 * @return the SOAP toolkit.
	 */
	public SOAPUDDIToolkitIF getUDDISOAPToolkit() {
		return AbstractSoapUDDIToolkit.getUDDISoapToolkit(version);
	}

	/**
	 * Gets the inquiry endpoint.
	 * @return the inquiry URL as a string.
	 */
	public String getInquireURI() {
		return inquireURL.toString();
	}

	/**
	 * Gets the publish endpoint.
	 * @return the publish URL as a string.
	 */
	public String getPublishURI() {
		return publishURL.toString();
	}

	/**
	 * Gets the host of the registry.
	 * @return the inquiry URL's host.
	 */
	public String getHost() {
		return inquireURL.getHost();
	}
}
