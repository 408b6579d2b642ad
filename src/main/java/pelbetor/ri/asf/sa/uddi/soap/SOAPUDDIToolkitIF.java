/*
 * Declares what a UDDI SOAP toolkit offers: building request messages for a named UDDI API call,
 * optionally carrying an auth token, and reading JDOM responses through XPath queries whose
 * prefixes match the toolkit's UDDI version.
 */
package pelbetor.ri.asf.sa.uddi.soap;

import pelbetor.ri.asf.sa.uddi.UDDIDetails;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/** Interface describing the SOAP Toolkit methods to implemented for UDDI SOAP clients. */

public interface SOAPUDDIToolkitIF
{
	public SOAPMessage createSoapRequest(String uddiAPIMethod) throws SOAPException, JDOMException, MalformedURLException, IOException;

	public SOAPMessage createSoapRequest(String uddiAPIMethod, String childName, String childText) throws SOAPException, JDOMException, MalformedURLException, IOException;
	
	/**
	 * In both implementations an authInfo token is fetched and added only when the details,
	 * username and credentials are all non-null.
	 */
	public SOAPMessage createSoapRequest(String uddiAPIMethod, UDDIDetails authenticationUDDI, String username, String credentials) throws SOAPException, JDOMException, MalformedURLException, IOException ;

	/**
	 * The returned query has soap, uddi and msext bound for this toolkit's UDDI version; the other
	 * query methods compile through it.
	 */
	public XPath createXPath(String xpathQuery) throws JDOMException;

	public List<Element> getNodes(String xpathQuery, Document doc) throws JDOMException;

	public List<Element> getNodes(String xpathQuery, Element el) throws JDOMException;

	public Element getSingleNode(String xpathQuery, Document doc) throws JDOMException;

	public Element getSingleNode(String xpathQuery, Element el) throws JDOMException;

	public String getSingleNodeValue(String xpathQuery, Document doc) throws JDOMException;

	public String getSingleNodeValue(String xpathQuery, Element el) throws JDOMException;

	public List<String> getTextNodeValues(String xpathQuery, Document doc) throws JDOMException;

	/**
	 * Element text or attribute value, else null.
	 */
	public String getSingleTextNode(Object node);

	/**
	 * Returns null rather than throwing when no fault string is found.
	 */
	public String getUDDIFault(Document responseDoc);

	public Element extractMessageFromSoapResponse(Document soapResponse);
}
