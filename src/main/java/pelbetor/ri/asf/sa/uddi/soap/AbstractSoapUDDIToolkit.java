/*
 * Provides the version-independent part of a UDDI SOAP client toolkit: a static factory that picks
 * the version 2 or version 3 subclass, and helpers that build requests and read JDOM response
 * documents. Both request overloads here delegate to the subclass's four-argument
 * createSoapRequest, which creates the versioned API element that this class then extends. Each
 * XPath helper compiles its query through the subclass's createXPath, so the soap and uddi
 * prefixes resolve to that subclass's namespaces. The fault and body readers swallow any exception
 * and return null.
 */
package pelbetor.ri.asf.sa.uddi.soap;

import pelbetor.ri.asf.sa.uddi.ExtSOAPFactory;
import pelbetor.ri.asf.sa.uddi.UDDIDetails;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;

public abstract class AbstractSoapUDDIToolkit implements SOAPUDDIToolkitIF
{
	/**
	 * Each call returns a new toolkit instance. For example, 3 gives a SOAPUDDIToolkitV3 whose
	 * queries bind uddi to urn:uddi-org:api_v3.
	 */
	public static SOAPUDDIToolkitIF getUDDISoapToolkit(int version)
	{
  	    switch(version) {
		case 2:
		  return new SOAPUDDIToolkitV2();
		case 3:
		  return new SOAPUDDIToolkitV3();
		}
		// Reached for any version other than 2 or 3, because the switch has no default branch.
		throw new IllegalArgumentException("Unknown UDDI version");
	}
	
	protected AbstractSoapUDDIToolkit()
	{
	}

	public SOAPMessage createSoapRequest(String uddiAPIMethod) throws SOAPException, JDOMException, MalformedURLException, IOException
	{
		// Passing null details and credentials makes the subclass skip the token lookup, so the
		// request goes out unauthenticated.
		return createSoapRequest(uddiAPIMethod, null, null, null);
	}

	public SOAPMessage createSoapRequest(String uddiAPIMethod, String childName, String childText) throws SOAPException, JDOMException, MalformedURLException, IOException
	{
		SOAPFactory soapFactory = ExtSOAPFactory.getSOAPFactory();
		// Add the uddi api call, in the toolkit's UDDI version
		SOAPMessage soapRequest = createSoapRequest(uddiAPIMethod, null, null, null);
	  // The subclass adds the API element as the first child of a fresh body, and this cast relies
	  // on that.
	  SOAPBodyElement inquiry = (SOAPBodyElement) soapRequest.getSOAPBody().getFirstChild();

	  // The child element is added only when both the name and the text are given; otherwise the
	  // bare API call is returned.
	  if (childName != null && childText != null)
	  {
	      // Add child element to the api call
	      Name childElementName = soapFactory.createName(childName, "", inquiry.getElementName().getURI());
	      SOAPElement childElement = inquiry.addChildElement(childElementName);
	      // Add the child's text
	      childElement.addTextNode(childText);
	  }
	  return soapRequest;
	}
	
	/**
	 * Each version implements this; it is called only when details, username and credentials are
	 * all non-null.
	 */
	protected abstract String getAuthToken(String username, String credentials, UDDIDetails uddiDetails) throws SOAPException, MalformedURLException, IOException, JDOMException;

	public String getUDDIFault(Document responseDoc)
	{
		try
		{
  	      // Yields null when the response has no Fault, as well as when the lookup throws.
  	      return getSingleNodeValue("/soap:Envelope/soap:Body/soap:Fault/faultstring[1]", responseDoc);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public Element extractMessageFromSoapResponse(Document soapResponse)
	{
		try
		{
           // Takes the first child element of the SOAP 1.1 Body. A missing or empty Body throws,
           // and the catch turns that into null.
           Element el = (Element) soapResponse.getRootElement().getChild("Body",  Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/")).getChildren().get(0);
           // The clone is detached from the response tree, so callers can modify or re-parent it
           // without altering the document.
           return (Element) el.clone();
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns the text of the first match in the whole document, or null when nothing matches.
	 */
	public String getSingleNodeValue(String xpathQuery, Document doc) throws JDOMException
	{
		XPath xpath = createXPath(xpathQuery);
	    return getSingleTextNode(xpath.selectSingleNode(doc));
	}

	/**
	 * The query must select an element, because a selected attribute fails this cast.
	 */
	public Element getSingleNode(String xpathQuery, Document doc) throws JDOMException
	{
		XPath xpath = createXPath(xpathQuery);
	    return (Element) xpath.selectSingleNode(doc);
	}

	public List<Element> getNodes(String xpathQuery, Document doc) throws JDOMException
	{
		XPath xpath = createXPath(xpathQuery);
	    return xpath.selectNodes(doc);
	}

	public String getSingleNodeValue(String xpathQuery, Element el) throws JDOMException
	{
		
		XPath xpath = createXPath(xpathQuery);
	    return getSingleTextNode(xpath.selectSingleNode(el));
	}

	public Element getSingleNode(String xpathQuery, Element el) throws JDOMException
	{
		
		XPath xpath = createXPath(xpathQuery);
	    return (Element) xpath.selectSingleNode(el);
	}

	public List<Element> getNodes(String xpathQuery, Element el) throws JDOMException
	{
		XPath xpath = createXPath(xpathQuery);
	    return xpath.selectNodes(el);
	}

	/**
	 * Returns an element's text content or an attribute's value. It returns null for null and for
	 * any other node type, such as a Text node selected with text().
	 */
	public String getSingleTextNode(Object node)
	{
		if (node == null)
			return null;
	    if (node instanceof Element) {
	    	return ((Element) node).getText();
	    }
	    else if (node instanceof Attribute) {
	    	return ((Attribute) node).getValue();
	    }
	    return null;
	}

	/**
	 * Collects the text of matching elements and attributes in the order XPath returns them,
	 * skipping other node types. With no matches the list is empty, never null.
	 */
	public List<String> getTextNodeValues(String xpathQuery, Document doc) throws JDOMException
	{
		List<String> values = new ArrayList<>();
		XPath xpath = createXPath(xpathQuery);
		List nodes = xpath.selectNodes(doc);
		if (nodes != null)
		{
			for(int i=0; i<nodes.size(); i++)
			{
				Object node = nodes.get(i);
				if (node instanceof Element)
				{
					values.add(((Element) node).getText());
				}
				else if (node instanceof Attribute)
				{
					values.add(((Attribute) node).getValue());
				}
			}
		}
		return values;
	}
}
