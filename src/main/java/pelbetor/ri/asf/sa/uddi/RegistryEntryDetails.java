package pelbetor.ri.asf.sa.uddi;

import pelbetor.ri.asf.sa.security.FASFIdentitySecurityToken;
import pelbetor.ri.asf.sa.security.SecurityTokenIF;
import pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitIF;
import pelbetor.ri.util.ExtNet;
import pelbetor.ri.util.ExtObject;
import pelbetor.ri.util.ExtString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * The class provides access to basic registry entry data where registry entries
 * include all entry types.
 */
public abstract class RegistryEntryDetails implements Serializable {

  //registry entry status
  ////////////////////////////
  // status not set
  private final static int STATUS_NOTSET = -1;
  /**
   * The registry entry status is OK.
   */
  public final static int STATUS_OK = 0;
  /**
   * The registry entry status is invalid.
   */
  public final static int STATUS_INVALID = 1;
  /**
   * The registry entry status is inactive.
   */
  public final static int STATUS_INACTIVE = 2;

  static final long serialVersionUID=2317966389316492771L;
  protected static boolean DEBUG = false;
  public static int urlTimeoutSecs = 10;

  /**
   * The UDDI access details.
   */
  protected UDDIDetails uddiDetails;
  /*
  * The concept key.
  */
  protected String key;
  /**
   * The concept name.
   */
  protected String name;
  /**
   * The concept description.
   */
  protected String description;
  /**
   * The operator reporting this concept.
   */
  protected String operator;
  /**
   * The concept status.
   */
  protected int status = STATUS_NOTSET;
  /**
   * A map of the child entry details indexed by the child entry key.
   */
  protected Map<String, RegistryEntryDetails> childEntryDetails;
  /**
   * A list of entry categorizations.  There may be redundant categorizations.
   */
  protected List<Categorization> categorizations;

  /**
   * A map of entry categorizations.  Categorizations are indexed by class 
   * scheme key.  Categorizations are merged based on the class scheme.
   */
  protected Map<String, Categorization> categorizationMap;

  /**
   * A map of the class scheme details indexed by class scheme name.  Class 
   * scheme details require a separate UDDI request to obtain.  Hanging on to
   * this information avoids unnecessary requests.
   */
  protected Map<String, ClassificationSchemeDetails>
      classificationSchemeDetailsByName;

  /**
   * The last registry response message.
   */
  protected transient Document lastSOAPReponse;

  /**
   * The service monitor message logger.
   */
  private transient Logger messageLogger;

  /**
   * The service account properties.
   */
  private transient Properties serviceAccountProperties;

  /**
   * Transient, so this is null after deserialization; getSecurityTokens recreates it lazily.
   */
  protected transient Set<SecurityTokenIF> securityTokens;

  /**
   * Transient, so after deserialization this is null even though the constructor creates it. The
   * accessors below recreate it when needed.
   */
  protected transient Map<String, Object> attributes;

  // constructors
  ////////////////

  public RegistryEntryDetails() {
    this(null);
  }

  /**
   * Creates a new instance.
   * @param uddiDetails an object encapsulating Registry access details.
   */
  public RegistryEntryDetails(UDDIDetails uddiDetails) {
    // The stored details come from a UDDIQuery built on the argument, not from the argument
    // itself. The no-argument constructor passes null through here.
    this.uddiDetails = new UDDIQuery(uddiDetails).getUddiDetails();
    categorizationMap = new HashMap<String, Categorization>();
    categorizations = new ArrayList<Categorization>();
    childEntryDetails = new HashMap<String, RegistryEntryDetails>();
    attributes = new HashMap<String, Object>();
    classificationSchemeDetailsByName =
        new HashMap<String, ClassificationSchemeDetails>();
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  // details
  ///////////

  protected Document setData() throws
      JDOMException, SOAPException, IOException {
    // Only UDDI versions 2 and 3 are handled; any other version fails with SOAPException.
    switch (uddiDetails.getVersion()) {
      case 2:
        return setDataV2();
      case 3:
        return setDataV3();
      default:
        throw new SOAPException("Unknown UDDI version");
    }
  }

  public SOAPUDDIToolkitIF getUDDISOAPToolkit() {
    return getUddiDetails().getUDDISOAPToolkit();
  }

  public Element getEntryElement() throws
      IOException, SOAPException, JDOMException {
    return getUDDISOAPToolkit().extractMessageFromSoapResponse(setData());
  }

  /**
   * Sets the concept data for V2.
   * @return the registry response document.
   */
  protected abstract Document setDataV2() throws JDOMException, SOAPException,
      IOException;
  
  /**
   * Sets the concept data for V3.
   * @return the registry response document.
   */
  protected abstract Document setDataV3() throws JDOMException, SOAPException,
      IOException;

   public Document getLastSOAPReponse() {
    return lastSOAPReponse;
  }

  protected void setLastSOAPReponse(Document lastSOAPReponse) {
    this.lastSOAPReponse = lastSOAPReponse;
  }
  
  /**
   * Gets the status of the entry details.
   * @return int
   */
  public int getStatus(boolean reset, int connectionTimeoutMillis) {
    // The status is computed once and cached. STATUS_NOTSET (-1) is the only negative value, so
    // the first call always evaluates it, and later calls return the cached value unless reset is
    // true. Validity is checked first, so isActive and its timeout are never reached for an
    // invalid entry.
    if (status < 0 || reset) {
      if (!isValid()) {
        status = STATUS_INVALID;
      }
      else if (!isActive(connectionTimeoutMillis)) {
        status = STATUS_INACTIVE;
      }
      else {
        status = STATUS_OK;
      }
    }
    return status;
  }

  /**
   * Checks if the named concept details are valid.
   * @return boolean
   */
  protected abstract boolean isValid();

  /**
   * Checks if the named concept details is active.
   * @return boolean
   */
  public abstract boolean isActive(int connectionTimeoutMillis);

  /**
   * Checks if the registry entry is active.  If the param shallow is set to 
   * true then this is a "shallow" check based on the information retrieved from
   * the registry.  In other words, no URL "pings" will be used to determine the
   * active status, only the information contained in the UDDI registry will be
   * used.  This is too strict for many entries.
   * @param connectionTimeoutMillis the time in milliseconds to wait before 
   * timeout.
   * @param shallow true for a "shallow" check, false otherwise.
   * @return true if active.
   */
  public boolean isActive(int connectionTimeoutMillis, boolean shallow) {
    // The shallow flag is ignored at this level, so both modes make the same check unless a
    // subclass overrides this.
    return isActive(connectionTimeoutMillis);
  }

  protected void addChildEntryDetails(Collection<RegistryEntryDetails> childEntryDetails) {
    for(RegistryEntryDetails childEntryDetail : childEntryDetails) {
      // Children are indexed by getKey(), so a child's key must be set before it is added. A later
      // child with the same key replaces the earlier one.
      this.childEntryDetails.put(childEntryDetail.getKey(), childEntryDetail);
    }    
  }

  protected void addChildEntryDetails(RegistryEntryDetails... childEntryDetails) {
    addChildEntryDetails(Arrays.asList(childEntryDetails));
  }

  protected void setCategoryBag(String categoryBagXPathQuery, Document doc) throws
      JDOMException {
    // A null name, or a name starting with "uddi-org:", skips reading categories from the document
    // entirely.
    if (getName() != null && !getName().startsWith("uddi-org:")) {
      XPath catBagXPath = getUDDISOAPToolkit().createXPath(categoryBagXPathQuery);
      List<Element> keyedReferences = catBagXPath.selectNodes(doc);

      for (Element keyedReference : keyedReferences) {
        String tModelKey = keyedReference.getAttributeValue("tModelKey");
        String keyName = keyedReference.getAttributeValue("keyName");
        String keyValue = keyedReference.getAttributeValue("keyValue");
        addCategoryValue(tModelKey, keyName, keyValue);
      }
    }
  }

  /**
   * This replaces the categories rather than merging them. Only the references are copied, so both
   * entries share the same Categorization objects, and adding a category to one shows up in the
   * other.
   */
  protected void setCategoryBag(RegistryEntryDetails registryEntry) throws
      JDOMException {
     categorizationMap.clear();
     categorizations.clear();
     categorizationMap.putAll(registryEntry.categorizationMap);
     categorizations.addAll(registryEntry.categorizations);
  }
   
  /**
   * Adds an entry categorization.
   * @param classificationSchemeKey the class scheme key.     
   * @param keyName the category name.
   * @param keyValue the category value.
   */
  public void addCategoryValue(String classificationSchemeKey,
                               String keyName, String keyValue) {
    // Scheme keys are lowercased here, so keys that differ only in case merge into one
    // categorization. The lookups below use the key as given, so callers must pass it in lower
    // case. A null key throws NullPointerException.
    classificationSchemeKey = classificationSchemeKey.toLowerCase();
    if (!this.categorizationMap.containsKey(classificationSchemeKey)) {
      Categorization categorization = new Categorization(classificationSchemeKey);
      categorizationMap.put(classificationSchemeKey, categorization);
      categorizations.add(categorization);
    }
    Categorization categorization = categorizationMap.get(classificationSchemeKey);
    categorization.addCategory(keyName, keyValue);
  }

  /**
   * Gets the entry categorization.  There may be redundant categorizations.
   * categorizations based on the same class scheme.
   * @return a Collection
   */
  public List<Categorization> getCategorizations() {
    // Returns the live list, in the order the schemes were first seen; it holds the same objects
    // as the map.
    return categorizations;
  }
  
  /**
   * Gets the entry categorization map.  The map keys are the schema keys. The
   * categorizations are merged based on the class scheme.
   * categorizations based on the same class scheme.
   * @return a Collection
   */
  public Map<String, Categorization> getCategorizationMap() {
    // Returns the live map; changes affect this entry.
    return categorizationMap;
  }
  
  /**
   * Gets the registered operator
   * reporting this concept.
   * @return String
   */
  public String getOperator() {
    return operator;
  }

  /**
   * Gets the UDDI search details.
   * @return UDDIDetails
   */
  public UDDIDetails getUddiDetails() {
    return uddiDetails;
  }
  
  
  /**
   * Gets the class scheme keys.
   * @return Set
   */
  public Set<String> getClassificationSchemeKeys() {
    return getCategorizationMap().keySet();
  }

  /**
   * Gets the entry categorization corresponding to the class scheme key.
   * @param classificationSchemeKey
   * @return Categorization
   */
  public Categorization getCategorization(String classificationSchemeKey) {
    if (getCategorizationMap().containsKey(classificationSchemeKey)) {
      return getCategorizationMap().get(classificationSchemeKey);
    }
    else {
      // An unknown key yields a fresh, empty Categorization that is not stored in the map, so
      // changes made to it are not kept.
      return new Categorization(classificationSchemeKey);
    }
  }

  /**
   * Gets the entry categorization corresponding to the class scheme name.
   * @param classificationSchemeName the class scheme name.
   * @return a Categorization object. 
   */
  public Categorization getCategorizationByName(String classificationSchemeName) {
    TModelDetails categorizationTModelDetails = null;
    // Lookup failures are printed and treated as not found, which makes this method return null.
    try {
      categorizationTModelDetails =
          TModelDetails.getTModelDetailsByName(uddiDetails, classificationSchemeName);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    if (categorizationTModelDetails != null) {
      // The map is indexed by the tModel key found for the name. A name with a tModel but no
      // categories here also returns null.
      return getCategorizationMap().get(categorizationTModelDetails.getKey());
    }
    else {
      return null;
    }
  }

  public
      ClassificationSchemeDetails getClassificationSchemeDetailsByName(String name) throws
      JDOMException, SOAPException, IOException {
    // One registry request per new name. The result is stored under the name returned by the
    // fetched details.
    if (!classificationSchemeDetailsByName.containsKey(name)) {
      ClassificationSchemeDetails classificationSchemeDetails =
          new ClassificationSchemeDetails(uddiDetails);
      classificationSchemeDetails.setData(name);
      classificationSchemeDetailsByName.put(classificationSchemeDetails.getName(),
          classificationSchemeDetails);
    }
    return classificationSchemeDetailsByName.get(name);
  }

  /**
   * Checks if the entry has the specified keyValue for the class scheme.
   * @param classificationSchemeKey the classification scheme key.
   * @param keyValue an String keyValue.
   * @return true if the entry has the keyValue for the class scheme, false
   * otherwise.
   */
  public boolean containsKeyValue(String classificationSchemeKey, String
                                  keyValue) {
    // A null keyValue returns false without looking up the scheme.
    if (keyValue != null) {
      Categorization categorization = categorizationMap.get(classificationSchemeKey);
      if (categorization == null) {
        return false;
      }
      else {
        return categorization.containsKeyValue(keyValue);
      }
    }
    else {
      return false;
    }
  }

  /**
   * Checks if the entry has the specified keyValue for the class scheme.
   * @param classificationSchemeKey the classification scheme key.
   * @param keyValue an String keyValue.
   * @return true if the entry has the keyValue for the class scheme, false
   * otherwise.
   */
  public boolean containsKeyValue(String classificationSchemeKey, CommonKeyValues
                                  keyValue) {
    // A null keyValue argument throws NullPointerException through toString().
    return containsKeyValue(classificationSchemeKey, keyValue.toString());
  }
  
  /**
   * Checks if the entry has the specified keyValue for the classification scheme
   * name.
   * @param classificationSchemeKey the classification scheme key.
   * @return true if the entry has the keyValue for the class scheme, false
   * otherwise.
   */
  public boolean hasKeyValue(String classificationSchemeKey) {
    Categorization categorization =
        categorizationMap.get(classificationSchemeKey);
    return categorization != null;
  }

  /**
   * Check if the entry has the specified keyValue for the classification scheme
   * name.
   * @param classificationSchemeName the classification scheme name.
  
   * @return true if the entry has the keyValue for the class scheme, false
   * otherwise.
   */
  public boolean hasClassificationSchemeKeyValue(String classificationSchemeName) {
    Categorization categorization =
        getCategorizationByName(classificationSchemeName);
    return categorization != null;
  }

  /**
   * Checks if the entry has the specified keyValue for the classification scheme
   * name.
   * @param classificationSchemeName the classification scheme name.
   * @param keyValue an String keyValue.
   * @return true if the entry has the keyValue for the class scheme, false
   * otherwise.
   */
  public boolean containsClassificationSchemeKeyValue(String
      classificationSchemeName, String keyValue) {
    if (keyValue != null) {
      Categorization categorization =
          getCategorizationByName(classificationSchemeName);
      if (categorization == null) {
        return false;
      }
      else {
        return categorization.containsKeyValue(keyValue);
      }
    }
    else {
      return false;
    }
  }


  /**
   * Checks if the entry has the specified keyValue for the class scheme name.
   * @param classificationSchemeName an String classification scheme name.
   * @param keyValue an String keyValue.
   * @return true if the entry has the keyValue for the class scheme, false
   * otherwise.
   */
  public boolean containsClassificationSchemeKeyValue(ClassificationSchemeNames classificationSchemeName,
                                                      String keyValue) {
    return containsClassificationSchemeKeyValue(ClassificationSchemeNames.
                                                getName(classificationSchemeName),
                                                keyValue);
  }

  public static void outputDoc(Document doc) {
    XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
    System.out.println(outputter.outputString(doc));
  }
    
  public RegistryEntryDetails copy() {
    try {
      // Returns null on any copy failure, so callers must check the result.
      return (RegistryEntryDetails) ExtObject.copy(this);
    }
    catch(Exception e) {
      e.printStackTrace();
      return null;
    }    
  }
  
  public void setOperator(String operator) {
    this.operator = operator;
  }

  protected void processError(Document tModelDetailsDoc) {
    ;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " [uddi=" +
        getUddiDetails().getHost() + ", name=" + getName() + ", key=" + getKey() +
        "]";
  }

  public Logger getMessageLogger() {
    return messageLogger;
  }

  /**
   * Writes the message string to the service monitor logger.
   * @param msg the message to write.
   */
  public void writeToMessageLogger(String msg) {
    if (getMessageLogger() != null) {
      getMessageLogger().debug(getName() + ": " + msg);
    }
  }

  /**
   * Writes exception details to the service monitor logger.
   * @param t the Throwable to write out.
   */
  public void writeToMessageLogger(Throwable t) {
    if (getMessageLogger() != null) {
      getMessageLogger().debug(getName(), t);
    }
  }

  public void setMessageLogger(Logger messageLogger) {
    this.messageLogger = messageLogger;
  }

  protected Element getOperationalInfo() {
    try {
      SOAPFactory soapFactory = ExtSOAPFactory.getSOAPFactory();
      SOAPConnection connection = ExtSOAPFactory.getSOAPConnection();

      SOAPMessage soapRequest = getUDDISOAPToolkit().createSoapRequest(
          "get_operationalInfo");
      SOAPBodyElement getOperationalInfoElement = (SOAPBodyElement) soapRequest.
          getSOAPBody().getFirstChild();

      // add the entity key
      Name entityKeyName = soapFactory.createName("entityKey", "",
          getOperationalInfoElement.getElementName().getURI());
      SOAPElement entityKeyElement = getOperationalInfoElement.addChildElement(
          entityKeyName);

      String key = getKey();
      if (key == null) {
        return null;
      }
      // The key is normalised to the "uddi:" form, so "uuid:abc" becomes "uddi:abc" and a bare
      // "abc" becomes "uddi:abc". Keys that already start with "uddi:" pass through unchanged.
      if (!key.startsWith("uddi:")) {
        if (key.startsWith("uuid:")) {
          key = key.replaceFirst("uuid", "uddi");
        }
        else {
          key = "uddi:" + key;
        }
      }

      entityKeyElement.addTextNode(key);

      SOAPMessage soapResponse = connection.call(soapRequest,
          uddiDetails.getInquireURI());

      // load the JDOM document
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The response is written to bytes and re-parsed so it can be queried as a JDOM document
      // with XPath.
      soapResponse.writeTo(out);
      out.close();

      Document operationalDetailsDoc = new SAXBuilder().build(new
          ByteArrayInputStream(out.toByteArray()));

      return getUDDISOAPToolkit().getSingleNode("//uddi:operationalInfo[1]",
          operationalDetailsDoc);
    }
    catch(Exception ex) {
      java.util.logging.Logger.getLogger(ProviderDetails.class.getName()).log(Level.SEVERE, null, ex);
      return null;      
    }
  }

  // security tokens
  ///////////////////

  public String getServiceAccountProperty(String propertyName) {
    if (serviceAccountProperties == null) {
      serviceAccountProperties = new Properties();
      // If the system property is absent, this sets it for the whole JVM, which also changes the
      // path getHttpClient passes to ExtNet. The properties load once per instance. A failed load
      // is ignored and leaves them empty, so every lookup then returns null.
      if (System.getProperty("http.serviceaccount.properties") == null) {
        System.setProperty("http.serviceaccount.properties",
            "/rg.serviceaccount.properties");
      }
      try {
        serviceAccountProperties.load(getClass().getResourceAsStream(System.
            getProperty("http.serviceaccount.properties")));
      }
      catch (Exception ex) {
      }
    }
    return serviceAccountProperties.getProperty(propertyName);
  }

  public void clearSecurityTokens() {
    getSecurityTokens().clear();
  }

  public void addSecurityToken(SecurityTokenIF securityToken) {
    getSecurityTokens().add(securityToken);

    // Tokens are pushed down to every current child, recursively. A child added later does not
    // receive tokens that were added earlier, and clearSecurityTokens clears only this entry.
    for(RegistryEntryDetails child : childEntryDetails.values()) {
      child.addSecurityToken(securityToken);
    }  
  }

  public void addSecurityTokens(Collection<SecurityTokenIF> securityTokens) {
    getSecurityTokens().addAll(securityTokens);

    for(RegistryEntryDetails child : childEntryDetails.values()) {
      child.addSecurityTokens(securityTokens);
    }
  }

  public void addSecurityTokens(RegistryEntryDetails entryDetails) {
    getSecurityTokens().addAll(entryDetails.getSecurityTokens());

    for(RegistryEntryDetails child : childEntryDetails.values()) {
      child.addSecurityTokens(entryDetails);
    }
  }

  public Set<SecurityTokenIF> getSecurityTokens() {
    if (securityTokens == null) {
      securityTokens = new HashSet<SecurityTokenIF>();
    }
    return securityTokens;
  }

  public void setAttribute(String key, Object value) {
    if (attributes == null) {
      // Recreated here because the transient map is null after deserialization.
      attributes = new HashMap<String, Object>();
    }
    attributes.put(key, value);
  }

  public Object getAttribute(String key) {
    if (attributes == null) {
      attributes = new HashMap<String, Object>();
    }
    return attributes.get(key);
  }

  public ExtNet getHttpClient() {
    // The same -1 value is used for both the connection and the socket timeout.
    return getHttpClient(-1, getSecurityTokens());
  }

  public ExtNet getHttpClient(int connectionTimeoutMillis) {
    return getHttpClient(connectionTimeoutMillis, getSecurityTokens());
  }

  public ExtNet getHttpClient(int connectionTimeoutMillis,
      Collection<SecurityTokenIF> securityTokens) {
    
    // The connection timeout is reused as the socket timeout.
    return getHttpClient(connectionTimeoutMillis,
        connectionTimeoutMillis,
        securityTokens);
  }

  public ExtNet getHttpClient(int connectionTimeoutMillis, int socketTimeoutMillis,
      Collection<SecurityTokenIF> securityTokens) {
    ExtNet extNet = new ExtNet(System.getProperty("http.serviceaccount.properties"));

    // Identity tokens go to ExtNet directly. Every other token becomes an escaped cookie with path
    // "/" and an expiry one year from now.
    for (SecurityTokenIF token : securityTokens) {
      if(token instanceof FASFIdentitySecurityToken) {
        FASFIdentitySecurityToken fasfIdentitySecurityToken = (FASFIdentitySecurityToken)token;
        extNet.addFASFIdentityToken(fasfIdentitySecurityToken.getIdentity());
      }
      else {
        String escapedToken = ExtString.escape(token.getToken());
        BasicClientCookie cookie = new org.apache.http.impl.cookie.
                                   BasicClientCookie(token.getCookieName(),
            escapedToken);
        cookie.setPath("/");
        cookie.setDomain(".corp.example");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        cookie.setExpiryDate(c.getTime());
        extNet.addCookie(cookie);
      }
    }
    
    extNet.setConnectionTimeout(connectionTimeoutMillis);
    extNet.setSocketTimeout(socketTimeoutMillis);
    return extNet;
  }



  public int getHttpResponseCode(URL url, int connectionTimeoutMillis) throws
      IOException {
    return getHttpResponseCodeUseNTLM(url, connectionTimeoutMillis);
  }

  public int getHttpResponseCodeUseNTLM(URL url, int connectionTimeoutMillis) throws
      IOException {
    
    // Uses this entry's own security tokens for the request.
    return getHttpClient(connectionTimeoutMillis, getSecurityTokens()).
        testHttpEntity(url).getStatusCode();
  }


}
