package pelbetor.ri.asf.sa.uddi;

import pelbetor.ri.asf.sa.service.OracleInvocationProvider;
import pelbetor.ri.asf.sa.service.ServiceInvocationProviderIF;
import pelbetor.ri.asf.sa.service.ServiceInvokerDetails;
import pelbetor.ri.asf.sa.service.URLMethodInvocationProvider;
import pelbetor.ri.asf.sa.service.WebMethodInvocationProvider;
import pelbetor.ri.asf.sa.xslt.ServiceResultTransformer;
import pelbetor.ri.asf.sa.xslt.TransformerIF;
import pelbetor.ri.json.JSONArray;
import pelbetor.ri.json.JSONException;
import pelbetor.ri.json.JSONObject;
import pelbetor.ri.util.ExtArray;
import pelbetor.ri.util.ExtFile;
import pelbetor.ri.util.ExtString;
import pelbetor.ri.util.HashCodeGenerator;
import pelbetor.ri.wsdl.WSDLServiceInvoker;
import pelbetor.ri.xml.ExtXMLElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.wsdl.WSDLException;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Defines the details of a service.
 */
public class ServiceDetails extends RegistryEntryDetails implements Serializable {
    /**
     * Two instances are equal when their service keys are equal. The hash code comes from the key
     * alone and is cached on first use, so the key must not change once the object sits in a
     * hash-based collection.
     */
    static final long serialVersionUID	= -4688457648853259323L;
	
    /** Service provider. */
    protected ProviderDetails providerDetails;

    /** List of service bindings. */
    protected List<BindingDetails> bindings	= new ArrayList<BindingDetails>();

    /** The service details document. */
    private Document sdXMLDocument;

    /** Service's parameters list. */
    private List<ServiceParameter> parameterList 	   = new ArrayList<ServiceParameter>();

    /** Service's parameters map. */
    private Map<String,ServiceParameter> parameters  	   = new HashMap<String,ServiceParameter>();

    /** Service connect timeout. */
    private int serviceConnectTimeout   	= 3000;

    /** Service call timeout, in milliseconds - Default 15 minutes. */
    private int serviceCallTimeout   		= 900000;

	/** If true, bindings are retrieved. */
	private boolean setBindings = true;
	
	/** If true, have set parameters. */
	private boolean parametersAreSet = false;

	/** The Hash code. */
	private int fHashCode = 0;
    
	/** Details about service invocation. */
	private ServiceInvocationDetails serviceInvocationDetails;
	
	// NOT serializable	
	/** List of listeners. */
    private transient List<ServiceListenerIF> listeners           = new ArrayList<ServiceListenerIF>();
	
	// NOT serializable
    /** Service results transformer. */
    private transient TransformerIF resultTransformer;  
	
	/** Parameters are saveable. */
	private boolean parametersSaveable;

	/**
	 * Create a service from a uddi service key.
	 * @param serviceKey the service key
	 */
	protected ServiceDetails(String serviceKey) {
		// Only the key is recorded: no registry call is made, bindings and parameters stay empty,
		// no provider is set, and the result transformer is created on first use.
		setKey(serviceKey);
	}

    /**
     * Create a service from service key.
     * @param uddiDetails uddi connection details
     * @param serviceKey the uddi service key
	 * @throws javax.xml.soap.SOAPException on SOAP error
	 * @throws java.io.IOException on IO error
	 * @throws org.jdom.JDOMException on JDOM error
     */
    public ServiceDetails(UDDIDetails uddiDetails, String serviceKey) 
			throws JDOMException, SOAPException, IOException {
		this(uddiDetails, serviceKey, true, true);
    }

    /**
     * Create a service from service key.
     * @param uddiDetails uddi connection details
     * @param serviceKey the uddi service key
	 * @param setParameters set parameters
	 * @throws javax.xml.soap.SOAPException on SOAP error
	 * @throws java.io.IOException on IO error
	 * @throws org.jdom.JDOMException on JDOM error
     */
    public ServiceDetails(UDDIDetails uddiDetails, String serviceKey, boolean setParameters) 
			throws JDOMException, SOAPException, IOException {
		this(uddiDetails, serviceKey, true, setParameters);
    }

    /**
     * Create a service from service key.
     * @param uddiDetails uddi connection details
     * @param serviceKey the uddi service key
	 * @param setBindings if false, bindings are not set
	 * @param setParameters set parameters
	 * @throws javax.xml.soap.SOAPException on SOAP error
	 * @throws java.io.IOException on IO error
	 * @throws org.jdom.JDOMException on JDOM error
     */
    public ServiceDetails(UDDIDetails uddiDetails, String serviceKey, boolean setBindings, boolean setParameters) 
			throws JDOMException, SOAPException, IOException {
		super(uddiDetails);
		
		key = serviceKey;
		// Set up front; after deserialization the transient field is null and getResultTransformer
		// creates a new one on demand.
		setResultTransformer(new ServiceResultTransformer());
		// setDataV2 reads this flag to decide whether bindings are fetched, so it is stored before
		// setData() runs.
		this.setBindings = setBindings;
		setData();
		try{
			// Parameters come from the details binding or the invocation binding, so loading them
			// without bindings cannot succeed. Failures are only logged, which leaves the object
			// built with no parameters and parametersAreSet already true.
			if (setBindings && setParameters) setParameters();
		} catch(Exception e) {
			writeToMessageLogger(e);
		}
    }

	/**
	 * Copy the parameter settings from another ServiceDetails object.
	 * @param source the source service details
	 * @throws java.lang.IllegalArgumentException if parameter from source is not set on this object
	 */
	public void copyParameters(ServiceDetails source) {
		// The source list is used as loaded, so a source whose parameters were never loaded copies
		// nothing. Each source parameter must exist here by name, or IllegalArgumentException is
		// thrown after the earlier ones have been copied. Parameters found only here keep their
		// values.
		for (ServiceParameter sourceParameter : source.parameterList) {
			ServiceParameter parameter  = this.getParameter(sourceParameter.getParameterName());
			if (parameter == null) 
				throw new IllegalArgumentException("No parameter named "+sourceParameter.getParameterName());
			parameter.setRawValues(sourceParameter.getRawValues());
		}
	}

    /**
     * Set the service's listeners.
     * @param listener the listener
     */
    public void addListener(ServiceListenerIF listener) {
			// The listener list is transient and comes back null after deserialization, so every
			// method that touches it first recreates it.
			if (listeners == null) listeners = new ArrayList<ServiceListenerIF>();
			listeners.add(listener);
    }

    /**
     * Returns the list of listeners.
     * @return list of service listeners
     */
    public List<ServiceListenerIF> getListeners() {
			if (listeners == null) listeners = new ArrayList<ServiceListenerIF>();
			return listeners;
    }

    /**
     * Clear the list of listeners.
     */
    public void clearListeners() {
			if (listeners == null) listeners = new ArrayList<ServiceListenerIF>();
			listeners.clear();
    }

    /**
     * Executes the service start event.
     * @return true if all listeners approve the start of the service.
     */
    private boolean serviceStarted() {
			// Listeners are asked in order, and the first veto returns false without creating
			// invocation details. An exception from a listener is swallowed and counts as
			// approval; listeners after it are not asked.
			try {
				if (listeners == null) listeners = new ArrayList<ServiceListenerIF>();
				for (ServiceListenerIF listener : listeners)
					if (!listener.serviceStarted(this)) 
						return false;
			} catch (Exception e) {
			}
			// Each approved start replaces the invocation details, so timing and failure data from
			// an earlier run are dropped.
			serviceInvocationDetails = new ServiceInvocationDetails(getKey(), true);
			return true;
    }

    /**
     * Executes the service end event.
     */
    private void serviceEnded() {
			try {
				// If no start was recorded the details are null; the resulting exception is
				// swallowed and no listener hears of the end.
				serviceInvocationDetails.setEndTime();
				if (listeners == null) listeners = new ArrayList<ServiceListenerIF>();
				for (ServiceListenerIF listener : listeners) {
					listener.serviceEnded(this, serviceInvocationDetails);
				}
			} catch (Exception e) {
			}
    }
	
	private void serviceExecutionFailure(ServiceException exception) {
		// A failure can be reported before any start, for example when the provider cannot be
		// built. serviceStarted is what creates the details object, and it also tells listeners of
		// a start.
		if (serviceInvocationDetails == null) serviceStarted();
		serviceInvocationDetails.setFailureException(exception);
		// An exception from one listener stops the remaining notifications and is swallowed; the
		// caller's own exception is what propagates.
		try {
			if (listeners == null) listeners = new ArrayList<ServiceListenerIF>();
			for (ServiceListenerIF listener : listeners) {
				listener.serviceFailed(this, serviceInvocationDetails);
			}
		} catch (Exception e) {
		}
	}

    /**
     * Executes the transform start event.
     * @return true if all listeners approve the start of the transform
     */
    public boolean transformStarted() {
			try {
				// Outside a service run the details are null; the exception is swallowed before
				// any listener is asked, and the transform goes ahead.
				serviceInvocationDetails.setTransformStartTime();
				if (listeners == null) listeners = new ArrayList<ServiceListenerIF>();
				for (ServiceListenerIF listener : listeners)
					if (!listener.transformStarted(this)) 
						return false;
			} catch (Exception e) {
			}
			return true;
    }

    /**
     * Executes the transform end event.
     */
    public void transformEnded(String transformer) {
			try {
				// The class name of the transformer that ran is recorded with the end time.
				// Exceptions, null details included, are swallowed.
				serviceInvocationDetails.setTransformEndTime(transformer);
				if (listeners == null) listeners = new ArrayList<ServiceListenerIF>();
				for (ServiceListenerIF listener : listeners)
					listener.transformEnded(this, serviceInvocationDetails);
			} catch (Exception e) {
			}
    }
	
	/**
	 * Sets the service's data.
	 * @throws javax.xml.soap.SOAPException on SOAP error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @return The service details document
	 */
    @Override
    protected Document setDataV2() throws JDOMException, SOAPException, IOException {
		Document serviceDetailsDoc = getServiceDetailsDocument();
		if (DEBUG) outputDoc(serviceDetailsDoc);
		name = getUDDISOAPToolkit().getSingleNodeValue("/soap:Envelope/soap:Body/uddi:serviceDetail/uddi:businessService/uddi:name", serviceDetailsDoc);
		description = getUDDISOAPToolkit().getSingleNodeValue("/soap:Envelope/soap:Body/uddi:serviceDetail/uddi:businessService/uddi:description", serviceDetailsDoc);
		String businessKey	= getUDDISOAPToolkit().getSingleNodeValue("/soap:Envelope/soap:Body/uddi:serviceDetail/uddi:businessService/@businessKey", serviceDetailsDoc);
		XPath bindingKeysXPath = getUDDISOAPToolkit().createXPath("/soap:Envelope/soap:Body/uddi:serviceDetail/uddi:businessService/uddi:bindingTemplates/uddi:bindingTemplate/@bindingKey");
		// Each bindingTemplate key becomes a BindingDetails loaded from the registry. With
		// setBindings false none are loaded, and isValid then reports false.
		List<Attribute> bindingKeys = bindingKeysXPath.selectNodes(serviceDetailsDoc);
		if (bindingKeys != null && setBindings)
			for (Attribute bindingKeyAttr : bindingKeys) {
				String bindingKey = bindingKeyAttr.getValue();
				BindingDetails bindingDetails = new BindingDetails(uddiDetails, bindingKey);
				// Security tokens from this service are added to each binding before it is
				// registered as a child.
				bindingDetails.addSecurityTokens(this);
				this.addChildEntryDetails(bindingDetails);
				bindings.add(bindingDetails);
			}
		
		setCategoryBag("/soap:Envelope/soap:Body/uddi:serviceDetail/uddi:businessService/uddi:categoryBag/uddi:keyedReference", serviceDetailsDoc);
		// The provider is loaded from the businessKey after the bindings and lists this service
		// among its children.
		providerDetails	= new ProviderDetails(uddiDetails, businessKey);
		this.providerDetails.addChildEntryDetails(this);
		return serviceDetailsDoc;
	}

	/**
	 * Set the service data (v3).
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.soap.SOAPException on SOAP error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @return The service details document
	 */
	@Override
	protected Document setDataV3() throws IOException, SOAPException, JDOMException {
		throw new SOAPException("Not implemented");
    }

    /**
     * Returns true if the service is valid.
     * @return true if the service is valid
     */
    @Override
    public boolean isValid() {
        // A service built with setBindings false has no bindings, so it is never valid.
        return (getName() != null && bindings.size() > 0);
    }
	
	/**
	 * Returns true if the service details is valid.
	 * @return true if the service details is valid
	 */
	public boolean isSDValid() {
		try {
			// A Service element anywhere in the document counts. A missing details document or any
			// lookup error gives false.
			return ExtXMLElement.getXPathElements(this.getSDXMLDocument(), "//Service").size()>0;
		} catch (Exception e) {
			return false;
		}
	}

    /**
     * Returns true if the service is active.
     * @param connectionTimeoutMillis connection timeout 
     * @return true if the service is active
     */
    @Override
    public boolean isActive(int connectionTimeoutMillis) {
		// Every binding must answer within the timeout; a service with no bindings counts as
		// active. Each binding holds the logger only for the length of its own check.
		Iterator<BindingDetails> iterator = this.getBindings().iterator();
		while (iterator.hasNext()) {
			BindingDetails bindingDetails = iterator.next();
			bindingDetails.setMessageLogger(getMessageLogger());
			boolean active = bindingDetails.isActive(connectionTimeoutMillis);
			bindingDetails.setMessageLogger(null);
			if (!active) return false;
		}
		return true;
    }	
	
	/**
	 * Test if a specified service is active.
	 * @param connectionTimeoutMillis connection timeout 
	 * @param shallow Defines if the test should be shallow (true) or the whole service structure (false) should be tested.
	 * @return true if a shallow test should be performed and the service details binding is missing or active, or a deep test should be performed and all bindings are active.
	 */
	@Override
	public boolean isActive(int connectionTimeoutMillis, boolean shallow) {
		// The shallow check looks only at the service details binding, and a service without one
		// counts as active. A ServiceException while resolving it is logged, and the deep check
		// over all bindings runs instead.
		if (shallow) {
			try {
				// Resolve the service details binding
				BindingDetails sdBinding = getCommonTypeBinding(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.sdSpec);
				if (sdBinding==null) return true;
				// A logger the binding already has is kept, and the one set here is not removed
				// afterwards.
				if (sdBinding.getMessageLogger()==null) sdBinding.setMessageLogger(getMessageLogger());
				boolean active = sdBinding.isActive(connectionTimeoutMillis);
				if (active) return true;
				else return false;
			}
			catch (ServiceException ex){
				java.util.logging.Logger.getLogger(ServiceDetails.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
			}
		}
		return isActive(connectionTimeoutMillis);
	}

    /**
     * Returns true if the service contains one or more bindings with the category.
     * @param classificationSchemeKey the key of the classification scheme
     * @param keyValue the category key value
     * @return true if the service contains one or more bindings with the category
     */
    public boolean containsBindingWithCategorization(String classificationSchemeKey, String keyValue) {
        for (BindingDetails bindingDetails : this.getBindings())
            if (bindingDetails.containsKeyValue(classificationSchemeKey, keyValue))
                return true;
        return false;
    }

	/**
	 * Returns keys of services that relate to this service.
	 * @param relationshipClassificationSchemeQuery category that defines how services are related
	 * @param relatedServiceClassificationSchemeQueries additional constraints for related services
	 * @param inputTypeAllowsArray list constraints
	 * @param resultTypeTModelName result type (optional)
	 * @param activeServicesOnly if true returns only active services
	 * @return a list of related service keys
	 */
	public List<String> getRelatedServiceKeys(ClassificationSchemeQuery relationshipClassificationSchemeQuery,
								ClassificationSchemeQuery[] relatedServiceClassificationSchemeQueries,
								List<String> inputTypeAllowsArray, String resultTypeTModelName,
								boolean activeServicesOnly) throws Exception {
		return new UDDIQuery(uddiDetails).findRelatedServiceKeys(this, 
				relationshipClassificationSchemeQuery, 
				relatedServiceClassificationSchemeQueries, 
				inputTypeAllowsArray, resultTypeTModelName,
				activeServicesOnly);		
	}

	/**
	 * Save the service's categorizations on the registry.
	 * @param uddiDetails the uddi details
	 * @param publisher user id of publisher
	 * @param password password of publisher
	 * @throws javax.xml.soap.SOAPException on SOAP error
	 * @throws java.io.IOException on IO error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @return The SOAP response
	 */
	public SOAPMessage saveCategorizations(UDDIDetails uddiDetails, String publisher, String password) throws JDOMException, SOAPException, IOException {
		SOAPFactory soapFactory = ExtSOAPFactory.getSOAPFactory();
		SOAPConnection connection = ExtSOAPFactory.getSOAPConnection();
		SOAPMessage soapRequest = getUDDISOAPToolkit().createSoapRequest("save_service", uddiDetails, publisher, password);
		SOAPBodyElement saveServiceElement = (SOAPBodyElement)soapRequest.getSOAPBody().getFirstChild();
		// The current registry record is fetched again and copied into the save request, so only
		// the category bag carries local changes; every other field goes back as the registry
		// holds it.
		Document doc = this.getServiceDetailsDocument();
		Element businessServiceNode = (Element) getUDDISOAPToolkit().createXPath("/soap:Envelope/soap:Body/uddi:serviceDetail/uddi:businessService").selectSingleNode(doc);
		addBusinessServiceElements(businessServiceNode, saveServiceElement, soapFactory);

		// Process the SOAP
		soapRequest.saveChanges();
		// Sent to the publish URI; the lookup in getServiceDetailsDocument uses the inquire URI.
		return connection.call(soapRequest, uddiDetails.getPublishURI());
	}

	private void addBusinessServiceElements(Element jDomElement, SOAPElement soapParentElement, SOAPFactory soapFactory) throws SOAPException {
		// Every element is recreated in the UDDI v2 namespace, whatever its namespace in the
		// source.
		SOAPElement soapElement = soapParentElement.addChildElement(soapFactory.createName(jDomElement.getName(), "", "urn:uddi-org:api_v2"));
		List<Attribute> attributes = jDomElement.getAttributes();
		if (attributes!=null) {
			for (Attribute attribute : attributes) {
				// A prefixed attribute keeps its prefix as part of the local name; xml:lang
				// becomes an attribute literally named "xml:lang" in the v2 namespace.
				if (attribute.getNamespacePrefix()!=null && attribute.getNamespacePrefix().length()>0)
					soapElement.addAttribute(soapFactory.createName(attribute.getNamespacePrefix()+":"+attribute.getName(), "", "urn:uddi-org:api_v2"), attribute.getValue());
				else 
					soapElement.addAttribute(soapFactory.createName(attribute.getName(), "", "urn:uddi-org:api_v2"), attribute.getValue());						
			}
		} 
		// The registry's category bag is not copied; its keyed references are rebuilt from the
		// in-memory categorizations, which is how local category changes reach the save.
		if (jDomElement.getName().equals("categoryBag")) {
			addCategoryBagElements(jDomElement, soapElement, soapFactory);
			return;
		}
		// Only non-empty text is copied, and it is added before the child elements.
		if (jDomElement.getText()!=null && jDomElement.getText().length()>0)
			soapElement.addTextNode(jDomElement.getText());
		List<Element> nodes = jDomElement.getChildren();
		for (Element node : nodes) {
			addBusinessServiceElements(node, soapElement, soapFactory);
		}
	}

	private void addCategoryBagElements(Element jDomElement, SOAPElement soapParentElement, SOAPFactory soapFactory) throws SOAPException {
		// One keyedReference per key value: a categorization with three values yields three
		// elements with the same tModelKey. The children of the source element are not read.
		for (Categorization category : getCategorizations()) {
			for (String keyValue : category.getKeyValues()) {
				SOAPElement soapElement = soapParentElement.addChildElement(soapFactory.createName("keyedReference", "", "urn:uddi-org:api_v2"));
				soapElement.addAttribute(soapFactory.createName("tModelKey", "", "urn:uddi-org:api_v2"), category.getKey());
				soapElement.addAttribute(soapFactory.createName("keyValue", "", "urn:uddi-org:api_v2"), keyValue);
				soapElement.addAttribute(soapFactory.createName("keyName", "", "urn:uddi-org:api_v2"), category.getKeyName(keyValue));
			}
		}
	}	

	/**
	 * Creates a SAX builder that does not resolve external entities.
	 * @return the SAX builder
	 */
	private static SAXBuilder createSAXBuilder() {
		// Every SAX parse in this class uses this builder, which is told not to load external
		// general entities, external parameter entities or an external DTD.
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}
	
	/**
	 * Returns the service details document.
	 * @throws javax.xml.soap.SOAPException on SOAP error
	 * @throws java.io.IOException on IO error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @return The service details document
	 */
	private Document getServiceDetailsDocument() throws JDOMException, SOAPException, IOException {
		SOAPFactory soapFactory = ExtSOAPFactory.getSOAPFactory();
		SOAPConnection connection = ExtSOAPFactory.getSOAPConnection();
		SOAPMessage soapRequest = this.getUDDISOAPToolkit().createSoapRequest("get_serviceDetail");
		SOAPBodyElement getServiceDetailElement = (SOAPBodyElement)soapRequest.getSOAPBody().getFirstChild();
		SOAPElement serviceKeyElement = getServiceDetailElement.addChildElement(soapFactory.createName("serviceKey", "", "urn:uddi-org:api_v2"));
		serviceKeyElement.addTextNode(key);
		soapRequest.saveChanges();
		SOAPMessage soapResponse = connection.call(soapRequest, uddiDetails.getInquireURI());
		// The SOAP response is written to bytes and parsed again so that the XPath queries run
		// over a JDOM document.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		soapResponse.writeTo(out);
		out.close();
		SAXBuilder builder = createSAXBuilder();
		return builder.build(new ByteArrayInputStream(out.toByteArray()));
	}

    /**
     * Returns the service name.
     * @return the service name
     */
    public String getServiceName() {
		return getName();
    }

    /**
     * Returns the service display name for a context.
     * @param context the context for display names
     * @return the service name
     */
    public String getName(String context) {
		return getServiceDisplayName(context);
    }

    /**
     * Returns the service display names.
     * @return the service names
     */
    public Map<String,String> getNames() {
	return getServiceDisplayNames();
    }

	/**
	 * Returns the service description (default) or iff context is recognized, the service name for the context.
     * @param context the context for display names
	 * @return the service description
	 */
	public String getDescription(String context) {
		// The context lookup reads the display names, not the Description elements; only when the
		// context has no display name is the plain description returned.
		Map<String, String> displayNamesMap = getServiceDisplayNames();
		if (displayNamesMap.containsKey(context)) return displayNamesMap.get(context);
		return getDescription();
	}

	/**
	 * Returns the context value if it exists.  If not, returns default value.
     * @param type the context type
     * @param context the context value for display names
     * @param defaultValue the default value
     * @return the context value
	 */
	public String getContextValue(String type, String context, String defaultValue) {
		try {
			// With a context, only an element whose context attribute matches counts; without one,
			// the first element of that type is taken whatever its context. Any failure, a missing
			// details document included, gives defaultValue.
			if (ExtString.hasLength(context)) {
				List<String> contextValue = ExtXMLElement.getXPathValues(this.getSDXMLDocument(), "/Service/"+type+"[@context='"+context+"']");
				if (!contextValue.isEmpty()) return contextValue.get(0);
				else return defaultValue;
			} else {
				List<String> contextValue = ExtXMLElement.getXPathValues(this.getSDXMLDocument(), "/Service/"+type);
				if (contextValue.isEmpty()) return defaultValue;
				else return contextValue.get(0);
			}
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * Returns the service descriptions definitions.
	 * @return the service descriptions
	 */
	public Map<String,String> getDescriptions() {
		Map<String, String> descriptionsMap = new HashMap<String, String>();
		try {
			List<Element> descEls = ExtXMLElement.getXPathElements(this.getSDXMLDocument(), "/Service/Description");
			for(Element descEl :descEls){
				String context = descEl.getAttributeValue("context");
				// Descriptions without a context attribute are skipped, and a repeated context
				// keeps the last element. After an error, the entries collected so far are
				// returned.
				if(context!= null && descEl.getText() != null){
					descriptionsMap.put(context, descEl.getText());
				}
			}
		} catch (Exception ex) {
		}
			return descriptionsMap;
	}

	/**
	 * Returns the service display name value only if the user's context matches the context of the name.
	 * @param context the service display context
	 * @return the service service display names
	 */
	public String getServiceDisplayName(String context) {
		Map<String, String> displayNamesMap = getServiceDisplayNames();
		// Falls back to the registry name when the context has no display name, a null context
		// included.
		if (displayNamesMap.containsKey(context)) return displayNamesMap.get(context);
		return getName();
	}
	 
	/**
	 * Returns the service display names.
	 * @return the service display names
	 */
	public Map<String,String> getServiceDisplayNames() {
		Map<String, String> displayNamesMap = new HashMap<String, String>();
		try {
			List<Element> displayNameEls = ExtXMLElement.getXPathElements(this.getSDXMLDocument(), "/Service/DisplayName");
			for(Element displayNameEl : displayNameEls){
				String context = displayNameEl.getAttributeValue("context");
				if(context!= null && displayNameEl.getText() != null){
					displayNamesMap.put(context, displayNameEl.getText());
				}
			}
		} catch (Exception ex) {
		}
		return displayNamesMap;
	}
	 
	/**
	 * Returns the service icon class value only if the user's context matches the context of the IconClass,
	 * first trying context based then default values
	 * @param context the service display context
	 * @return the service service icon class
	 */
	public String getServiceIconClass(String context) {
		try {
			// A context-specific IconClass is tried first, then the first IconClass of any
			// context. An error or no element gives null.
			if(context != null){
				Element iconClassEl = ExtXMLElement.getXPathElement(this.getSDXMLDocument(), "/Service/IconClass[@context='"+ context +"']");
				if(iconClassEl != null){
					return iconClassEl.getText();
				}
			}
			Element iconClassEl = ExtXMLElement.getXPathElement(this.getSDXMLDocument(), "/Service/IconClass");
			if(iconClassEl == null){
				return null;
			}
			return iconClassEl.getText();
		} catch (Exception ex) {
			return null;
		}
	}

    /**
     * Returns the service description.
     * @return the service description
     */
    public String getServiceDescription() {
		return getDescription();
    }

    /**
     * Returns the service key.
     * @return the service key
     */
    public String getServiceKey() {
		return getKey();
    }
	
    /**
     * Returns the service's provider.
     * @return the service's provider
     */
    public ProviderDetails getProvider() {
		return providerDetails;
    }

	/**
	 * Set the service provider.
	 * @param provider the service provider
	 */
	public void setProvider(ProviderDetails provider) {
		this.providerDetails =  provider;
	}

	/**
	 * Returns a list of contacts for the service.
	 * @return a list of contacts for the service
	 */
	public List<Contact> getContacts() {
		// Needs a provider; after the key-only constructor there is none until setProvider is
		// called.
		return providerDetails.getContacts();
	}
	
    /**
     * Returns the service's WSDL URL.
     * @return the service's WSDL URL
     */
    public URL getWSDLURL() throws ServiceException {
		return getCommonTypeBindingURL(ClassificationSchemeNames.UDDI_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.wsdlSpec);
    }

    /**
     * Returns the Service Details URL.
     * @return the Service Details URL
     */
    public URL getSDURL() throws ServiceException {
		return getCommonTypeBindingURL(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.sdSpec);
    }

    /**
	 * @param classificationSchemeName the name of the classification scheme.
	 * @param commonNameValue the Common BindingDetail Name Value
     * @return a URL referenced by a common binding detail.
     */
    public URL getCommonTypeBindingURL(ClassificationSchemeNames classificationSchemeName, CommonKeyValues commonNameValue) throws ServiceException {
		// Scheme keys are taken for registry version 2. Only the first matching binding and its
		// first matching tModel instance are used; null when either list is empty.
		String typesKey = ClassificationSchemeNames.getKey(classificationSchemeName, 2);
		List<BindingDetails> bindings = getTypeBindingByCategorizationKey(typesKey, commonNameValue);
		if(!bindings.isEmpty()){
			List<TModelInstanceDetails> tModelInstances = bindings.get(0).getTModelInstancesByKeyValue(typesKey, commonNameValue);
			if(!tModelInstances.isEmpty()){

				return tModelInstances.get(0).getTModelDetails().getOverviewDocumentURL();
			}
		}
		return null;
    }

    /**
	 * @param classificationSchemeName the name of the classification scheme.
	 * @param commonNameValue the Common BindingDetail Name Value
     * @return a common binding detail.
     */
    public BindingDetails getCommonTypeBinding(ClassificationSchemeNames classificationSchemeName, CommonKeyValues commonNameValue) throws ServiceException {
		String typesKey = ClassificationSchemeNames.getKey(classificationSchemeName, 2);
		List<BindingDetails> bindings = getTypeBindingByCategorizationKey(typesKey, commonNameValue);
		if(bindings.size()>0){
			return bindings.get(0);
		}
		return null;
    }

    /**
	 * Returns the service's details XML Document.
     * @return the service's details document, null if SD document does not exist.
     */
    public Document getSDXMLDocument() throws IOException, JDOMException, ServiceException {
		// The document is fetched once and cached. A null result is not cached, so later calls try
		// again while the details binding is missing or inactive.
		if (sdXMLDocument == null) {
			try {
				BindingDetails sdBinding = getCommonTypeBinding(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.sdSpec);
				if (sdBinding==null) return null;
				List<TModelInstanceDetails> sdTModelInstances = sdBinding.getTModelInstancesByKeyValue(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.sdSpec);
				// The overview document is used only when its host answers within
				// serviceConnectTimeout (3000 ms by default); otherwise null is returned as if no
				// details existed.
				if (sdTModelInstances.isEmpty() || !sdTModelInstances.get(0).isActive(serviceConnectTimeout)) {
					return null;
				}
				sdXMLDocument = sdTModelInstances.get(0).getOverviewDocumentXML();
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException("Unable to open sdXML URL for "+getName()+". Caused by "+e.getMessage());
			}
			// The registry description replaces the text of the Description element without a
			// context attribute, or is added when there is none; Descriptions with a context are
			// left as they are.
			if (getDescription() != null) {
				Element serviceEl  = ExtXMLElement.getXPathElement(sdXMLDocument, "/Service");
				if (serviceEl != null) {
					Element descriptionEl = ExtXMLElement.getXPathElement(sdXMLDocument, "/Service/Description[count(@context)=0]");
					if (descriptionEl != null) 	descriptionEl.setText(getDescription());
					else ExtXMLElement.addTextElement(serviceEl, "Description", getDescription());
				}
			}
		}
		return sdXMLDocument;
    }

    /**
	 * Returns the service's details XML Document.
	 * @param includeParameterValues if true, get the document with parameter values filled out
     * @return the service's details document, null if SD document does not exist.
     */
    public Document getSDXMLDocument(boolean includeParameterValues) throws IOException, JDOMException, ServiceException {
		// Without values, the cached document itself is returned, so any change the caller makes
		// stays in it.
		if (!includeParameterValues)	return getSDXMLDocument();
		Document sdXMLDocument = getSDXMLDocument();

		if (sdXMLDocument != null) {
			// Values are written into a clone so that the cached document never holds parameter
			// values.
			Document sdXMLWithParamsDocument = (Document)sdXMLDocument.clone();
			XPath parameterXPath = XPath.newInstance("/Service/ParameterSet//Parameter");
			List<Element> parameterElements = parameterXPath.selectNodes(sdXMLWithParamsDocument);
			for (Element parameterEl : parameterElements) {
				String parameterName = parameterEl.getChildText("Name");
				ServiceParameter parameter = getParameter(parameterName);
				if (parameter != null && parameter.getValue() != null) {
					Element valueEl = parameterEl.getChild("Value");
					if (valueEl==null) valueEl = ExtXMLElement.addTextElement(parameterEl, "Value");
					// Only parameters with a matching name and a non-null value get one. The value
					// is appended as CDATA to any existing Value content, and non-string values go
					// through string concatenation, so 5 is written as "5".
					valueEl.addContent(new CDATA(parameter.getValue()+""));
				}
			}
			return sdXMLWithParamsDocument;
		} else {
			// With no details document, a minimal one is built from the provider's parameters: a
			// Name, an optional Value, and every parameter marked Required. If the provider cannot
			// list parameters, null is returned.
			ServiceInvocationProviderIF serviceInvocationProvider = getServiceInvocationProvider();
			if (serviceInvocationProvider != null) {
				try {
					List<ServiceParameter> serviceParameters = serviceInvocationProvider.getParameterList();
					Element serviceEl = new Element("Service");
					ExtXMLElement.addTextElement(serviceEl, "Name", getServiceName());
					Element parameterSetEl = ExtXMLElement.addTextElement(serviceEl, "ParameterSet");
					for (ServiceParameter serviceParameter : serviceParameters) {
						Element parameterEl = ExtXMLElement.addTextElement(parameterSetEl, "Parameter");
						ExtXMLElement.addTextElement(parameterEl, "Name", serviceParameter.getParameterName());
						ServiceParameter parameter = getParameter(serviceParameter.getParameterName());
						if (parameter != null && parameter.getValue() != null)
							ExtXMLElement.addTextElement(parameterEl, "Value", parameter.getValue()+"");
						ExtXMLElement.addTextElement(parameterEl, "RequirementLevel", "Required");
					}
					return new Document(serviceEl);
				} catch (ServiceParameterException ex1) {				}
			}
		}
		return null;
    }

    /**
     * Returns the service's details document, with selected parameters disabled for the editing user.
     * @param disableParameters parameters in this parameter set should be disabled
	 * @param includeParameterValues if true, get the document with parameter values filled out
     * @return the service's details document, null if SD document does not exist.
    */
    public Document getSDXMLDocument(Map<ClassificationSchemeNames,List<String>> disableParameters, boolean includeParameterValues ) throws IOException, JDOMException, ServiceException {
		// With includeParameterValues false this is the cached document, so the Editable marks set
		// below stay on it for later callers.
		Document sdXMLDocument = getSDXMLDocument(includeParameterValues);

		// Set disabled parameters
		if (disableParameters != null) {
			for (ClassificationSchemeNames classificationSchemeName : disableParameters.keySet()) {
				List<String> keyValues = disableParameters.get(classificationSchemeName);
				for (String keyValue : keyValues) {
					List<ServiceParameter> parameters = getParameters(classificationSchemeName, keyValue);
					for (ServiceParameter parameter : parameters) {
						// Every Parameter with this name under any ParameterSet is marked, not
						// only those in the first set.
						List<Element> parameterEls = ExtXMLElement.getXPathElements(sdXMLDocument, "/Service/ParameterSet//Parameter[Name='"+parameter.getParameterName()+"']");
						for (Element parameterEl : parameterEls) {
							ExtXMLElement.setChildElementValue(parameterEl, "Editable", "false");
						}
					}
				}
			}
		}
		return sdXMLDocument;
    }

    /**
     * Returns the service's result data definition URL.
     * @return the service's result definition URL
     */
    public URL getResultsXSDURL() throws ServiceException{

			String extTypesKey = ClassificationSchemeNames.getKey(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, 2);
			// Bindings that also carry result2XMLSpec are skipped. The first remaining binding
			// with a matching tModel instance supplies the URL.
			for (BindingDetails binding : bindings)
				if (binding.containsKeyValue(extTypesKey, CommonKeyValues.xsdResultSpec) 
						&& !binding.containsKeyValue(extTypesKey, CommonKeyValues.result2XMLSpec)) {
						List<TModelInstanceDetails> tModelInstanceDetailsList = binding.getTModelInstancesByKeyValue(extTypesKey, CommonKeyValues.xsdResultSpec);
						if (tModelInstanceDetailsList.size()>0)
							return tModelInstanceDetailsList.get(0).getTModelDetails().getOverviewDocumentURL();
					}
			return null;
    }

    /**
     * Returns the service's list of bindings.
     * @return the service's list of bindings
     */
    public List<BindingDetails> getBindings(){
      return bindings;
    }

    /**
     * Returns the service's binding with the given key.
     * @param bindingKey the binding key
     * @return the binding, or null if none matches
     */
    public BindingDetails getBinding(String bindingKey){
        for (BindingDetails binding : bindings)
            if (binding.getKey().equals(bindingKey)) return binding;
        return null;
    }

	/**
	 * Returns the bindings with the specified tModel.
	 * 
	 * @param tModelKey
	 *            tModelKey key
	 * 
	 * @return the service's list of bindings
	 */
	public List<BindingDetails> getBindingByTModel(String tModelKey) {
		List<BindingDetails> bindingsWithTModel = new ArrayList<BindingDetails>();
		for (BindingDetails binding : bindings)
			if (binding.containsTModelKey(tModelKey))
				bindingsWithTModel.add(binding);
		return bindingsWithTModel;
	}

	/**
	 * Returns the bindings with the specified tModel.
	 * 
	 * @param tModelName
	 *            tModelName key
	 * 
	 * @return the service's list of bindings
	 */
	public List<BindingDetails> getBindingByTModelName(String tModelName) {
		TModelDetails tModel = null;
		try {
			// A failed lookup is treated like an unknown name and gives an empty list.
			tModel = TModelDetails.getTModelDetailsByName(getUddiDetails(),
					tModelName);
		} catch (IOException ex) {

		} catch (SOAPException ex) {

		} catch (JDOMException ex) {

		}
		if (tModel == null) {
			return new ArrayList<BindingDetails>();
		}
		return getBindingByTModel(tModel.getKey());
	}

	/**
	 * Returns the first binding with the specified tModel.
	 * 
	 * @param tModelName
	 *            tModelName key
	 * 
	 * @return the binding
	 */
	public BindingDetails getFirstBindingByTModelName(String tModelName) {
		List<BindingDetails> bindings = getBindingByTModelName(tModelName);
		if (ExtArray.hasLength(bindings)) {
			return bindings.get(0);
		}
		return null;
	}

    /**
     * Returns the service's list of bindings.
	 * @param tModel the service's tModel
     * @return the service's list of bindings
     */
    public List<BindingDetails> getBinding(TModelDetails tModel){
     	return getBindingByTModel(tModel.getKey());
    }
	
    /**
     * Returns the service's result transformer.
     * @return the  service's result transformer
     */
	public TransformerIF getResultTransformer() {
		if (resultTransformer == null)
			resultTransformer = new ServiceResultTransformer();
		return resultTransformer;
	}
	
	/**
	 * Set the service's result transformer.
	 * @param resultTransformer the service's result transformer
	 */
	public final void setResultTransformer(TransformerIF resultTransformer) {
		this.resultTransformer = resultTransformer;
	}

    /**
     * Returns the service call timeout.
	 * @return the service call timeout
     */
	public int getServiceCallTimeout() {
		return serviceCallTimeout;
	}
	
    /**
	 * Returns the service invocation details.
	 * @return the service invocation details
	 */
	public ServiceInvocationDetails getServiceInvocationDetails() {
		return serviceInvocationDetails;
	}

    /**
     * Returns the service's binding for a result type.
	 * @param resultTypeName a result type name
     * @return the matching binding, or null if none matches
	 * @throws javax.xml.rpc.ServiceException on service error
     */
    public BindingDetails getResultTypeBinding(String resultTypeName) throws ServiceException  {
		String extTypesKey = ClassificationSchemeNames.getKey(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, 2);
		for (BindingDetails binding : this.getBindings()) {
			// "HTML Definition" is matched on category alone; any other name needs an
			// xsdResultSpec binding whose tModel has that name. Bindings are tried in registry
			// order and the first match wins.
			if (resultTypeName.equals("HTML Definition") && binding.containsKeyValue(extTypesKey, "result2HTMLSpec")) return binding;
			if (binding.containsKeyValue(extTypesKey, "xsdResultSpec") && binding.containsTModelName(resultTypeName)) return binding;
		}
        return null;
    }

    /**
     * Returns the service's list of result bindings.
     * @return the resultTypeName keyed map of bindings
	 * @throws javax.xml.rpc.ServiceException on service error
     */
    public Map<String,List<BindingDetails>> getResultTypeBinding() throws ServiceException  {
		Map<String,List<BindingDetails>> bindings = new HashMap<String,List<BindingDetails>>();
		for (BindingDetails binding : this.getBindings()) {
			Set<String> resultTypeNames = binding.getResultTypeNames();
			for (String resultTypeName : resultTypeNames) {
				// A binding is listed under every result type name it declares, so one binding can
				// appear in several entries.
				if (!bindings.containsKey(resultTypeName)) bindings.put(resultTypeName, new ArrayList<BindingDetails>());
				bindings.get(resultTypeName).add(binding);
			}
		}
        return bindings;
    }

    /**
     * Returns the service's default result type binding.
     * @return the default result type binding
	 * @throws javax.xml.rpc.ServiceException on service error
     */
	public BindingDetails getDefaultResultTypeBinding() throws ServiceException  {
		for (BindingDetails binding : this.getBindings())
			if (binding.isDefaultResultBinding()) return binding;
		return null;
	}

    /**
     * Returns true if the result type name belongs to the default result type binding.
	 * @param resultTypeName a result type name
     * @return true if the resultTypeName represents a default result type name
	 * @throws javax.xml.rpc.ServiceException on service error
     */
	public boolean isDefaultResultTypeBinding(String resultTypeName) throws ServiceException  {
		BindingDetails defaultResultTypeBinding = this.getDefaultResultTypeBinding();
		if (defaultResultTypeBinding==null) return false;
		return defaultResultTypeBinding.containsTModelName(resultTypeName);
	}

	/**
	 * Returns list of type bindings.  
	 * @param classificationSchemeName the name of the classification scheme
	 * @param keyValue the category key
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @return the list of matching bindings. If no matching bindings are found an empty list is returned.
	 */
	public List<BindingDetails> getTypeBinding(ClassificationSchemeNames classificationSchemeName, CommonKeyValues keyValue)  throws ServiceException {
		return getTypeBinding(ClassificationSchemeNames.getName(classificationSchemeName), keyValue);
	}

	/**
	 * Returns list of type bindings.  
	 * @param classificationSchemeName the name of the classification scheme
	 * @param keyValue the category key
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @return the list of matching bindings. If no matching bindings are found an empty list is returned.
	 */
	public List<BindingDetails> getTypeBinding(String classificationSchemeName, CommonKeyValues keyValue)  throws ServiceException {
		ClassificationSchemeDetails typesCategorizationSchemeDetails = null;
		try {
			typesCategorizationSchemeDetails = getClassificationSchemeDetailsByName(classificationSchemeName);
			// This exception only routes a missing scheme into the catch below, which reports it
			// as a ServiceException.
			if (typesCategorizationSchemeDetails == null) throw new NullPointerException("No classification scheme "+ classificationSchemeName);
		} catch (Exception ex) {
			throw new ServiceException("Unable to retrieve classification scheme. "+classificationSchemeName);
		}

		return getTypeBindingByCategorizationKey(typesCategorizationSchemeDetails.getKey(), keyValue);
	}

	/**
	 * Returns list of type bindings.  
	 * @param classificationSchemeKey the key of the classification scheme
	 * @param keyValue the category key
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @return the list of matching bindings. If no matching bindings are found an empty list is returned.
	 */
	public List<BindingDetails> getTypeBindingByCategorizationKey(String classificationSchemeKey, CommonKeyValues keyValue)  throws ServiceException {
		List<BindingDetails> bindings = new ArrayList<BindingDetails>();
		for (BindingDetails binding : this.getBindings())
			if (binding.containsKeyValue(classificationSchemeKey, keyValue))
				bindings.add(binding);
		return bindings;
	}

	/**
	 * Returns list of type bindings.  
	 * @param classificationSchemeName the name of the classification scheme
	 * @param keyValue the category key
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @return the list of matching bindings. If no matching bindings are found an empty list is returned.
	 */
	public List<BindingDetails> getTypeBinding(String classificationSchemeName, String keyValue)  throws ServiceException {
		ClassificationSchemeDetails typesCategorizationSchemeDetails = null;
		try {
			typesCategorizationSchemeDetails = getClassificationSchemeDetailsByName(classificationSchemeName);
			if (typesCategorizationSchemeDetails == null) throw new NullPointerException("No classification scheme "+ classificationSchemeName);
		} catch (Exception ex) {
			throw new ServiceException("Unable to retrieve classification scheme. "+classificationSchemeName);
		}

		return getTypeBindingByCategorizationKey(typesCategorizationSchemeDetails.getKey(), keyValue);
	}

	/**
	 * Returns list of type bindings.  
	 * @param classificationSchemeKey the key of the classification scheme
	 * @param keyValue the category key
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @return the list of matching bindings. If no matching bindings are found an empty list is returned.
	 */
	public List<BindingDetails> getTypeBindingByCategorizationKey(String classificationSchemeKey, String keyValue)  throws ServiceException {
		List<BindingDetails> bindings = new ArrayList<BindingDetails>();
		for (BindingDetails binding : this.getBindings())
			if (binding.containsKeyValue(classificationSchemeKey, keyValue))
				bindings.add(binding);
		return bindings;
	}

    
    /**
     * Returns the service's parameters.
	 * @return the list of service parameters
     */
	public Collection<ServiceParameter> getParameters() {
		// Loads parameters on first use. A failed load is logged and leaves the collection empty.
		// The returned values view is live and reflects later reloads.
		setParameters(false);
        return parameters.values();
    }

    /**
     * Returns the service's editable parameters.
	 * @return the list of service parameters
     */
	public Collection<ServiceParameter> getEditableParameters() {
		List<ServiceParameter> editableParameters = new ArrayList<ServiceParameter>();
		for (ServiceParameter serviceParameter : this.getParameters()) {
			if (serviceParameter.getEditable()) editableParameters.add(serviceParameter);
		}
        return editableParameters;
    }

    /**
     * Returns the list of parameters for a specific category.
     * @param classificationScheme the name of the classification scheme
     * @param keyValue the category that is referenced by the parameter
     * @return the list of parameters for this specific category
     */
	public List<ServiceParameter> getParameters(ClassificationSchemeNames classificationScheme, String keyValue) {
		return getParameters(ClassificationSchemeNames.getName(classificationScheme), keyValue);
    }

    /**
     * Returns the list of parameters for a specific category.
     * @param classificationScheme the name of the classification scheme
     * @param keyValue the category that is referenced by the parameter
     * @return the list of parameters for this specific category
     */
	public List<ServiceParameter> getParameters(String classificationScheme, String keyValue) {
		ClassificationSchemeDetails classificationSchemeDetails	= null;
		// The linked set drops a parameter matched through several key values and keeps the order
		// of first match.
		Collection<ServiceParameter> parameters	= new LinkedHashSet<ServiceParameter>();
		try {
			// If the scheme cannot be resolved the details stay null; the isa call below then
			// fails and is swallowed, so only direct key matches count.
			classificationSchemeDetails	= ClassificationSchemeDetails.getClassificationSchemeDetailsByName(getUddiDetails(), classificationScheme);
		} catch (Exception ex) {
		}
		for (ServiceParameter serviceParameter : getParameters()) {
			List<String> parameterKeyValues = serviceParameter.getCategoryKeyValue(classificationScheme);
			for (String parameterKeyValue : parameterKeyValues) {
				// A parameter matches on an equal key, or failing that on the scheme's isa test
				// against keyValue.
				if (Categorization.compareKeys(parameterKeyValue, keyValue)) parameters.add(serviceParameter);
				else try {
					if (classificationSchemeDetails.isa(parameterKeyValue, keyValue))  parameters.add(serviceParameter);
				} catch (Exception ex) {}
			}
		}
        return new ArrayList<ServiceParameter>(parameters);
    }

    /**
     * Returns the list of parameters for a given set of categories.
     * @param classificationScheme the name of the classification scheme
     * @param keyValues the categories that are referenced by the parameter
     * @return the list of parameters for these categories
	 */
	public List<ServiceParameter> getParameters(String classificationScheme, List<String>  keyValues) {
		Collection<ServiceParameter> parameters	= new LinkedHashSet<ServiceParameter>();
		for (String keyValue : keyValues) 
			parameters.addAll(getParameters(classificationScheme, keyValue));
        return new ArrayList<ServiceParameter>(parameters);
    }

	/**
	 * Returns a map of parameters for a specific category.
	 * @param classificationScheme the name of the classification scheme
	 * @param keyValue the category that is referenced by the parameter
	 * @return the map of parameters for this specific category
	 */
	public Map<String, ServiceParameter> getParametersAsMap(String classificationScheme,
			String keyValue) {
		ClassificationSchemeDetails classificationSchemeDetails = null;
		// Same matching as getParameters(String, String), keyed by parameter name.
		Map<String, ServiceParameter> parameters = new HashMap<String, ServiceParameter>();
		try {
			classificationSchemeDetails = ClassificationSchemeDetails
					.getClassificationSchemeDetailsByName(getUddiDetails(),
							classificationScheme);
		} catch (Exception ex) {
		}
		for (ServiceParameter serviceParameter : getParameters()) {

			List<String> parameterKeyValues = serviceParameter
					.getCategoryKeyValue(classificationScheme);
			for (String parameterKeyValue : parameterKeyValues) {
				if (Categorization.compareKeys(parameterKeyValue, keyValue))
					parameters.put(serviceParameter.getParameterName(),
							serviceParameter);
				else
					try {
						if (classificationSchemeDetails.isa(parameterKeyValue,
								keyValue))
							parameters.put(serviceParameter.getParameterName(),
									serviceParameter);
					} catch (Exception ex) {
					}
			}
		}
		return parameters;
	}
    
    /**
     * Returns the list of parameters having any of the specified categories.
     * @param classificationScheme the name of the classification scheme
     * @return the list of parameters that have the specified classification scheme.
     */
    public List<ServiceParameter> getParameters(ClassificationSchemeNames classificationScheme) {
		return getParameters(ClassificationSchemeNames.getName(classificationScheme));
    }
    
    /**
     * Returns the list of parameters for a category.
     * @param classificationScheme the name of the classification scheme
     * @return the list of parameters that have the specified classification scheme.
     */
    public List<ServiceParameter> getParameters(String classificationScheme) {
		Collection<ServiceParameter> validParameters = new LinkedHashSet<ServiceParameter>();
		for (ServiceParameter serviceParameter : getParameters()) {
            // Any key value in the scheme qualifies.
            List<String> classificationKeyValues	= serviceParameter.getCategoryKeyValue(classificationScheme);
            if (classificationKeyValues != null && classificationKeyValues.size() > 0) validParameters.add(serviceParameter);
        }
        return new ArrayList<ServiceParameter>(validParameters);
    }

    /**
     * Set the value of a parameter.
     * @param parameterName the parameter name
     * @param parameterValue the parameter value
     * @throws IllegalArgumentException if there is no parameter with that name
     * @throws NullPointerException if parameterValue is null
     */
    public void setParameterValue(String parameterName, String parameterValue) {
		ServiceParameter parameter = getParameter(parameterName);
	if (parameter == null) throw new IllegalArgumentException("No parameter named "+parameterName);
	if (parameterValue == null)	throw new NullPointerException("Parameter value null");
		parameter.setValueFromString(parameterValue);
    }

    /**
     * Set the file value of a parameter.
     * @param parameterName the parameter name
     * @param fileName the file name
     * @param uploadDir the directory root for uploaded files
     * @param fileInput the input stream
     * @throws IllegalArgumentException if there is no such file parameter
     * @throws NullPointerException if fileName or fileInput is null
     */
    public File setFileParameterValue(String parameterName, String fileName, File uploadDir, InputStream fileInput) throws IOException {
		ServiceParameter parameter = getParameter(parameterName);
	// The parameter must exist and be of type FILE; both are checked before the null checks on
	// name and stream.
	if (parameter == null) 
		throw new IllegalArgumentException("No parameter named "+parameterName);
	else if (!parameter.getParameterType().equals(ServiceParameterType.FILE))	
		throw new IllegalArgumentException("Only valid call for file parameter types");
	if (fileName == null)	
		throw new NullPointerException("Parameter value null");
	if (fileInput == null)	
		throw new NullPointerException("File data null");
	// Each upload gets its own random folder, so two uploads with the same file name never share a
	// path. The stored value is relative to uploadDir: "../in/report.csv" is stored as "<random
	// folder>/report.csv".
	String parentFolderName = UUID.randomUUID()+"";
	File uploadFileDir = new File(uploadDir, parentFolderName);
	if (!uploadFileDir.isDirectory()) 
		if (!uploadFileDir.mkdirs()) throw new IOException("Unable to create upload directory. "+uploadFileDir);
	// Keep only the last path segment so the file stays inside the upload directory
	String safeFileName = new File(fileName).getName();
	File uploadFile = new File(uploadFileDir, safeFileName);
	ExtFile.copy(fileInput, uploadFile);
	parameter.setValueFromString(parentFolderName+"/"+safeFileName);	
    return uploadFile;
    }

    /**
     * Set the value of a parameter.
     * @param classificationScheme the name of the classification scheme in which the parameter belongs
     * @param keyValue the category that the parameter represents
     * @param parameterValue the parameter value
     * @throws ServiceParameterException on parameter error
     */
	public void setParameterValue(ClassificationSchemeNames classificationScheme, String keyValue, String parameterValue) throws ServiceParameterException {
		setParameterValue(ClassificationSchemeNames.getName(classificationScheme), keyValue, parameterValue);
	}

    /**
     * Set the value of a parameter.
     * @param classificationScheme the name of the classification scheme in which the parameter belongs
     * @param keyValue the category that the parameter represents
     * @param parameterValue the parameter value
     * @throws ServiceParameterException on parameter error
     */
    public void setParameterValue(String classificationScheme, String keyValue, String parameterValue) throws ServiceParameterException {
		if (parameterValue == null) throw new ServiceParameterException("Parameter value can not be null. ("+classificationScheme+"="+keyValue+")");
		try {
			ClassificationSchemeDetails classificationSchemeDetails	= ClassificationSchemeDetails.getClassificationSchemeDetailsByName(uddiDetails, classificationScheme);
			ServiceParameter parameter = null;
			for (ServiceParameter serviceParameter : this.getParameters()) {
				List<String> classificationKeyValues = serviceParameter.getCategoryKeyValue(classificationScheme);
				boolean paramFound	= false;
				for (String classificationKeyValue : classificationKeyValues) {
					// Only the isa test is used here, with no separate equality check. The first
					// parameter in collection order that passes is chosen. That order comes from a
					// HashMap, so when several parameters pass, which one is set is not defined.
					if (classificationSchemeDetails.isa(classificationKeyValue, keyValue)) {
						parameter 	= serviceParameter;
						paramFound  = true;
						break;
					}
				}
				if (paramFound) break;
			}
			if (parameter == null)
				throw new ServiceParameterException("No parameter with category "+keyValue);
			parameter.setValueFromString(parameterValue);
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServiceParameterException("Unable to set parameter: "+e);
		}
    }

    /**
	 * Set the parameter values.
     * @param parameterSetEl the parameters element
     */
	public void setParameterValues(Element parameterSetEl) {

		// "//Parameter" is an absolute path, so it searches the whole document that parameterSetEl
		// belongs to, not only its descendants.
		List<Element> parameterEls = ExtXMLElement.getXPathElements(parameterSetEl, "//Parameter");
		for (Element parameterEl : parameterEls) {
			String name = parameterEl.getChildText("Name");
			// A Parameter whose Name is missing or unknown is ignored.
			if(name != null){
				ServiceParameter serviceParameter	= this.getParameter(name);
				if(serviceParameter != null){
					List<Element> valueEls = ExtXMLElement.getXPathElements(parameterEl, "./CurrentValues/CurrentValue");
					// A parameter with no CurrentValue elements keeps its values. "[null]" is the
					// placeholder getParametersAsElement writes for a missing value, so it is
					// skipped; a parameter holding only "[null]" ends up with no values.
					if(valueEls.size() > 0){
						serviceParameter.clearValues();
						for(Element valueEl : valueEls){
							String value = valueEl.getText();
							if(!value.equals("[null]"))serviceParameter.addValue(valueEl.getText());
						}
					}
				}
			}
		}
	}
		
	/**
	 * Set the parameter values from a JSON Object.
     * @param jParameters the parameters JSON object
     */
	public void setParameterValues(JSONObject jParameters) throws JSONException {
		// Keys that name no parameter are ignored.
		Iterator nameIterator = jParameters.keys();
		List values;
		while (nameIterator.hasNext()) {
			String name = nameIterator.next().toString();
			if (name != null) {
				ServiceParameter serviceParameter = this.getParameter(name);
				if (serviceParameter != null && jParameters.has(name)) {
					Object val = jParameters.get(name);
					if (val != null) {
						// A list parameter takes a JSON array, or a single string split on its
						// list delimiter, which split treats as a regular expression; with "," the
						// string "a,b,c" gives three values. An empty list leaves the existing
						// values, and null entries are skipped.
						if (serviceParameter.isAcceptsList()) {
							if( val instanceof JSONArray ){
								values	= jParameters.optJSONArray(name).asList();
							}
							else{
								values = Arrays.asList(jParameters.getString(name).split(serviceParameter.getListDelimiter()));
							}
							if (ExtArray.hasLength(values)) {
								serviceParameter.clearValues();
								for (Object v : values) {
									if (v != null) {
										serviceParameter.addValue(v.toString());
									}
								}
							}
						} else {
							// A non-list parameter is reduced to a single value, replacing
							// whatever it held.
							serviceParameter.clearValues();
							serviceParameter.addValue(jParameters.getString(name));
						}
					}
				}
			}
		}
	}
		
    /**
	 * Set the parameter values.
     * @param paramFile the parameters file
     */
	public void setParameterValues(File paramFile) throws IOException, JDOMException  {
	SAXBuilder builder = createSAXBuilder();
	Document document = builder.build(paramFile);
	setParameterValues(document.getRootElement());
    }

    /**
     * Returns the value of a parameter.
     * @param classificationScheme the name of the classification scheme in which the parameter belongs
     * @param keyValue the category that the parameter represents
     * @throws ServiceParameterException on parameter error
     * @return the parameter value
     */
    public Object getParameterValue(String classificationScheme, String keyValue) throws ServiceParameterException {
		try {
			ClassificationSchemeDetails classificationSchemeDetails	= ClassificationSchemeDetails.getClassificationSchemeDetailsByName(uddiDetails, classificationScheme);
			ServiceParameter parameter = null;
			for (ServiceParameter serviceParameter : this.getParameters()) {
				List<String> classificationKeyValues = serviceParameter.getCategoryKeyValue(classificationScheme);
				boolean paramFound	= false;
				for (String classificationKeyValue : classificationKeyValues) {
					if (classificationSchemeDetails.isa(classificationKeyValue, keyValue)) {
						parameter 	= serviceParameter;
						paramFound 	= true;
						break;
					}
				}
				if (paramFound) break;
			}
			if (parameter == null)
				throw new ServiceParameterException("No parameter with category "+keyValue);
			return parameter.getValue();
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServiceParameterException("Unable to set parameter: "+e);
		}
    }

    /**
     * Set the value of a parameter.
     * @param parameterIndex the parameter index
     * @param parameterValue the parameter value
     * @throws ServiceParameterException on parameter error
     */
    public void setParameterValue(int parameterIndex, String parameterValue) throws ServiceParameterException {
		setParameters(false);
		// Indices follow parameterList, which keeps document or provider order. getParameterNames
		// and getParameterNamesList read a HashMap key set in no defined order, so their positions
		// do not match the indices used here.
		if (parameterIndex < 0 || parameterIndex >= parameterList.size()) throw new ServiceParameterException("No parameter index "+parameterIndex);
		if (parameterValue == null)
			throw new ServiceParameterException("Parameter value can not be null. (index: "+parameterIndex+")");
		ServiceParameter parameter = parameterList.get(parameterIndex);
		parameter.setValueFromString(parameterValue);
    }

    /**
     * Add a value to the parameter.
     * @param parameterName the parameter name
     * @param parameterValue the parameter value
     * @throws IllegalArgumentException if there is no parameter with that name
     * @throws NullPointerException if parameterValue is null
     */
    public void addParameterValue(String parameterName, String parameterValue) {
		ServiceParameter parameter = getParameter(parameterName);
		if (parameter == null) throw new IllegalArgumentException("No parameter named "+parameterName);
		if (parameterValue == null) throw new NullPointerException("Parameter value null");
		parameter.addValue(parameterValue);
    }

    /**
     * Add a value to a parameter.
     * @param classificationScheme the name of the classification scheme in which the parameter belongs
     * @param keyValue the category that the parameter represents
     * @param parameterValue the parameter value
     * @throws ServiceParameterException on parameter error
     */
	public void addParameterValue(ClassificationSchemeNames classificationScheme, String keyValue, String parameterValue) throws ServiceParameterException {
		addParameterValue(ClassificationSchemeNames.getName(classificationScheme), keyValue, parameterValue);
	}

    /**
     * Add a list of values to a parameter.
     * @param classificationScheme the name of the classification scheme in which the parameter belongs
     * @param keyValue the category that the parameter represents
     * @param parameterValues the list of parameter values
     * @throws ServiceParameterException on parameter error
     */
	public void addParameterValues(ClassificationSchemeNames classificationScheme, String keyValue, List<String> parameterValues) throws ServiceParameterException {
		addParameterValue(ClassificationSchemeNames.getName(classificationScheme), keyValue, parameterValues);
	}

    /**
     * Add a value to a parameter.
     * @param classificationScheme the name of the classification scheme in which the parameter belongs
     * @param keyValue the category that the parameter represents
     * @param parameterValue the parameter value
     * @throws ServiceParameterException on parameter error
     */
    public void addParameterValue(String classificationScheme, String keyValue, String parameterValue) throws ServiceParameterException {
		if (parameterValue == null)
			throw new ServiceParameterException("Parameter value can not be null. ("+classificationScheme+"="+keyValue+")");
		try {
			ClassificationSchemeDetails classificationSchemeDetails	= ClassificationSchemeDetails.getClassificationSchemeDetailsByName(uddiDetails, classificationScheme);
			ServiceParameter parameter	= null;
			for (ServiceParameter serviceParameter : this.getParameters()) {
				List<String> classificationKeyValues = serviceParameter.getCategoryKeyValue(classificationScheme);
				boolean paramFound	= false;
				for (String classificationKeyValue : classificationKeyValues) {
					if (classificationSchemeDetails.isa(classificationKeyValue, keyValue)) {
						parameter 	= serviceParameter;
						paramFound	= true;
						break;
					}
				}
				if (paramFound) break;
			}
		if (parameter == null)
			throw new ServiceParameterException("No parameter with category "+keyValue);
			parameter.addValue(parameterValue);
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServiceParameterException("Unable to set parameter: "+e);
		}
    }

    /**
     * Add a list of values to a parameter.
     * @param classificationScheme the name of the classification scheme in which the parameter belongs
     * @param keyValue the category that the parameter represents
     * @param parameterValues the list of parameter values
     * @throws ServiceParameterException on parameter error
     */
    public void addParameterValue(String classificationScheme, String keyValue, List<String> parameterValues) throws ServiceParameterException {
		try {
			ClassificationSchemeDetails classificationSchemeDetails	= ClassificationSchemeDetails.getClassificationSchemeDetailsByName(uddiDetails, classificationScheme);
			ServiceParameter parameter	= null;
			for (ServiceParameter serviceParameter : this.getParameters()) {
				List<String> classificationKeyValues = serviceParameter.getCategoryKeyValue(classificationScheme);
				boolean paramFound	= false;
				for (String classificationKeyValue : classificationKeyValues) {
					if (classificationSchemeDetails.isa(classificationKeyValue, keyValue)) {
						parameter 	= serviceParameter;
						paramFound 	= true;
						break;
					}
				}
				if (paramFound) break;
			}
			if (parameter == null)
				throw new ServiceParameterException("No parameter with category "+keyValue);
			parameter.addValues(parameterValues);
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServiceParameterException("Unable to set parameter: "+e);
		}
    }

    /**
     * Add a value to a parameter.
     * @param parameterIndex the parameter index
     * @param parameterValue the parameter value
     * @throws ServiceParameterException on parameter error
     */
    public void addParameterValue(int parameterIndex, String parameterValue) throws ServiceParameterException {
		setParameters(false);
		if (parameterIndex < 0 || parameterIndex >= parameterList.size())
			throw new ServiceParameterException("No parameter index "+parameterIndex);
		if (parameterValue == null)
			throw new ServiceParameterException("Parameter value can not be null. (index: "+parameterIndex+")");
		ServiceParameter parameter = parameterList.get(parameterIndex);
		parameter.addValue(parameterValue);
    }
	
	/**
	 * Returns the value of a parameter.
	 * @param parameterName the parameter name
	 * @return the parameter value
	 */
	public Object getParameterValue(String parameterName){
		// The name must exist; an unknown name throws NullPointerException.
		return getParameter(parameterName).getValue();
	}
	
	/**
	 * Returns the parameter object.
	 * @param parameterName the parameter name
	 * @return the parameter
	 */
	public ServiceParameter getParameter(String parameterName){
		setParameters(false);
		return parameters.get(parameterName);
	}
	
	/**
	 * Returns a list of parameter objects.
	 * @param parameterNames The collection of parameter names
	 * @return the parameters
	 */
	public Collection<ServiceParameter> getParameters(Collection<String> parameterNames){
		// Unknown names are skipped; the result keeps the order of parameterNames without
		// duplicates. A load failure here is logged with its stack trace, not through the message
		// logger.
		if (!parametersAreSet) try{setParameters();} catch(Exception ex) {java.util.logging.Logger.getLogger(ServiceDetails.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);}
		Collection<ServiceParameter> parameters = new LinkedHashSet<ServiceParameter>();
		for (String parameterName : parameterNames)
			if (this.getParameter(parameterName)!=null) parameters.add(this.getParameter(parameterName));
		return parameters;
	}
	
	/**
	 * Returns the value of a parameter.
	 * @param parameterIndex the parameter index
	 * @return the parameter value
	 * @throws ServiceParameterException on parameter error
	 */
	public Object getParameterValue(int parameterIndex) throws ServiceParameterException {
		setParameters(false);
		if (parameterIndex < 0 || parameterIndex >= parameterList.size())
			throw new ServiceParameterException("No parameter index "+parameterIndex);
		ServiceParameter parameter = parameterList.get(parameterIndex);
		return parameter.getValue();
	}

	/**
	 * Returns the name of a parameter.
	 * @param parameterIndex the parameter index
	 * @return the parameter name
	 * @throws ServiceParameterException on parameter error
	 */
	public String getParameterName(int parameterIndex) throws ServiceParameterException{
		setParameters(false);
		if (parameterIndex < 0 || parameterIndex >= parameterList.size())
			throw new ServiceParameterException("No parameter index "+parameterIndex);
		ServiceParameter parameter = parameterList.get(parameterIndex);
		return parameter.getParameterName();
	}

	/**
	 * Get the parameter names.
	 * @return the parameter names
	 */
	public String[] getParameterNames(){
		// Names come from the map's key set, in no defined order; getParameterName(int) gives
		// positions that match the index-based methods.
		setParameters(false);
		return parameters.keySet().toArray(new String[0]);
	}

	/**
	 * Get the parameter names.
	 * @return the parameter names
	 */
	public List<String> getParameterNamesList() {
		setParameters(false);
		// Arrays.asList gives a fixed-size list; add or remove throws
		// UnsupportedOperationException.
		return Arrays.asList(parameters.keySet().toArray(new String[0]));
	}

    /**
     * Returns this service as an Element.
     * @return the service as an Element
     */
    public Element getAsElement() {
		return getAsElement(false, false);
    }

	/**
	 * Returns this service as an Element.
	 * @param includeCategorizations if true, include all of the service's categories
	 * @param includeBindings if true, include all of the service's binding descriptions
	 * @return  the service as an Element
	 */
	public Element getAsElement(boolean includeCategorizations, boolean includeBindings) {
    	Element serviceElement 
			= new Element("Service");
    	Element serviceKeyElement	= new Element("ServiceKey");
    	serviceElement.addContent(serviceKeyElement);
		serviceKeyElement.setText(key);

    	Element serviceNameElement	= new Element("Name");
		serviceElement.addContent(serviceNameElement);
    	serviceNameElement.setText(name);

		try {
			// Display names and description come from the details document when there is one;
			// errors there are ignored and the registry description is used.
			List<String> displayNameContexts = ExtXMLElement.getXPathValues(this.getSDXMLDocument(), "/Service/DisplayName/@context");
			for(String displayNameContext : displayNameContexts){
				Element displayElement = ExtXMLElement.addTextElement(serviceElement, "DisplayName", getServiceDisplayName(displayNameContext));
				displayElement.setAttribute("context", displayNameContext);
			}
		} catch (Exception ex) {// Service Details not available
		}
		String sdDescription = null;
		try {
			sdDescription = ExtXMLElement.getXPathValue(this.getSDXMLDocument(), "/Service/Description");
		} catch (Exception ex1) {
		}
		ExtXMLElement.addTextElement(serviceElement, "Description", sdDescription==null ? description : sdDescription);

    	Element serviceOrganizationElement	= new Element("Organization");
		serviceElement.addContent(serviceOrganizationElement);
    	// A provider is required here; after the key-only constructor there is none.
    	serviceOrganizationElement.setText(this.providerDetails.getName());

		// Only the first provider contact is included.
		if (this.providerDetails.getContacts().size()>0) {
			Contact contact = this.providerDetails.getContacts().get(0);
			Element serviceContactElement	= new Element("Contact");
			serviceElement.addContent(serviceContactElement);
			serviceContactElement.setText(contact.getPersonName());
			if (contact.getEmail()!=null) serviceContactElement.setAttribute("email", contact.getEmail());
			if (contact.getPhone()!=null) serviceContactElement.setAttribute("phone", contact.getPhone());
		}
		if (includeCategorizations) {
			Map<String,Categorization> serviceCategorizations	= this.getCategorizationMap();
			for (String classificationSchemeKey : serviceCategorizations.keySet()) {
				try {
					Categorization categorization = serviceCategorizations.get(classificationSchemeKey);
					// A categorization whose scheme cannot be resolved is skipped with a stack
					// trace, and the rest are still written.
					String categorizationSchemeName = categorization.getClassificationSchemeDetails(uddiDetails).getName();
					for (String keyValue : categorization.getKeyValues()) {
						Element categoryElement	= new Element("Category");
						serviceElement.addContent(categoryElement);
						categoryElement.setAttribute("name", categorizationSchemeName);
						categoryElement.setAttribute("keyName", categorization.getKeyName(keyValue));
						categoryElement.setAttribute("keyValue", keyValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (includeBindings) { // Add binding names and URLS
			List<BindingDetails> bindings	= this.getBindings();
			for (BindingDetails binding : bindings) {
				Element bindingElement	= new Element("Binding");
				serviceElement.addContent(bindingElement);

				Element bindingNameElement	= new Element("Name");
				bindingElement.addContent(bindingNameElement);
				// A binding without a name is labelled "Binding".
				if (binding.getName()!=null) bindingNameElement.setText(binding.getName());
				else bindingNameElement.setText("Binding");

				for (TModelInstanceDetails tModelInstanceDetails : binding.getTModelInstances()) {
					TModelDetails tModel	= tModelInstanceDetails.getTModelDetails();
					Element tmodelElement	= new Element("TModel");
					bindingElement.addContent(tmodelElement);

					Element tmodelNameElement	= new Element("Name");
					tmodelElement.addContent(tmodelNameElement);
					tmodelNameElement.setText(tModel.getName());

					Element tmodelOverviewDocElement	= new Element("OverviewDoc");
					tmodelElement.addContent(tmodelOverviewDocElement);
					// A missing overview URL is written as the text "null".
					tmodelOverviewDocElement.setText(tModel.getOverviewDocumentURL()+"");

					Map<String,Categorization> categorizations	= tModel.getCategorizationMap();
					for (String classificationSchemeKey : categorizations.keySet()) {
						try {
							Categorization categorization = categorizations.get(classificationSchemeKey);
							String categorizationSchemeName = categorization.getClassificationSchemeDetails(uddiDetails).getName();
							for (String keyValue : categorization.getKeyValues()) {
								Element categoryElement	= new Element("Category");
								tmodelElement.addContent(categoryElement);
								categoryElement.setAttribute("name", categorizationSchemeName);
								categoryElement.setAttribute("keyName", categorization.getKeyName(keyValue));
								categoryElement.setAttribute("keyValue", keyValue);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return serviceElement;
    }
	
	/**
	 * Returns this service's parameters as an Element.
	 * @return  this service's parameters as an elent
	 */
	public Element getParametersAsElement() {
    	Element parameterSetEl = new Element("ParameterSet");
		Collection<ServiceParameter> parameters = getParameters();
		for (ServiceParameter parameter : parameters) {
		    Element parameterEl = ExtXMLElement.addElement(parameterSetEl, "Parameter");
		    ExtXMLElement.addTextElement(parameterEl, "Name", parameter.getParameterName());
		    Element currentValuesEl = ExtXMLElement.addElement(parameterEl, "CurrentValues");	
		    List values = parameter.getRawValues();
		    // No values, or a null value, is written as the text "[null]";
		    // setParameterValues(Element) skips that placeholder when reading it back.
		    if (values==null || values.size()==0) {
				Element currentValueEl = ExtXMLElement.addElement(currentValuesEl, "CurrentValue");
				currentValueEl.setText("[null]");
		    } else for (Object value : values) {
				Element currentValueEl = ExtXMLElement.addElement(currentValuesEl, "CurrentValue");
				if (value==null) currentValueEl.setText("[null]");
				else currentValueEl.setText(value.toString());
			}
		}
		return parameterSetEl;
	}

	/**
	 * Returns this service's parameters as an XML string.
	 * @return  this service's parameters as an XML string
	 */
	public String getParametersAsXML() {
		return new XMLOutputter().outputString(getParametersAsElement());
	}

	/**
	 * Returns this service's parameters as name=value lines.
	 * @return  this service's parameters as a newline-separated string
	 */
	public String getParametersAsString() {
		// One "name=value" line per parameter; array values are joined with tabs and null shows as
		// "[null]", for example "a=1\nb=x\ty". Any exception ends the loop quietly and the lines
		// built so far are returned.
		StringBuffer sb = new StringBuffer();
		try{
			for (ServiceParameter parameter : getParameters()) {
				if (parameter!=null) {
					if (sb.length()>0) sb.append("\n");
					sb.append(parameter.getParameterName()+"=");
					Object value = parameter.getValue();
					if (value==null) sb.append("[null]");
					else if (value instanceof String[]) sb.append(ExtString.join((String[])value,'\t'));
					else sb.append(parameter.getValue());
				}
			}
		}
		catch(Exception e){}
		return sb.toString();
	}

	/**
	 * Returns a debug of this service.
	 * @return  a debug of this service
	 */
	public String getDebug() {
		try {
			StringWriter writer = new StringWriter();
			PrintWriter out	= new PrintWriter(writer);
			out.println("NAME: "+this.getName());
			out.println("DESC: "+this.getDescription());
			out.println("KEY: "+this.getKey());
			out.println("WSDL: "+this.getWSDLURL());
			out.println("TIMEOUT: "+this.getServiceCallTimeout());
			out.println("PARAMETERS: "+getParametersAsString());
			out.println("BINDINGS: ");
			for (BindingDetails binding : this.getBindings()) {
				out.println(binding.getName()+" "+binding.getKey());
				out.println("tMODELS: ");
				for (TModelInstanceDetails tModelInstance : binding.getTModelInstances()) {
					out.println("- "+tModelInstance.getTModelDetails().getName()+" "+tModelInstance.getTModelDetails().getKey()+" "+tModelInstance.getTModelDetails().getOverviewDocumentURL());
				}
			}
			return writer.toString();
		} catch (Exception ex) {
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			return "Unable to create debug string: "+writer;
		}
	}

    /**
     * Returns true if the service is ready (required is filled in).
     * @return true if the service is ready (required is filled in)
     */
    public boolean isServiceReady() {
		// Reads parameterList as loaded, without loading it first; before any load the list is
		// empty and the service counts as ready.
		for (ServiceParameter parameter : parameterList)
			if (parameter.getValue()==null && parameter.isRequired()) return false;
		return true;
    }	
	
    /**
     * Returns true if the service is would be ready (required is filled in) if the additional parameters were set.
	 * @param availParameterCategories list of additional parameter values
     * @return true if the service would be ready (required is filled in) if the additional parameters were set
     */
    public boolean wouldBeServiceReady(List<CategoryKeyValue> availParameterCategories) {
		// A null or empty list asks only whether the service is ready now. Otherwise every
		// required parameter without a value must be matched by at least one offered category,
		// using the matching of getParametersAsMap.
		if (availParameterCategories == null || availParameterCategories.size() == 0) return isServiceReady();
		List<ServiceParameter> paramsNotReady = getParametersNotReady();
		for (ServiceParameter parameter : paramsNotReady) {
			boolean covered = false;
			for (CategoryKeyValue categoryKeyValue : availParameterCategories) {
				Map<String,ServiceParameter> parameterMap = getParametersAsMap(categoryKeyValue.getClassificationSchemeName(), categoryKeyValue.getKeyValue());
				if (parameterMap.containsKey(parameter.getParameterName())) covered = true;
			}
			if (!covered) return false;
		}
		return true;
	}

    /**
     * Returns a list of parameters that are required and do not have values.
     * @return a list of parameters that are required and do not have values
     */
    public List<ServiceParameter> getParametersNotReady() {
		List<ServiceParameter> parameters = new ArrayList<ServiceParameter>();
		for (ServiceParameter parameter : parameterList)
			if (parameter.getValue()==null && parameter.isRequired()) parameters.add(parameter);
		return parameters;
    }

	/**
	 * Executes the service.
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @return The result data
	 */
    public Object executeService() throws WSDLException, ServiceException, RemoteException, JDOMException, IOException {
		Object obj = null;
        try {
            ServiceInvocationProviderIF serviceInvocationProvider = getServiceInvocationProvider();
            if(serviceInvocationProvider != null) {
				// A listener veto stops the call before the provider is invoked.
				if (!serviceStarted()) throw new IOException("Service invocation aborted");
				try {
					obj = serviceInvocationProvider.invoke(this);
				} catch (javax.xml.rpc.ServiceException e) {
					// Only a ServiceException from invoke is reported to listeners as a failure;
					// other exceptions skip both failure and end events.
					serviceExecutionFailure(e);
					throw e;
				}
				// End events are sent only after a successful invoke.
				serviceEnded();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, the declared checked ones included, leaves this method wrapped in
            // IllegalArgumentException with the original as its cause.
            throw new java.lang.IllegalArgumentException(e);
        }
        return obj;
    }

	/**
	 * Executes the service to get a Serializable object (of JDK or pelbetor.ri classes only).
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.lang.ClassCastException if the result is not a serialized object
	 * @throws java.lang.ClassNotFoundException if the serialized class is unknown
	 * @throws java.io.IOException on IO error
	 * @return The result data
	 */
    public Serializable executeService2Serializable() throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, ClassNotFoundException, ClassCastException {
		// The raw result must be a byte array holding a Java serialization stream; any other
		// result type fails here with ClassCastException, and a null result with
		// NullPointerException.
		ByteArrayInputStream is = new ByteArrayInputStream((byte[])executeService());
		ObjectInputStream ois = new ObjectInputStream(is);
		// Deserialization accepts only classes in the java and pelbetor.ri packages and their
		// subpackages; the trailing !* rejects every other class, and readObject then fails with
		// InvalidClassException.
		ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("java.**;pelbetor.ri.**;!*"));
		Object object = ois.readObject();
		ois.close();
		is.close();
		return (Serializable)object;
    }

	/**
	 * Executes the service to get a string.
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @return The result data
	 */
    public String executeService2String() throws WSDLException, ServiceException, RemoteException, JDOMException, IOException {
		Object results = executeService();
		if (results == null) {
			javax.xml.rpc.ServiceException serviceException = new javax.xml.rpc.ServiceException("Service returned no results");
			serviceExecutionFailure(serviceException);
			throw serviceException;
		}
        // Documents are serialized, byte arrays decoded as UTF-8 and strings returned as they are;
        // any other result type gives null.
        if (results instanceof Document) {	
		return ExtXMLElement.toString((Document)results);	
        } else if (results instanceof byte[]) {	
		return new String((byte[])results, "UTF-8");	
        } else if (results instanceof String) {	
	 	return (String)results;
		} 
		return null;
    }

	/**
	 * Executes the service to get a string.
	 * @param resultTypeName The name of the result type
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @return The result data
	 */
    public String executeService2String(String resultTypeName) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {

		Document results = executeService2JDocument(resultTypeName);
		if (results == null) {
			javax.xml.rpc.ServiceException serviceException = new javax.xml.rpc.ServiceException("Service returned no results");
			serviceExecutionFailure(serviceException);
			throw serviceException;
		}
		return ExtXMLElement.toPrettyString(results);	

    }

	/**
	 * Executes the service to write the results to a file.
	 * @param outputFile the file to contain the result
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @return the output file
	 */
    public File executeService2File(File outputFile) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException {
		try (FileWriter writer = new FileWriter(outputFile)) {
			writer.write(executeService2String());
		}
		return outputFile;
    }

	/**
	 * Executes the service and perform the XSLT against the results.
	 * @param resultTypeName a result type name (from which a result tModel defines the XSLT)
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return The transformed result data
	 */
	public String executeService(String resultTypeName) 
			throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
			String[] resultDocs	= executeService2XMLWithNative(resultTypeName, null);
			// Returns the transformed text when the binding defines a transform, and the
			// untransformed XML otherwise.
			return (resultDocs.length==1 ? resultDocs[0] : resultDocs[1]);
	}

	/**
	 * Executes the service to write the results to a file.
	 * @param resultTypeName a result type name (from which a result tModel defines the XSLT)
     * @param outFile the output file
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the output file
	 */
    public File executeService(String resultTypeName, File outFile) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		try (FileWriter writer = new FileWriter(outFile)) {
			writer.write(executeService(resultTypeName));
		}
		return outFile;
    }

	/**
	 * Executes the service and perform the XSLT against the results.
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the transformed result document
	 */
    public Document executeService2JDocument() throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		// Only element 0, the untransformed result, is returned, whatever the binding yields.
		Document[] resultDocs	= executeService2JDocumentWithNative(new BindingDetails(), null);
		return resultDocs[0];
    }	
	
	/**
	 * Executes the service and perform the XSLT against the results.
	 * @param resultTypeName a result type name (from which a result tModel defines the XSLT)
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the transformed result document
	 */
    public Document executeService2JDocument(String resultTypeName) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		Document[] resultDocs	= executeService2JDocumentWithNative(resultTypeName, null);
		// Two elements mean a transform ran; element 1 is then preferred over the native element
		// 0.
		return (resultDocs.length==1 ? resultDocs[0] : resultDocs[1]);
    }	
	
	/**
	 * Executes the service and perform the XSLT against the results.
	 * @param resultBinding a result type binding (from which a result tModel defines the XSLT)
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return The transformed result data as a JDOM Document
	 */
    public Document executeService2JDocument(BindingDetails resultBinding) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		Document[] resultDocs	= executeService2JDocumentWithNative(resultBinding, null);
		return (resultDocs.length==1 ? resultDocs[0] : resultDocs[1]);
    }	

	/**
	 * Executes the service and perform the XSLT against the results.
	 * @param instanceParameters XSLT parameters
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the transformed result document
	 */
    public Document executeService2JDocument(List<ServiceParameter> instanceParameters) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		Document[] resultDocs	= executeService2JDocumentWithNative(instanceParameters);
		return (resultDocs.length==1 ? resultDocs[0] : resultDocs[1]);
    }	
	
	/**
	 * Executes the service and perform the XSLT against the results.
	 * @param resultTypeName a result type name (from which a result tModel defines the XSLT)
	 * @param instanceParameters XSLT parameters
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the transformed result document
	 */
    public Document executeService2JDocument(String resultTypeName, List<ServiceParameter> instanceParameters) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		Document[] resultDocs	= executeService2JDocumentWithNative(resultTypeName, instanceParameters);
		return (resultDocs.length==1 ? resultDocs[0] : resultDocs[1]);
    }	
	
	/**
	 * Executes the service and perform the XSLT against the results.
	 * @param resultBinding a result type binding (from which a result tModel defines the XSLT)
	 * @param instanceParameters XSLT parameters
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the transformed result document
	 */
    public Document executeService2JDocument(BindingDetails resultBinding, List<ServiceParameter> instanceParameters) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		Document[] resultDocs	= executeService2JDocumentWithNative(resultBinding, instanceParameters);
		return (resultDocs.length==1 ? resultDocs[0] : resultDocs[1]);
    }	
	
	/**
	 * Executes the service and return [0]=native xml, [1] = xslt transformed result.
	 * @param resultTypeName a result type name (from which a result tModel defines the XSLT)
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the results
	 */
    public Document[] executeService2JDocumentWithNative(String resultTypeName) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		return executeService2JDocumentWithNative(resultTypeName, null);
    }

	/**
	 * Executes the service and return [0]=native xml, [1] = xslt transformed result.
	 * @param instanceParameters XSLT parameters
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the results
	 */
    public Document[] executeService2JDocumentWithNative(List<ServiceParameter> instanceParameters) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		BindingDetails resultTypeBinding = null;
		return executeService2JDocumentWithNative(resultTypeBinding, instanceParameters);
    }

	/**
	 * Executes the service and return [0]=native xml, [1] = xslt transformed result.
	 * @param resultTypeName a result type name (from which a result tModel defines the XSLT)
	 * @param instanceParameters XSLT parameters
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the results
	 */
    public Document[] executeService2JDocumentWithNative(String resultTypeName, List<ServiceParameter> instanceParameters) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		BindingDetails resultTypeBinding	= null;
		// A null or empty name means no result type. A named type the service lacks is reported to
		// listeners and thrown.
		if (ExtString.hasLength(resultTypeName)) {
			resultTypeBinding = getResultTypeBinding(resultTypeName);
			if (resultTypeBinding==null) {
				javax.xml.rpc.ServiceException serviceException = new javax.xml.rpc.ServiceException("Service does not define result type "+resultTypeName);
				serviceExecutionFailure(serviceException);
				throw serviceException;
			}
		}
		return executeService2JDocumentWithNative(resultTypeBinding, instanceParameters);
    }	

	/**
	 * Executes the service and return [0]=native xml, [1] = xslt transformed result.
	 * @param resultTypeBinding a result type binding (from which a result tModel defines the XSLT)
	 * @param instanceParameters XSLT parameters
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the results
	 */
    public Document[] executeService2JDocumentWithNative(BindingDetails resultTypeBinding, List<ServiceParameter> instanceParameters) 
	
			throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		SAXBuilder builder	= createSAXBuilder();
		DOMBuilder domBuilder = new DOMBuilder();
		Document resultDocument = null;
		Object results = executeService();
		if (results == null) {
			javax.xml.rpc.ServiceException serviceException = new javax.xml.rpc.ServiceException("Service returned no results");
			serviceExecutionFailure(serviceException);
			throw serviceException;
		}
		if (results instanceof org.jdom.Document) {
			resultDocument = (Document)results;
		} else if (results instanceof byte[]) {
			byte[] xmlResultBytes = (byte[])results;
			// Bytes are read as FastInfoset only when the result binding has a tModel named
			// "FastInfoSet Definition"; otherwise they are taken as UTF-8 XML text. An identity
			// transform turns the binary stream into a DOM, which is then wrapped as JDOM.
			if (resultTypeBinding!=null && resultTypeBinding.containsTModelName("FastInfoSet Definition")) {
				javax.xml.transform.Transformer fi2XML = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
				javax.xml.transform.dom.DOMResult domResult = new javax.xml.transform.dom.DOMResult();
				fi2XML.transform(new org.jvnet.fastinfoset.FastInfosetSource(new ByteArrayInputStream(xmlResultBytes)), domResult);
				resultDocument = domBuilder.build((org.w3c.dom.Document)domResult.getNode());
			} else {
				try {
					resultDocument = builder.build(new StringReader(new String(xmlResultBytes, "UTF-8")));
				} catch (org.jdom.input.JDOMParseException e) {
					// The text is printed between bars so leading or trailing whitespace is
					// visible, and the parse error is then rethrown.
					System.err.println("Unable to parse XML result: |"+new String(xmlResultBytes, "UTF-8")+"|");
					throw e;
				}
			}
		} else if (results instanceof String) {
			// Any other result type leaves the document null, and it is returned as element 0.
			resultDocument = builder.build(new StringReader((String)results));
		} 
		// A missing or invalid binding, or one that defines no transform, gives a one-element
		// array; only a completed transform gives two.
		if (resultTypeBinding == null || !resultTypeBinding.isValid()) return new Document[]{ resultDocument };
		if (!resultTypeBinding.isResultTransformBinding()) return new Document[]{ resultDocument };
		Document transformedResultDocument = performResultTransform(resultTypeBinding, resultDocument, instanceParameters);

		return new Document[]{ resultDocument, transformedResultDocument };
    }	
	
	/**
	 * Executes the service and return [0]=native xml, [1] = xslt transformed result.
	 * @param resultTypeName a result type name (from which a result tModel defines the XSLT)
	 * @param instanceParameters XSLT parameters
	 * @throws javax.wsdl.WSDLException on WSDL error
	 * @throws javax.xml.rpc.ServiceException on service error
	 * @throws java.rmi.RemoteException on RMI error
	 * @throws org.jdom.JDOMException on JDOM error
	 * @throws java.io.IOException on IO error
	 * @throws javax.xml.transform.TransformerException on XSLT transform error
	 * @return the results
	 */
    public String[] executeService2XMLWithNative(String resultTypeName, List<ServiceParameter> instanceParameters) throws WSDLException, ServiceException, RemoteException, JDOMException, IOException, TransformerException {
		BindingDetails resultTypeBinding	= null;
		// Unlike the Document variant, an empty name is looked up here as a result type and fails
		// when absent.
		if (resultTypeName != null) {
			resultTypeBinding = getResultTypeBinding(resultTypeName);
			if (resultTypeBinding==null) {
				javax.xml.rpc.ServiceException serviceException = new javax.xml.rpc.ServiceException("Service does not define result type "+resultTypeName);
				serviceExecutionFailure(serviceException);
				throw serviceException;
			}
		}
		
		String resultXML = null;
		Object results = executeService();
		if (results instanceof org.jdom.Document) {
			StringWriter writer = new StringWriter();
			new org.jdom.output.XMLOutputter().output((Document)results, writer);
			resultXML = writer.toString();
		} else if (results instanceof byte[]) {
			byte[] xmlResultBytes = (byte[])results;
			// FastInfoset bytes are turned straight into text by an identity transform; other
			// bytes are decoded as UTF-8.
			if (resultTypeBinding!=null && resultTypeBinding.containsTModelName("FastInfoSet Definition")) {
				javax.xml.transform.Transformer fi2XML = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
				StringWriter writer = new StringWriter();
				StreamResult xsltResult = new StreamResult(writer);
				fi2XML.transform(new org.jvnet.fastinfoset.FastInfosetSource(new ByteArrayInputStream(xmlResultBytes)), xsltResult);
				resultXML = writer.toString();
			} else resultXML = new String(xmlResultBytes, "UTF-8");
		} else if (results instanceof String) {
			resultXML = (String)results;
		} 
		// This variant checks only whether the binding defines a transform, not whether it is
		// valid.
		if (resultTypeBinding == null) {
			return new String[]{resultXML};
		}
		if (!resultTypeBinding.isResultTransformBinding()) {
			return new String[]{resultXML};
		}
		String transformedResult = performResultTransform(resultTypeBinding, resultXML, instanceParameters, null);
		return new String[]{resultXML, transformedResult};
    }	

	/**
	 * Retrieve the XML results of the service and perform the result transform.
	 * @return the transformed results
	 * @throws java.io.IOException on IO errors
	 * @throws javax.xml.transform.TransformerException on transformation errors
	 * @throws org.jdom.JDOMException on JDOM errors
	 * @param resultTypeName a result type name (from which a result tModel defines the XSLT)
	 * @param resultDocument the result document
	 * @throws javax.xml.rpc.ServiceException on service error
	 */
	public Document performResultTransform(String resultTypeName, Document resultDocument) throws JDOMException, IOException, TransformerException, ServiceException {
		return performResultTransform(resultTypeName, resultDocument, null);
	}

	/**
	 * Retrieve the XML results of the service and perform the result transform.
	 * @param resultTypeName a result type name (from which a result tModel defines the XSLT)
	 * @param resultDocument the result document
	 * @param instanceParameters list of parameters to the result transform
	 * @return the transformed results
	 * @throws java.io.IOException on IO errors
	 * @throws javax.xml.transform.TransformerException on transformation errors
	 * @throws org.jdom.JDOMException on JDOM errors
	 * @throws javax.xml.rpc.ServiceException on service error
	 */
	public Document performResultTransform(String resultTypeName, Document resultDocument, List<ServiceParameter> instanceParameters) throws JDOMException, IOException, TransformerException, ServiceException {
		// A null type name, or a binding without a transform, returns the input unchanged.
		if (resultTypeName==null) return resultDocument;

		BindingDetails resultTypeBinding = getResultTypeBinding(resultTypeName);
		if (resultTypeBinding==null) {
			javax.xml.rpc.ServiceException serviceException = new javax.xml.rpc.ServiceException("Service does not define result type "+resultTypeName);
			serviceExecutionFailure(serviceException);
			throw serviceException;
		}
		if (!resultTypeBinding.isResultTransformBinding()) return resultDocument;
		return performResultTransform(resultTypeBinding, resultDocument, instanceParameters);
	}

	/**
	 * Retrieve the XML results of the service and perform the result transform.
	 * @param resultTypeBinding a result type binding (from which a result tModel defines the XSLT)
	 * @param resultXML the result as XML
	 * @param instanceParameters list of parameters to the result transform
	 * @param transformerOutputProperties properties of the results transformer
	 * @return the transformed results
	 * @throws javax.xml.transform.TransformerException on transformation errors
	 * @throws java.io.IOException on IO errors
	 * @throws org.jdom.JDOMException on JDOM errors
	 */
	public String performResultTransform(BindingDetails resultTypeBinding, String resultXML, 
						List<ServiceParameter> instanceParameters, 
						Map<String,String> transformerOutputProperties) throws JDOMException, IOException, TransformerException {
		StringWriter writer = new StringWriter();
		performResultTransform(resultTypeBinding, resultXML, instanceParameters, transformerOutputProperties, writer);
		return writer.toString();
	}

	/**
	 * Retrieve the XML results of the service and perform the result transform.
	 * @param resultTypeBinding a result type binding (from which a result tModel defines the XSLT)
	 * @param resultXML the result as XML
	 * @param instanceParameters list of parameters to the result transform
	 * @param transformerOutputProperties properties of the results transformer
	 * @param writer the output writer
	 * @throws javax.xml.transform.TransformerException on transformation errors
	 * @throws java.io.IOException on IO errors
	 * @throws org.jdom.JDOMException on JDOM errors
	 */
	public void performResultTransform(BindingDetails resultTypeBinding, String resultXML, 
						List<ServiceParameter> instanceParameters, 
						Map<String,String> transformerOutputProperties,
						Writer writer) throws JDOMException, IOException, TransformerException {
		TransformerIF resultTransformer	= getResultTransformer();
		// Output properties are applied to the transformer object held by this service, not to a
		// copy.
		if (!resultTypeBinding.isResultTransformBinding()) 
			throw new IOException("Service binding does not define an overview document for result type "+resultTypeBinding.getName());
		if (transformerOutputProperties!=null) {
			for (String name : transformerOutputProperties.keySet())
				resultTransformer.setOutputProperty(name, transformerOutputProperties.get(name));
		}
		TModelInstanceDetails resultTransformTModelInstanceDetails = resultTypeBinding.getResultTransformTModelInstanceDetails();
		// A listener veto fails the transform with IOException. The end event records the class of
		// the transformer that actually ran.
		if (!transformStarted()) throw new IOException("Transform aborted");
		resultTransformer.transform(new StringReader(resultXML), resultTransformTModelInstanceDetails.getOverviewDocumentReader(), 
									instanceParameters,
									writer);
		transformEnded(resultTransformer.getLastTransformer().getClass().getName());
	}

	/**
	 * Retrieve the XML results of the service and perform the result transform.
	 * @param resultTypeBinding a result type binding (from which a result tModel defines the XSLT)
	 * @param resultDocument the result as JDOM Document
	 * @param instanceParameters list of parameters to the result transform
	 * @return the transformed results as JDOM Document
	 * @throws javax.xml.transform.TransformerException on transformation errors
	 * @throws java.io.IOException on IO errors
	 */
	public Document performResultTransform(BindingDetails resultTypeBinding, Document resultDocument, List<ServiceParameter> instanceParameters) throws IOException, TransformerException {
		TransformerIF resultTransformer	= getResultTransformer();
		if (!resultTypeBinding.isResultTransformBinding()) 
			throw new IOException("Service binding, "+resultTypeBinding+" does not define an overview document for result type "+resultTypeBinding.getName());
		TModelInstanceDetails resultTransformTModelInstanceDetails = resultTypeBinding.getResultTransformTModelInstanceDetails();
		if (!transformStarted()) throw new IOException("Transform aborted");
		Document transformedResult =resultTransformer.transform(resultDocument, resultTransformTModelInstanceDetails.getOverviewDocumentReader(),
									instanceParameters
									);
		transformEnded(resultTransformer.getLastTransformer().getClass().getName());
		return transformedResult;
	}
	
	/**
	 * Performs an XSLT transform specified by a tModel.
	 * @param tModel the tModel that defines the XSLT
	 * @param resultDocument the result as JDOM Document
	 * @param instanceParameters list of parameters to the result transform
	 * @return the transformed results as JDOM Document
	 * @throws javax.xml.transform.TransformerException on transformation errors
	 * @throws java.io.IOException on IO errors
	 */
	public Document performResultTransform(TModelDetails tModel, Document resultDocument, List<ServiceParameter> instanceParameters) throws IOException, TransformerException {
		TransformerIF resultTransformer	= getResultTransformer();
		// The tModel must carry the result2XMLSpec category and have a readable overview document.
		// Unlike the binding variants, these methods send no transform events to listeners.
		if (!tModel.containsClassificationSchemeKeyValue(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, "result2XMLSpec"))
			throw new IOException(String.format("tModel (%s) does not define an XSLT document",tModel.getKey()));
		Reader overviewDocReader = tModel.getOverviewDocumentReader();
		if (overviewDocReader==null)
			throw new IOException(String.format("tModel (%s) does not define an overview document",tModel.getKey()));
		return resultTransformer.transform(resultDocument, overviewDocReader, instanceParameters);
	}

	/**
	 * Performs an XSLT transform specified by a tModel.
	 * @param tModel the tModel that defines the XSLT
	 * @param resultXML the result as XML
	 * @param instanceParameters list of parameters to the result transform
	 * @param transformerOutputProperties properties of the results transformer
	 * @return the transformed results
	 * @throws javax.xml.transform.TransformerException on transformation errors
	 * @throws java.io.IOException on IO errors
	 * @throws org.jdom.JDOMException on JDOM errors
	 */
	public String performResultTransform(TModelDetails tModel, String resultXML, 
						List<ServiceParameter> instanceParameters, 
						Map<String,String> transformerOutputProperties) throws JDOMException, IOException, TransformerException {
		StringWriter writer = new StringWriter();
		performResultTransform(tModel, resultXML, instanceParameters, transformerOutputProperties, writer);
		return writer.toString();
	}

	/**
	 * Performs an XSLT transform specified by a tModel.
	 * @param tModel the tModel that defines the XSLT
	 * @param resultXML the result as XML
	 * @param instanceParameters list of parameters to the result transform
	 * @param transformerOutputProperties properties of the results transformer
	 * @param writer the output writer
	 * @throws javax.xml.transform.TransformerException on transformation errors
	 * @throws java.io.IOException on IO errors
	 * @throws org.jdom.JDOMException on JDOM errors
	 */
	public void performResultTransform(TModelDetails tModel, String resultXML, 
						List<ServiceParameter> instanceParameters, 
						Map<String,String> transformerOutputProperties,
						Writer writer) throws JDOMException, IOException, TransformerException {
		TransformerIF resultTransformer	= getResultTransformer();
		if (!tModel.containsClassificationSchemeKeyValue(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, "result2XMLSpec"))
			throw new IOException(String.format("tModel (%s) does not define an XSLT document",tModel.getKey()));
		Reader overviewDocReader = tModel.getOverviewDocumentReader();
		if (overviewDocReader==null)
			throw new IOException(String.format("tModel (%s) does not define an overview document",tModel.getKey()));
		Map<String, String> parameters = new HashMap<String, String>();
		if (instanceParameters!=null) { 
			for (ServiceParameter instanceParameter : instanceParameters) 
				parameters.put(instanceParameter.getParameterName(), instanceParameter.getValue()+"");
		}
		if (transformerOutputProperties!=null) {
			for (String name : transformerOutputProperties.keySet())
				resultTransformer.setOutputProperty(name, transformerOutputProperties.get(name));
		}
		resultTransformer.transform(new StringReader(resultXML), overviewDocReader, 
									instanceParameters,
									writer);
	}

	/**
	 * Returns true if the parameters for this service can be written.
	 * @return true if the parameters for this service can be written
	 */
	public boolean isParametersSaveable() {
		return parametersSaveable;
	}

	/**
	 * Set the parameters from the uddi and setting their values.
	 * @param reset Clear out current set
	 * @return true if no exception occurred
	 */
	public boolean setParameters(boolean reset) {
		// With reset false this loads only on the first call; with true it always reloads. A
		// failure is logged and reported as false, and the parameters stay empty.
		if (reset || !parametersAreSet) try { setParameters(); } catch (Exception ex) { writeToMessageLogger(ex); return false;}
		return true;
	}

	/**
	 * Set the parameters from the service details document or the invocation provider.
	 * @throws org.jdom.JDOMException on error reading Document
	 * @throws java.io.IOException on error reading Document
     * @throws javax.xml.rpc.ServiceException on service error
	 */
    public void setParameters() throws JDOMException, IOException, ServiceException {
		// The flag is set before anything can fail, so after a failed load setParameters(false)
		// does not try again and callers see an empty parameter set; only setParameters(true) or a
		// direct call reloads. Both collections are cleared first so a reload never mixes old and
		// new entries.
		parametersAreSet = true;
		parameters.clear();
        parameterList.clear();
		parametersSaveable = true;

		Document sdXMLDocument  = this.getSDXMLDocument();

        // Only the first ParameterSet is read. When a service details document exists, the
        // invocation provider is never consulted, even if that set holds no parameters.
        if (sdXMLDocument != null) {  // Get only the first "ParameterSet" parameters.
			String saveable 	= ExtXMLElement.getXPathValue(sdXMLDocument, "/Service/ParameterSet[1]/@saveable");
			// A missing or empty saveable attribute means saveable. Otherwise Boolean parsing
			// applies, so only "true" in any letter case gives true; "yes" or "1" give false.
			parametersSaveable 	= !ExtString.hasLength(saveable) ? true : new Boolean(saveable).booleanValue();
		
        	List<Element> parameterElements = ExtXMLElement.getXPathElements(sdXMLDocument, "/Service/ParameterSet[1]//Parameter");
			
			for(Element parameterElement:parameterElements){
                ServiceParameter serviceParameter	= new ServiceParameter(parameterElement);
				// The map is keyed by name and the list is not. A repeated name leaves both
				// objects in the list but only the last in the map, so index and name lookups can
				// reach different objects.
				parameters.put(serviceParameter.getParameterName(), serviceParameter);
                parameterList.add(serviceParameter);
			}
			return;
		} 
		ServiceInvocationProviderIF serviceInvocationProvider = getServiceInvocationProvider();
		if (serviceInvocationProvider != null) {
			try {
				List<ServiceParameter> serviceParameters	= serviceInvocationProvider.getParameterList();
				for (ServiceParameter serviceParameter	: serviceParameters) {
					// Parameters from the provider have no document to carry an Editable flag, so
					// every one is marked editable.
					serviceParameter.setEditable(true);
					parameters.put(serviceParameter.getParameterName(), serviceParameter);
					parameterList.add(serviceParameter);
				}
				return;
			} catch (ServiceParameterException ex1) {}
		}
		// Reached when there is no details document and the provider cannot list its parameters.
		throw new ServiceException("Unable to set parameters");
    }

	/**
	 * Returns the service invocation provider.
	 * @throws javax.xml.rpc.ServiceException on service error
	 */
    public ServiceInvocationProviderIF getServiceInvocationProvider() throws ServiceException {
		
		ServiceInvokerDetails serviceInvokerDetails = getServiceInvocationProviderDetails();
		if (serviceInvokerDetails != null) {
			switch(serviceInvokerDetails.getType()) {
				case WSDL:
					try {
						return new WSDLServiceInvoker(serviceInvokerDetails.getUrl());
					} catch (javax.wsdl.WSDLException ex1) {
						ex1.printStackTrace();
						javax.xml.rpc.ServiceException serviceException = new javax.xml.rpc.ServiceException("Unable to retrieve WSDL- "+ex1);
						// Details are created here so that serviceExecutionFailure finds them and
						// does not call serviceStarted, which would send start events for a
						// service that never ran.
						if (serviceInvocationDetails==null) serviceInvocationDetails = new ServiceInvocationDetails(this.getKey(), true);
						serviceExecutionFailure(serviceException);
						throw serviceException;
					}
				case WEBMETHOD:		return new WebMethodInvocationProvider();
				case URL:			return new URLMethodInvocationProvider();
				case ORACLE:
					try{
						return new OracleInvocationProvider(serviceInvokerDetails.getUrl());
						}catch (Exception ex){
					// This path throws without telling listeners of the failure, unlike the WSDL
					// and unknown-type paths.
					throw new ServiceException("Unable to create Service Invocation Provider");
					}
				default:
					break;
			}
		}
		javax.xml.rpc.ServiceException serviceException = new javax.xml.rpc.ServiceException("Unsupported or unknown service type");
		if (serviceInvocationDetails==null) serviceInvocationDetails = new ServiceInvocationDetails(this.getKey(), true);
		serviceExecutionFailure(serviceException);
		throw serviceException;
    }

    /**
     * Get the service invoker details.
     */
    public ServiceInvokerDetails getServiceInvocationProviderDetails() throws ServiceException {
		URL wsdlURL			= getWSDLURL();
		URL oraSQLSpecURL	= getCommonTypeBindingURL(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.oraSQLSpec);
		URL webmethodSpecURL	= getCommonTypeBindingURL(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.webmethodSpec);
		URL urlmethodSpecURL	= getCommonTypeBindingURL(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.urlmethodSpec);
		// The order of these checks sets precedence: WSDL wins over web method, then URL method,
		// then Oracle, although all four URLs are looked up first. A service with none of them
		// gives null.
		if (wsdlURL != null) 			return new ServiceInvokerDetails(wsdlURL, ServiceInvokerDetails.Type.WSDL);
		if (webmethodSpecURL != null) 	return new ServiceInvokerDetails(webmethodSpecURL, ServiceInvokerDetails.Type.WEBMETHOD);
		if (urlmethodSpecURL != null) 	return new ServiceInvokerDetails(urlmethodSpecURL, ServiceInvokerDetails.Type.URL);
		if (oraSQLSpecURL != null) 		return new ServiceInvokerDetails(oraSQLSpecURL, ServiceInvokerDetails.Type.ORACLE);
		return null;
	}
	

	
	/**
	 * Set the service's overall timeout, in milliseconds.
     * @param callTimeout call timeout, in millisceonds
     */
	public void setServiceCallTimeout(int callTimeout) {
		serviceCallTimeout = callTimeout;
	}

	/**
	 * Tests if a user is allowed access to this service.
	 * @param username the username to test
	 * @param defaultValue the value to return if no allowedUsers defined
	 * @return true if the service allows access for this user.
	 */
	public boolean containsUserInAllowedUsers(String username, boolean defaultValue) {
		try {
			Document sdXML = getSDXMLDocument(false);
			if (sdXML==null) return defaultValue;
			// No details document, no AllowedUsers entries or any error gives defaultValue;
			// otherwise the username must equal a login exactly, letter case included.
			List<String> allowedUsersLogins = ExtXMLElement.getXPathValues(sdXML, "/Service/AllowedUsers/User/@login");
			if (allowedUsersLogins==null || allowedUsersLogins.size()==0) return defaultValue;
			return allowedUsersLogins.contains(username);
		}catch(Exception e) {return defaultValue;}
	}

	/**
	 * Returns the hashcode.
	 * @return the hash code 
	 */
	@Override
	public int hashCode() {
		// Zero marks a hash not yet computed, so a key that hashes to zero is recomputed on every
		// call.
		if (fHashCode == 0) {
			int result = 23;
			result = HashCodeGenerator.hash(result, this.getServiceKey());
			fHashCode = result;
		}
		return fHashCode;
	}
	
	/**
	 * Tests for equality with another object.
	 * @param obj the object to compare against
	 * @return true if the objects are equal
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ServiceDetails) {
			ServiceDetails objService = (ServiceDetails)obj;
			// Two services with null keys compare equal, and subclasses compare by key too.
			return Objects.equals(objService.getServiceKey(), this.getServiceKey());
		}
		return false;
	}

    /**
     * Returns the service connect timeout. 
     * @return service connect timeout
     */
	public int getServiceConnectTimeout() {
		return serviceConnectTimeout;
	}		

    /**
     * Set the service connect timeout. 
     * @param serviceConnectTimeout connect timeout
     */
	public void setServiceConnectTimeout(int serviceConnectTimeout) {
		// Also bounds the activity check made before the details document is fetched; a change
		// after the document is cached has no effect on it.
		this.serviceConnectTimeout = serviceConnectTimeout;
	}
}
