package pelbetor.ri.asf.sa.uddi;

import pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitIF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Queries on a UDDI registry. A null registry stands for the default registry
 * (UDDIDetails.PROD_UDDIDETAILS).
 */
public class UDDIQuery {

	private UDDIDetails uddiDetails;

	/**
	 * Creates a query on a registry.
	 * @param uddiDetails the registry, null for the default registry.
	 */
	public UDDIQuery(UDDIDetails uddiDetails) {
		// The default is read when the query is made, so it is null if the settings failed to
		// load.
		this.uddiDetails = (uddiDetails != null) ? uddiDetails : UDDIDetails.PROD_UDDIDETAILS;
	}

	public UDDIDetails getUddiDetails() {
		return uddiDetails;
	}

	/**
	 * Gets every provider of the registry (find_business '%', then each provider's details).
	 * @return the providers.
	 */
	public List<ProviderDetails> getProviders() throws IOException, SOAPException, JDOMException {
		return ProviderDetails.getProviderDetailsByName(uddiDetails, "%");
	}

	/**
	 * Finds the keys of the services related to a service. The related services are
	 * those find_service returns for the relationship query's categories (with its
	 * find qualifiers); when related-service queries are given, a service must also
	 * be found by one of them. The service itself is left out.
	 * @param service the service
	 * @param relationshipQuery the categories that relate the services
	 * @param relatedServiceQueries alternative constraints on the related services (may be null)
	 * @param inputTypeAllowsArray Service Input Categorization Scheme key values whose parameters must accept a list (may be null)
	 * @param resultTypeTModelName a result type the related service must define (may be null)
	 * @param activeServicesOnly if true, only services whose status is OK
	 * @return the related service keys.
	 */
	public List<String> findRelatedServiceKeys(ServiceDetails service, ClassificationSchemeQuery relationshipQuery,
			ClassificationSchemeQuery[] relatedServiceQueries, List<String> inputTypeAllowsArray,
			String resultTypeTModelName, boolean activeServicesOnly) throws IOException, SOAPException, JDOMException {
		// The set drops duplicate keys but keeps the registry's order for the returned list.
		Set<String> serviceKeys = new LinkedHashSet<String>(findServiceKeys(relationshipQuery));
		if (relatedServiceQueries != null && relatedServiceQueries.length > 0) {
			Set<String> relatedKeys = new LinkedHashSet<String>();
			for (ClassificationSchemeQuery relatedServiceQuery : relatedServiceQueries) {
				relatedKeys.addAll(findServiceKeys(relatedServiceQuery));
			}
			// A key passes the related queries if any one of them finds it (a union), and the
			// relationship result is then narrowed to those keys.
			serviceKeys.retainAll(relatedKeys);
		}
		// The source service is removed last, so it never appears among its own related services.
		serviceKeys.remove(service.getKey());

		boolean checkInputs = inputTypeAllowsArray != null && !inputTypeAllowsArray.isEmpty();
		// Each check loads the candidate's details from the registry, one call or more per key, so
		// the loop runs only when a filter asks for it.
		if (checkInputs || resultTypeTModelName != null || activeServicesOnly) {
			for (Iterator<String> keys = serviceKeys.iterator(); keys.hasNext();) {
				ServiceDetails relatedService = new ServiceDetails(uddiDetails, keys.next(), true, false);
				relatedService.addSecurityTokens(service);
				try {
					// The checks short-circuit in this order: list inputs, result type, then
					// status, which alone uses a timeout (urlTimeoutSecs turned into
					// milliseconds).
					if ((checkInputs && !acceptsArrays(relatedService, inputTypeAllowsArray))
							|| (resultTypeTModelName != null && relatedService.getResultTypeBinding(resultTypeTModelName) == null)
							|| (activeServicesOnly && relatedService.getStatus(true, RegistryEntryDetails.urlTimeoutSecs * 1000) != RegistryEntryDetails.STATUS_OK)) {
						// Removing through the iterator keeps the loop valid, while removing from
						// the set directly would throw ConcurrentModificationException.
						keys.remove();
					}
				}
				catch (javax.xml.rpc.ServiceException ex) {
					// A candidate whose service details cannot be read is dropped without any
					// report.
					keys.remove();
				}
			}
		}
		return new ArrayList<String>(serviceKeys);
	}

	/**
	 * Checks that, for each input type, the service has a parameter of that input
	 * category that accepts a list.
	 */
	private boolean acceptsArrays(ServiceDetails service, List<String> inputTypes) {
		for (String inputType : inputTypes) {
			boolean acceptsList = false;
			// An input type with no matching parameter leaves acceptsList false and rejects the
			// service.
			for (ServiceParameter parameter : service.getParameters(ClassificationSchemeNames.SERVICE_INPUT_CATEGORIZATION_SCHEME, inputType)) {
				acceptsList |= parameter.isAcceptsList();
			}
			if (!acceptsList) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the keys of the services categorized as the query says (find_service
	 * with a category bag; classification schemes are looked up by name).
	 */
	private List<String> findServiceKeys(ClassificationSchemeQuery query) throws IOException, SOAPException, JDOMException {
		SOAPUDDIToolkitIF toolkit = uddiDetails.getUDDISOAPToolkit();
		SOAPFactory soapFactory = ExtSOAPFactory.getSOAPFactory();
		SOAPMessage soapRequest = toolkit.createSoapRequest("find_service");
		// The toolkit's request holds find_service as the first body child, and its namespace is
		// reused for every element added below.
		SOAPBodyElement findServiceElement = (SOAPBodyElement) soapRequest.getSOAPBody().getFirstChild();
		String uddiNamespace = findServiceElement.getElementName().getURI();
		// In the UDDI find_service schema findQualifiers comes before name and categoryBag, so it
		// is added first.
		if (!query.getFindQualifies().isEmpty()) {
			SOAPElement findQualifiers = findServiceElement.addChildElement(soapFactory.createName("findQualifiers", "", uddiNamespace));
			for (String findQualifier : query.getFindQualifies()) {
				findQualifiers.addChildElement(soapFactory.createName("findQualifier", "", uddiNamespace)).addTextNode(findQualifier);
			}
		}
		if (query.getClassificationSchemeNames().isEmpty()) {
			// With no categories the query asks for every service through the wildcard name "%".
			findServiceElement.addChildElement(soapFactory.createName("name", "", uddiNamespace)).addTextNode("%");
		}
		else {
			SOAPElement categoryBag = findServiceElement.addChildElement(soapFactory.createName("categoryBag", "", uddiNamespace));
			for (String classificationSchemeName : query.getClassificationSchemeNames()) {
				TModelDetails classificationScheme = TModelDetails.getTModelDetailsByName(uddiDetails, classificationSchemeName);
				if (classificationScheme == null) {
					// An unknown scheme name fails the whole query rather than being skipped.
					throw new SOAPException("No classification scheme " + classificationSchemeName);
				}
				for (String keyValue : query.getClassificationSchemeValues(classificationSchemeName)) {
					// Each value gets its own keyedReference, and how they combine is left to the
					// find qualifiers.
					SOAPElement keyedReference = categoryBag.addChildElement(soapFactory.createName("keyedReference", "", uddiNamespace));
					keyedReference.addAttribute(soapFactory.createName("tModelKey"), classificationScheme.getKey());
					keyedReference.addAttribute(soapFactory.createName("keyValue"), keyValue);
				}
			}
		}
		Document doc = call(soapRequest, uddiDetails.getInquireURI());
		return toolkit.getTextNodeValues("/soap:Envelope/soap:Body/uddi:serviceList/uddi:serviceInfos/uddi:serviceInfo/@serviceKey", doc);
	}

	/**
	 * Sends a request to a registry endpoint and reads the response.
	 * @param soapRequest the request
	 * @param endpoint the registry endpoint
	 * @return the response document.
	 */
	public static Document call(SOAPMessage soapRequest, String endpoint) throws SOAPException, IOException, JDOMException {
		SOAPConnection connection = ExtSOAPFactory.getSOAPConnection();
		// After the body has been edited, saveChanges brings the message's headers up to date
		// before it is sent.
		soapRequest.saveChanges();
		SOAPMessage soapResponse = connection.call(soapRequest, endpoint);
		// The whole envelope is written out and parsed again, so callers get a JDOM document that
		// the /soap:Envelope paths can address.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		soapResponse.writeTo(out);
		out.close();
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder.build(new ByteArrayInputStream(out.toByteArray()));
	}
}
