/*
 * Builds UDDI version 2 SOAP requests: the named API element goes in the urn:uddi-org:api_v2
 * namespace with generic set to 2.0. When details and credentials are given, the request gets a
 * Basic Authorization header and an authInfo token. getAuthToken obtains that token through a
 * separate synchronous get_authToken call to the registry's publish URI. It then serializes the
 * reply, reparses it into JDOM and reads it with createXPath. Building an authenticated request
 * therefore costs one extra network round trip.
 */
package pelbetor.ri.asf.sa.uddi.soap;

import pelbetor.ri.asf.sa.uddi.ExtSOAPFactory;
import pelbetor.ri.asf.sa.uddi.UDDIDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import java.util.Base64;

/**
 * Keeps the default public constructor, so unlike the version 3 toolkit it can also be created
 * directly, not only through getUDDISoapToolkit.
 */
public class SOAPUDDIToolkitV2 extends AbstractSoapUDDIToolkit
{
	/** Builds a UDDI request; authentication is added when details and credentials are given. */
	public SOAPMessage createSoapRequest(String uddiAPIMethod, UDDIDetails authenticationUDDI, String username, String credentials) throws SOAPException, JDOMException, MalformedURLException, IOException 
	{
		SOAPFactory soapFactory = ExtSOAPFactory.getSOAPFactory();
		SOAPMessage soapRequest = ExtSOAPFactory.createSOAPMessage();
		// The SOAPAction header holds a quoted empty string, which is the value used when no
		// action URI applies.
		soapRequest.getMimeHeaders().addHeader("SOAPAction", "\"\"");
		SOAPBody body = soapRequest.getSOAPBody();

		// Add the uddi api  call
	  Name uddiInquiryName = soapFactory.createName(uddiAPIMethod, "", "urn:uddi-org:api_v2");
	  // The empty prefix makes the API element, such as find_business, a default-namespace element
	  // in urn:uddi-org:api_v2.
	  SOAPBodyElement inquireEl = body.addBodyElement(uddiInquiryName);

	  Name genericName = soapFactory.createName("generic");
	  // The generic attribute carries the UDDI API version the call follows.
	  inquireEl.addAttribute(genericName, "2.0");
	  
	  
   	  // All three values are needed. If any is null, no authentication is done and no extra
   	  // network call is made.
   	  if (authenticationUDDI != null && username != null && credentials != null)
  	  {
  	  	// Do authentication
	  	// Add the username and pw in the request
   		String authorization = Base64.getEncoder().encodeToString((username + ":" + credentials).getBytes());
	    // The header value is Base64 of username:credentials in the platform default charset; for
	    // example, a and b give Basic YTpi.
	    soapRequest.getMimeHeaders().addHeader("Authorization", "Basic " + authorization);

	    // Add authentication token.
	    Name authInfoName = soapFactory.createName("authInfo", "", "urn:uddi-org:api_v2");
	    // getAuthToken runs here, so this method blocks on the registry call, and the returned
	    // token becomes the authInfo text.
	    SOAPElement authInfoElement = inquireEl.addChildElement(authInfoName);
	    // Add authInfoToken.
	    authInfoElement.addTextNode(getAuthToken(username, credentials, authenticationUDDI));
  	  }
	  
	  return soapRequest;
	}



    /**
     * Compiles each query used by the base-class helpers, with uddi bound to the v2 namespace.
     */
    public XPath createXPath(String xpathQuery) throws JDOMException
	{
        XPath xPath  = XPath.newInstance(xpathQuery);
        xPath.addNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");
   		xPath.addNamespace("uddi", "urn:uddi-org:api_v2");
   		xPath.addNamespace("msext", "urn:uddi-microsoft-com:api_v2_extensions");
        return xPath;
    }

	/**
	 * Sends a standalone get_authToken request and returns the reply's authInfo text. It returns
	 * null when that element is absent, for example when the reply is a SOAP fault.
	 */
	@Override
	protected String getAuthToken(String username, String credentials, UDDIDetails uddiDetails) throws SOAPException, MalformedURLException, IOException, JDOMException
	{
		SOAPFactory soapFactory = ExtSOAPFactory.getSOAPFactory();
		SOAPConnection connection = ExtSOAPFactory.getSOAPConnection();
		SOAPMessage soapRequest = ExtSOAPFactory.createSOAPMessage();
	  	String authorization = Base64.getEncoder().encodeToString((username + ":" + credentials).getBytes());
		soapRequest.getMimeHeaders().addHeader("Authorization", "Basic " + authorization);
		soapRequest.getMimeHeaders().addHeader("SOAPAction", "\"\"");
		SOAPBody body = soapRequest.getSOAPBody();

		// Add the uddi get_authToken call
	  Name uddiInquiryName = soapFactory.createName("get_authToken", "", "urn:uddi-org:api_v2");
	  SOAPBodyElement getAuthTokenInquiry = body.addBodyElement(uddiInquiryName);

	  Name genericName = soapFactory.createName("generic");
	  getAuthTokenInquiry.addAttribute(genericName, "2.0");

	  Name userIDName = soapFactory.createName("userID");
	  // The username and credentials travel both in the Basic header above and as attributes of
	  // get_authToken.
	  getAuthTokenInquiry.addAttribute(userIDName, username);

	  Name credentialsName = soapFactory.createName("cred", "", "urn:uddi-org:api_v2");
	  getAuthTokenInquiry.addAttribute(credentialsName, credentials);

      // saveChanges commits the headers and content set above before the message is sent.
      soapRequest.saveChanges();
      SOAPMessage soapResponse = connection.call(soapRequest, uddiDetails.getPublishURI());

	  ByteArrayOutputStream out = new ByteArrayOutputStream();
	  soapResponse.writeTo(out);
	  // Writing the reply to bytes and reparsing it gives the JDOM Document that the XPath helpers
	  // work on.
	  out.close();

 	  SAXBuilder builder =  new SAXBuilder();
 	  // External entities and external DTD loading are disabled, so parsing the registry's reply
 	  // fetches no outside resources.
 	  builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
 	  builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
 	  builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document authResponseDoc = builder.build(new ByteArrayInputStream(out.toByteArray())); 
      // The match requires authToken as a direct child of the SOAP Body, with uddi resolved to
      // api_v2 by createXPath.
      return getSingleNodeValue("/soap:Envelope/soap:Body/uddi:authToken/uddi:authInfo", authResponseDoc);
	}
}
