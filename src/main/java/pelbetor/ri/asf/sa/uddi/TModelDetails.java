package pelbetor.ri.asf.sa.uddi;

import pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitIF;
import pelbetor.ri.util.ExtString;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Data structure for a UDDI tModel: its name, publisher, categorizations and
 * overview document.
 */
public class TModelDetails extends RegistryEntryDetails implements Serializable {

	static final long serialVersionUID = 7355160962212475208L;

	/** The publisher (authorizedName) of the tModel. */
	protected String publisher;

	/** The URL of the tModel's overview document. */
	protected URL overviewDocumentURL;

	/**
	 * Creates an instance without populating it from the registry.
	 * @param uddiDetails UDDI registry details
	 */
	protected TModelDetails(UDDIDetails uddiDetails) throws JDOMException, SOAPException, IOException {
		// For subclasses. Key and fields stay null, so isValid is false until setData runs.
		super(uddiDetails);
	}

	/**
	 * Creates the tModel details from the registry.
	 * @param uddiDetails UDDI registry details
	 * @param tModelKey the tModel key
	 */
	public TModelDetails(UDDIDetails uddiDetails, String tModelKey) throws JDOMException, SOAPException, IOException {
		super(uddiDetails);
		this.key = tModelKey;
		setData();
	}

	/**
	 * Looks a tModel up by its name.
	 * @param uddiDetails UDDI registry details
	 * @param tModelName the tModel name (compared ignoring case)
	 * @return the tModel details, or null if the registry has no tModel of that name.
	 */
	public static TModelDetails getTModelDetailsByName(UDDIDetails uddiDetails, String tModelName)
			throws IOException, SOAPException, JDOMException {
		// Replaced by the details UDDIQuery resolves, and those are used both for the lookup and
		// for the new instance.
		uddiDetails = new UDDIQuery(uddiDetails).getUddiDetails();
		String tModelKey = findTModelKey(uddiDetails, tModelName);
		// A null key means no exact name match, so no second registry call is made.
		return (tModelKey == null) ? null : new TModelDetails(uddiDetails, tModelKey);
	}

	/**
	 * Loads the tModel of the given name.
	 * @param name the tModel name
	 * @return the registry response document.
	 * @throws SOAPException if the registry has no tModel of that name.
	 */
	public Document setData(String name) throws JDOMException, SOAPException, IOException {
		String tModelKey = findTModelKey(uddiDetails, name);
		if (tModelKey == null) {
			throw new SOAPException("No tModel named " + name);
		}
		// The key changes only after a match, so a failed lookup leaves the previous key and data
		// in place.
		this.key = tModelKey;
		return setData();
	}

	/**
	 * Finds the key of the tModel with the given name (find_tModel).
	 */
	private static String findTModelKey(UDDIDetails uddiDetails, String tModelName)
			throws IOException, SOAPException, JDOMException {
		SOAPUDDIToolkitIF toolkit = uddiDetails.getUDDISOAPToolkit();
		SOAPMessage soapRequest = toolkit.createSoapRequest("find_tModel", "name", tModelName);
		Document doc = UDDIQuery.call(soapRequest, uddiDetails.getInquireURI());
		List<Element> tModelInfos = toolkit.getNodes(
				"/soap:Envelope/soap:Body/uddi:tModelList/uddi:tModelInfos/uddi:tModelInfo", doc);
		for (Element tModelInfo : tModelInfos) {
			// find_tModel can return more than the exact name. Only a case-insensitive full match
			// is taken, the first in response order.
			if (tModelName.equalsIgnoreCase(toolkit.getSingleNodeValue("uddi:name", tModelInfo))) {
				return tModelInfo.getAttributeValue("tModelKey");
			}
		}
		return null;
	}

	@Override
	protected Document setDataV2() throws JDOMException, SOAPException, IOException {
		SOAPUDDIToolkitIF toolkit = getUDDISOAPToolkit();
		SOAPMessage soapRequest = toolkit.createSoapRequest("get_tModelDetail", "tModelKey", key);
		Document doc = UDDIQuery.call(soapRequest, uddiDetails.getInquireURI());
		setLastSOAPReponse(doc);

		String tModelPath = "/soap:Envelope/soap:Body/uddi:tModelDetail/uddi:tModel";
		name = toolkit.getSingleNodeValue(tModelPath + "/uddi:name", doc);
		description = toolkit.getSingleNodeValue(tModelPath + "/uddi:description", doc);
		publisher = toolkit.getSingleNodeValue(tModelPath + "/@authorizedName", doc);
		// The operator is an attribute of tModelDetail, not of the tModel element.
		setOperator(toolkit.getSingleNodeValue("/soap:Envelope/soap:Body/uddi:tModelDetail/@operator", doc));
		String overviewURL = toolkit.getSingleNodeValue(tModelPath + "/uddi:overviewDoc/uddi:overviewURL", doc);
		// A missing or empty overviewURL leaves the URL null. Surrounding whitespace is trimmed
		// before parsing, and a malformed URL throws MalformedURLException out of setData.
		overviewDocumentURL = ExtString.hasLength(overviewURL) ? new URL(overviewURL.trim()) : null;
		setCategoryBag(tModelPath + "/uddi:categoryBag/uddi:keyedReference", doc);
		return doc;
	}

	@Override
	protected Document setDataV3() throws JDOMException, SOAPException, IOException {
		throw new SOAPException("Not implemented");
	}

	/**
	 * Gets the URL of the overview document.
	 * @return the overview URL, null if the tModel has none.
	 */
	public URL getOverviewDocumentURL() {
		return overviewDocumentURL;
	}

	/**
	 * Opens the overview document.
	 * @return a reader of the overview document, null if the tModel has none.
	 */
	public Reader getOverviewDocumentReader() throws IOException {
		if (overviewDocumentURL == null) {
			return null;
		}
		// The caller must close the reader. The text is always decoded as UTF-8, whatever the
		// server declares.
		return new InputStreamReader(overviewDocumentURL.openStream(), "UTF-8");
	}

	/**
	 * Gets the publisher of the tModel.
	 * @return the tModel's authorizedName.
	 */
	public String getPublisher() {
		return publisher;
	}

	/**
	 * A tModel is valid when the registry returned it.
	 */
	@Override
	public boolean isValid() {
		// name stays null when the registry returned no tModel for the key.
		return getKey() != null && getName() != null;
	}

	/**
	 * A tModel is active when its overview document, if any, answers with HTTP OK.
	 */
	@Override
	public boolean isActive(int connectionTimeoutMillis) {
		if (overviewDocumentURL == null) {
			// Without an overview document there is nothing to request, so the tModel counts as
			// active.
			return true;
		}
		try {
			return getHttpResponseCode(overviewDocumentURL, connectionTimeoutMillis) == HttpURLConnection.HTTP_OK;
		}
		catch (Exception ex) {
			// Any failure, including a timeout, is logged instead of thrown and counts as
			// inactive.
			writeToMessageLogger(ex);
			return false;
		}
	}
}
