package pelbetor.ri.asf.sa.uddi;

import pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitIF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Data structure for UDDI provider information. Pulled from a registry using SOAP.
 * This is a java representation of a UDDI business entity.
 */
public class ProviderDetails extends RegistryEntryDetails implements Serializable {

  /**
   * Changing this breaks deserialization of instances written with the current value.
   */
  static final long serialVersionUID = -3126940647157261856L;

  protected String publisher;
  protected List<String> serviceKeys = new ArrayList<String>();
  /**
   * Null until getServices() first runs.
   */
  protected List<ServiceDetails> services = null;
  protected List<Contact> contacts = new ArrayList<Contact>();

  /**
   * Constructor
   * @param uddiDetails UDDI registry details
   * @throws JDOMException problem parsing xml response
   * @throws SOAPException problem with soap request/response
   * @throws IOException problem with soap request/response
   */
  @SuppressWarnings("unused")
  // Creates an instance without populating it from the registry.
  private ProviderDetails(UDDIDetails uddiDetails)
      throws JDOMException, SOAPException, IOException {
    // Leaves key unset and makes no registry call.
    super(uddiDetails);
  }

  /**
   * Constructor with UDDI registry information and uddi provider key
   *
   * @param uddiDetails UDDI registry details
   * @param key uddi provider key
   * @throws JDOMException problem parsing xml response
   * @throws SOAPException problem with soap request/response
   * @throws IOException problem with soap request/response
   */
  public ProviderDetails(UDDIDetails uddiDetails, String key)
      throws JDOMException, SOAPException, IOException {
    super(uddiDetails);
    // The key is set first because setDataV2 sends it as the businessKey.
    this.key = key;
    setData();
  }

  /**
   * Factory method to create a list of ProviderDetails using a provider's name.
   *
   * @param uddiDetails UDDI registry details
   * @param name name of provider
   * @return list of ProviderDetails.
   * @throws JDOMException problem parsing xml response
   * @throws SOAPException problem with soap request/response
   * @throws IOException problem with soap request/response
   */
  public static List<ProviderDetails> getProviderDetailsByName(UDDIDetails uddiDetails,
      String name)
      throws JDOMException, SOAPException, IOException {
    // A null publisher means no publisher filtering.
    return getProviderDetailsByName(uddiDetails, name, null);
  }


  /**
   * Factory method to create a list of ProviderDetails using a provider's name.
   *
   * @param uddiDetails UDDI registry details
   * @param name name of provider
   * @param publisher publisher to which a provider must belong
   * @return list of ProviderDetails.
   * @throws JDOMException problem parsing xml response
   * @throws SOAPException problem with soap request/response
   * @throws IOException problem with soap request/response
   */
  public static List<ProviderDetails>  getProviderDetailsByName(UDDIDetails uddiDetails,
      String name, String publisher)
      throws JDOMException, SOAPException, IOException {

    // From here on the method, including each ProviderDetails it builds, uses the details returned
    // by UDDIQuery rather than the ones passed in.
    uddiDetails = new UDDIQuery(uddiDetails).getUddiDetails();
    SOAPUDDIToolkitIF uddiSOAPToolkit = uddiDetails.getUDDISOAPToolkit();
    SOAPFactory soapFactory = ExtSOAPFactory.getSOAPFactory();
    SOAPConnection connection = ExtSOAPFactory.getSOAPConnection();
    SOAPMessage soapRequest = ExtSOAPFactory.createSOAPMessage();
    // SOAP 1.1 over HTTP expects a SOAPAction header. Its value is sent quoted.
    soapRequest.getMimeHeaders().addHeader("SOAPAction", "\"\"");
    SOAPBody body = soapRequest.getSOAPBody();
    Name uddiInquiryName = soapFactory.createName("find_business", "", "urn:uddi-org:api_v2");
    SOAPBodyElement findBusinessElement = body.addBodyElement(uddiInquiryName);
    // generic="2.0" declares a UDDI version 2 request, matching the api_v2 namespace used for the
    // elements.
    findBusinessElement.addAttribute(soapFactory.createName("generic"), "2.0");
    SOAPElement nameElement = findBusinessElement.addChildElement(soapFactory.createName("name", "", "urn:uddi-org:api_v2"));
    nameElement.addTextNode(name);
    // saveChanges pushes the body and header edits into the message before it is sent.
    soapRequest.saveChanges();
    SOAPMessage soapResponse = connection.call(soapRequest,  uddiDetails.getInquireURI());

    // convert response to a JDOM doc.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The whole response is buffered in memory before JDOM parses it.
    soapResponse.writeTo(out);
    out.close();
    SAXBuilder builder = createSAXBuilder();
    Document doc = builder.build(new ByteArrayInputStream(out.toByteArray()));

    // Keys come back in response order. No matches gives an empty list, and then an empty result.
    List<String> keys = uddiSOAPToolkit.getTextNodeValues("/soap:Envelope/soap:Body/uddi:businessList/uddi:businessInfos/uddi:businessInfo/@businessKey",
        doc);

    List<ProviderDetails> providerDetails = new ArrayList<ProviderDetails>();

    for(String key: keys) {
      ProviderDetails provider = new ProviderDetails(uddiDetails, key);
      // A null publisher keeps every key. Otherwise the match ignores case, and a provider whose
      // publisher is null is skipped.
      if(publisher != null && !publisher.equalsIgnoreCase(provider.publisher) ) {
        continue;
      }
      providerDetails.add(new ProviderDetails(uddiDetails, key));
    }

    return providerDetails;
  }

  /**
   * Get the contact information.
   * @return list of contact data.
   */
  public List<Contact> getContacts() {
    return contacts;
  }

  /**
   * Get a list of service details.
   * @return list of services
   * @throws JDOMException problem parsing xml response
   * @throws SOAPException problem with soap request/response
   * @throws IOException problem with soap request/response
   */
  public List<ServiceDetails> getServices()
      throws JDOMException, SOAPException, IOException {
    // Services are fetched on the first call and cached. Each service key costs one registry
    // request, and later calls return the same list.
    if(services == null) {
      services = new ArrayList<ServiceDetails>();

      for(String serviceKey : serviceKeys) {
        services.add(new ServiceDetails(uddiDetails, serviceKey));
      }
    }

    return services;
  }

  /**
   * Get list of uddi service keys associated with this provider.
   * This is a light-weight way to list keys without getting service meta data.
   * @return list of service keys.
   */
  public List<String> getServiceKeys() {
    return serviceKeys;
  }

  /**
   * Get provider's publisher.
   * @return string representing the provider's publisher.
   */
  public String getPublisher() {
    return publisher;
  }

  /**
   * Add all t-model keys referenced by the bindings of this provider's services.
   * @param tModelKeys empty or well-formed Set; a new set is created if null
   * @return  set containing t-model keys.
   * @throws IOException problem with SOAP request/response
   * @throws javax.xml.soap.SOAPException problem with SOAP request/response
   * @throws JDOMException problem parsing response
   */
  public Set<String> addReferencedTModelKeys(Set<String> tModelKeys )
      throws IOException, SOAPException, JDOMException {
    // A non-null set is filled in place and returned, so the caller's set is changed. Being a set,
    // it drops keys repeated across bindings.
    if(tModelKeys == null) {
      tModelKeys = new HashSet<String>();
    }
    for(String serviceKey : getServiceKeys()) {
      // This does a fresh lookup per service key and does not use the list cached by
      // getServices().
      ServiceDetails service = new ServiceDetails(getUddiDetails(), serviceKey, true, false);
      for(BindingDetails binding : service.getBindings()) {
        for(TModelInstanceDetails tModelInstance : binding.getTModelInstances()) {
          tModelKeys.add(tModelInstance.getTModelKey());
        }
      }
    }
    return tModelKeys;
  }

  /**
   * @throws JDOMException problem parsing xml response
   * @throws SOAPException problem with soap request/response
   * @throws IOException problem with soap request/response
   */
  @Override
  protected Document setDataV2()
      throws JDOMException, SOAPException, IOException {
    SOAPFactory soapFactory = ExtSOAPFactory.getSOAPFactory();
    SOAPConnection connection = ExtSOAPFactory.getSOAPConnection();
    SOAPMessage soapRequest = getUDDISOAPToolkit().createSoapRequest("get_businessDetail");
    // The request from createSoapRequest is taken to hold the get_businessDetail element as the
    // first body child. Anything else fails this cast with ClassCastException.
    SOAPBodyElement getBusinessDetailElement = (SOAPBodyElement)soapRequest.getSOAPBody().getFirstChild();

    Name businessKeyName = soapFactory.createName("businessKey", "", "urn:uddi-org:api_v2");
    SOAPElement businessKeyElement = getBusinessDetailElement.addChildElement(businessKeyName);
    businessKeyElement.addTextNode(key);
    soapRequest.saveChanges();
    SOAPMessage soapResponse = connection.call(soapRequest, uddiDetails.getInquireURI());

    // convert response to a JDOM doc.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    soapResponse.writeTo(out);
    out.close();
    SAXBuilder builder = createSAXBuilder();
    Document providerDetailsDoc = builder.build(new ByteArrayInputStream(out.toByteArray()));

    // The authorizedName attribute is preferred. The operational info is only consulted when it is
    // absent.
    publisher = getUDDISOAPToolkit().getSingleNodeValue(
        "/soap:Envelope/soap:Body/uddi:businessDetail/uddi:businessEntity/@authorizedName",
        providerDetailsDoc);

    // fall back to the first word of the authorized name in the operational info.
    if(publisher == null) {
      Element operationInfoEl = getOperationalInfo();
      if(operationInfoEl != null) {
        String authorizedName = getUDDISOAPToolkit().getSingleNodeValue(
            "//uddi:authorizedName", operationInfoEl);
        if(authorizedName != null) {
          // Keep only the first whitespace-separated word, so "ops team" becomes "ops".
          publisher = authorizedName.split("\\s+")[0];
        }
      }

    }
    setOperator(getUDDISOAPToolkit().getSingleNodeValue(
        "/soap:Envelope/soap:Body/uddi:businessDetail/uddi:businessEntity/@operator",
        providerDetailsDoc));
    name = getUDDISOAPToolkit().getSingleNodeValue(
        "/soap:Envelope/soap:Body/uddi:businessDetail/uddi:businessEntity/uddi:name",
        providerDetailsDoc);
    description = getUDDISOAPToolkit().getSingleNodeValue(
        "/soap:Envelope/soap:Body/uddi:businessDetail/uddi:businessEntity/uddi:description",
        providerDetailsDoc);

    // get contacts
    XPath contactsXPath = getUDDISOAPToolkit().createXPath(
        "/soap:Envelope/soap:Body/uddi:businessDetail/uddi:businessEntity/uddi:contacts/uddi:contact");
    List<Element> contactElements = contactsXPath.selectNodes(providerDetailsDoc);
    for(Element contactElement : contactElements) {
      // getChildText returns null for a missing child, so any Contact field may be null.
      String personName = contactElement.getChildText("personName",
          Namespace.getNamespace("urn:uddi-org:api_v2"));
      String phone = contactElement.getChildText("phone",
          Namespace.getNamespace("urn:uddi-org:api_v2"));
      String email = contactElement.getChildText("email",
          Namespace.getNamespace("urn:uddi-org:api_v2"));
      // Contacts are appended to the existing list, so each run adds to what is already there.
      contacts.add(new Contact(personName, phone, email));
    }

    // get service keys
    XPath serviceKeyXPath = getUDDISOAPToolkit().createXPath(
        "/soap:Envelope/soap:Body/uddi:businessDetail/uddi:businessEntity/uddi:businessServices/uddi:businessService/@serviceKey");
    // Keys keep document order, and a provider with no services leaves the list empty.
    List<Attribute> serviceKeyNodes = serviceKeyXPath.selectNodes(providerDetailsDoc);
    for(Attribute serviceKeyNode : serviceKeyNodes) {
     serviceKeys.add(serviceKeyNode.getValue());
    }
    return providerDetailsDoc;
  }

  /**
   * @throws IOException problem with soap request/response
   * @throws SOAPException problem with soap request/response
   * @throws JDOMException problem parsing response
   */
  @Override
  protected Document setDataV3()
      throws IOException, SOAPException, JDOMException {
    // Only the version 2 inquiry is supported. This path always fails.
    throw new SOAPException("Not implemented");
  }

  /**
   * Validate object.
   *
   * @return true if object is properly instantiated, false otherwise.
   */
  @Override
  protected boolean isValid() {
    // Validity depends only on a name having been read.
    return (getName() != null);
  }

  /**
   * Always returns true.
   *
   * @param connectionTimeoutMillis maximum time in milliseconds for response.
   * @return true
   */
  @Override
  public boolean isActive(int connectionTimeoutMillis) {
    // No connection is attempted, and the timeout is ignored.
    return true;
  }

  /**
   * Create a SAXBuilder that does not resolve external entities or external DTDs.
   * @return configured SAXBuilder
   */
  private static SAXBuilder createSAXBuilder() {
    // Parsing a registry response never fetches external entities or DTDs.
    SAXBuilder builder = new SAXBuilder();
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return builder;
  }
}
