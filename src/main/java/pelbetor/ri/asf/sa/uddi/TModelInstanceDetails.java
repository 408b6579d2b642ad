package pelbetor.ri.asf.sa.uddi;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;

import javax.xml.soap.SOAPException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * A tModel referenced by a binding template (tModelInstanceInfo), with the
 * details of the referenced tModel.
 */
public class TModelInstanceDetails implements Serializable {

	static final long serialVersionUID = -1093560276434981175L;

	private String tModelKey;
	private TModelDetails tModelDetails;

	/**
	 * Creates the instance details and loads the referenced tModel.
	 * @param uddiDetails UDDI registry details
	 * @param tModelKey the referenced tModel key
	 */
	TModelInstanceDetails(UDDIDetails uddiDetails, String tModelKey) throws JDOMException, SOAPException, IOException {
		this.tModelKey = tModelKey;
		// The tModel is loaded here, so construction already calls the registry and can fail with
		// any of its exceptions.
		this.tModelDetails = new TModelDetails(uddiDetails, tModelKey);
	}

	public String getTModelKey() {
		return tModelKey;
	}

	public TModelDetails getTModelDetails() {
		return tModelDetails;
	}

	/**
	 * Checks if the referenced tModel's overview document answers.
	 * @param connectionTimeoutMillis connection timeout
	 * @return true if active.
	 */
	public boolean isActive(int connectionTimeoutMillis) {
		return tModelDetails.isActive(connectionTimeoutMillis);
	}

	/**
	 * Reads the referenced tModel's overview document as XML.
	 * @return the overview document, null if the tModel has none.
	 */
	public Document getOverviewDocumentXML() throws JDOMException, IOException {
		if (tModelDetails.getOverviewDocumentURL() == null) {
			return null;
		}
		SAXBuilder builder = new SAXBuilder();
		// External entities and external DTDs are turned off, so parsing reads nothing beyond the
		// overview document's own stream.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The stream is closed even when parsing fails.
		try (InputStream in = tModelDetails.getOverviewDocumentURL().openStream()) {
			return builder.build(in);
		}
	}

	/**
	 * Opens the referenced tModel's overview document.
	 * @return a reader of the overview document, null if the tModel has none.
	 */
	public Reader getOverviewDocumentReader() throws IOException {
		return tModelDetails.getOverviewDocumentReader();
	}
}
