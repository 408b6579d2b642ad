package pelbetor.ri.asf.sa.uddi;

import pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitIF;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * Data structure for a UDDI binding template. A UDDI v2 binding template has no
 * category bag: its categorizations are those of the tModels it references.
 * Result-type bindings reference tModels of the extended types scheme:
 * xsdResultSpec (the result type), result2XMLSpec / result2HTMLSpec (an XSLT
 * that transforms the native result into that type).
 */
public class BindingDetails extends RegistryEntryDetails implements Serializable {

	/**
	 * Fixed serialization version; change it only when the serialized form changes.
	 */
	static final long serialVersionUID = -6180417329154718652L;

	/**
	 * Matched as plain text, alongside the CommonKeyValues constants.
	 */
	private static final String RESULT2HTMLSPEC = "result2HTMLSpec";

	/** The tModels referenced by the binding. */
	protected List<TModelInstanceDetails> tModelInstances = new ArrayList<TModelInstanceDetails>();

	/**
	 * Creates an empty binding on the default registry, without a registry call.
	 */
	public BindingDetails() {
		// Makes no registry call, so key stays null and isValid is false.
		super();
	}

	/**
	 * Creates the binding details from the registry.
	 * @param uddiDetails UDDI registry details
	 * @param bindingKey the binding key
	 */
	public BindingDetails(UDDIDetails uddiDetails, String bindingKey) throws JDOMException, SOAPException, IOException {
		super(uddiDetails);
		// The key must be set before setData, because the get_bindingDetail request sends it.
		this.key = bindingKey;
		setData();
	}

	@Override
	protected Document setDataV2() throws JDOMException, SOAPException, IOException {
		SOAPUDDIToolkitIF toolkit = getUDDISOAPToolkit();
		SOAPMessage soapRequest = toolkit.createSoapRequest("get_bindingDetail", "bindingKey", key);
		Document doc = UDDIQuery.call(soapRequest, uddiDetails.getInquireURI());
		setLastSOAPReponse(doc);

		String bindingPath = "/soap:Envelope/soap:Body/uddi:bindingDetail/uddi:bindingTemplate";
		description = toolkit.getSingleNodeValue(bindingPath + "/uddi:description", doc);
		// Clears earlier tModels so that calling setData again does not add them twice.
		tModelInstances.clear();
		for (String tModelKey : toolkit.getTextNodeValues(
				bindingPath + "/uddi:tModelInstanceDetails/uddi:tModelInstanceInfo/@tModelKey", doc)) {
			TModelInstanceDetails tModelInstance = new TModelInstanceDetails(uddiDetails, tModelKey);
			tModelInstances.add(tModelInstance);
			TModelDetails tModel = tModelInstance.getTModelDetails();
			addChildEntryDetails(tModel);
			// The binding has no category bag of its own, so it takes on every categorization of
			// its tModels. containsKeyValue on the binding then sees them.
			for (Categorization categorization : tModel.getCategorizations()) {
				for (String keyValue : categorization.getKeyValues()) {
					addCategoryValue(categorization.getKey(), categorization.getKeyName(keyValue), keyValue);
				}
			}
		}
		return doc;
	}

	@Override
	protected Document setDataV3() throws JDOMException, SOAPException, IOException {
		throw new SOAPException("Not implemented");
	}

	/**
	 * Gets the referenced tModels.
	 * @return the tModel instances.
	 */
	public List<TModelInstanceDetails> getTModelInstances() {
		return tModelInstances;
	}

	/**
	 * Gets the referenced tModels that have the key value in the classification scheme.
	 * @param classificationSchemeKey the classification scheme key
	 * @param keyValue the key value
	 * @return the matching tModel instances.
	 */
	public List<TModelInstanceDetails> getTModelInstancesByKeyValue(String classificationSchemeKey, CommonKeyValues keyValue) {
		return getTModelInstancesByKeyValue(classificationSchemeKey, keyValue.toString());
	}

	/**
	 * Gets the referenced tModels that have the key value in the classification scheme.
	 * @param classificationScheme the classification scheme
	 * @param keyValue the key value
	 * @return the matching tModel instances.
	 */
	public List<TModelInstanceDetails> getTModelInstancesByKeyValue(ClassificationSchemeNames classificationScheme, CommonKeyValues keyValue) {
		// Scheme keys differ by UDDI version, so the key is resolved for the registry's version.
		return getTModelInstancesByKeyValue(ClassificationSchemeNames.getKey(classificationScheme, uddiDetails.getVersion()), keyValue);
	}

	private List<TModelInstanceDetails> getTModelInstancesByKeyValue(String classificationSchemeKey, String keyValue) {
		List<TModelInstanceDetails> instances = new ArrayList<TModelInstanceDetails>();
		for (TModelInstanceDetails tModelInstance : tModelInstances) {
			// The scheme key is lowercased before matching; the key value is passed as given.
			if (tModelInstance.getTModelDetails().containsKeyValue(classificationSchemeKey.toLowerCase(), keyValue)) {
				instances.add(tModelInstance);
			}
		}
		return instances;
	}

	/**
	 * Checks if the binding references the tModel.
	 * @param tModelKey the tModel key
	 * @return true if referenced.
	 */
	public boolean containsTModelKey(String tModelKey) {
		for (TModelInstanceDetails tModelInstance : tModelInstances) {
			if (tModelInstance.getTModelKey().equalsIgnoreCase(tModelKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the binding references a tModel of the given name.
	 * @param tModelName the tModel name (compared ignoring case)
	 * @return true if referenced.
	 */
	public boolean containsTModelName(String tModelName) {
		for (TModelInstanceDetails tModelInstance : tModelInstances) {
			// tModelName must not be null. Calling equalsIgnoreCase on it means a tModel with no
			// name simply does not match.
			if (tModelName.equalsIgnoreCase(tModelInstance.getTModelDetails().getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the result types of the binding: the names of its xsdResultSpec tModels,
	 * and the HTML Definition when it has a result2HTMLSpec tModel.
	 * @return the result type names.
	 */
	public Set<String> getResultTypeNames() {
		// LinkedHashSet keeps the tModel order and drops duplicate names; the HTML definition name
		// goes last.
		Set<String> names = new LinkedHashSet<String>();
		for (TModelInstanceDetails tModelInstance : getTModelInstancesByKeyValue(extendedTypesKey(), CommonKeyValues.xsdResultSpec)) {
			names.add(tModelInstance.getTModelDetails().getName());
		}
		// Tests the binding's own categories, which come from its tModels, so any result2HTMLSpec
		// tModel adds the HTML name.
		if (containsKeyValue(extendedTypesKey(), RESULT2HTMLSPEC)) {
			names.add(CommonNames.HTMLDEFINITION_tMODELNAME);
		}
		return names;
	}

	/**
	 * The default result binding describes the native result: an xsdResultSpec
	 * without a result transform.
	 * @return true if this is the default result binding.
	 */
	public boolean isDefaultResultBinding() {
		// Default means an xsdResultSpec with neither result2XMLSpec nor result2HTMLSpec.
		return containsKeyValue(extendedTypesKey(), CommonKeyValues.xsdResultSpec) && !isResultTransformBinding();
	}

	/**
	 * A result transform binding references an XSLT (result2XMLSpec or result2HTMLSpec).
	 * @return true if the binding transforms the result.
	 */
	public boolean isResultTransformBinding() {
		return getResultTransformTModelInstanceDetails() != null;
	}

	/**
	 * Gets the tModel whose overview document is the binding's result XSLT.
	 * @return the result2XMLSpec (else result2HTMLSpec) tModel instance, null if none.
	 */
	public TModelInstanceDetails getResultTransformTModelInstanceDetails() {
		// result2XMLSpec wins when both are present. Among several matches, the first referenced
		// is used.
		List<TModelInstanceDetails> instances = getTModelInstancesByKeyValue(extendedTypesKey(), CommonKeyValues.result2XMLSpec);
		if (instances.isEmpty()) {
			instances = getTModelInstancesByKeyValue(extendedTypesKey(), RESULT2HTMLSPEC);
		}
		return instances.isEmpty() ? null : instances.get(0);
	}

	private String extendedTypesKey() {
		return ClassificationSchemeNames.getKey(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, uddiDetails.getVersion());
	}

	/**
	 * A binding is valid when it was read from the registry and references tModels.
	 */
	@Override
	public boolean isValid() {
		// A binding that was read but references no tModels is still invalid.
		return getKey() != null && !tModelInstances.isEmpty();
	}

	/**
	 * A binding is active when the overview documents of its tModels answer. The
	 * overview URL of a URL or web method is the call's endpoint (a URL template or
	 * a form target), not a document: it is not requested.
	 */
	@Override
	public boolean isActive(int connectionTimeoutMillis) {
		List<TModelInstanceDetails> endpoints = getTModelInstancesByKeyValue(extendedTypesKey(), CommonKeyValues.urlmethodSpec);
		// addAll is possible because getTModelInstancesByKeyValue returns a new list.
		endpoints.addAll(getTModelInstancesByKeyValue(extendedTypesKey(), CommonKeyValues.webmethodSpec));
		for (TModelInstanceDetails tModelInstance : tModelInstances) {
			// Both lists hold the same instances from tModelInstances, so matching by identity is
			// enough.
			if (endpoints.contains(tModelInstance)) {
				continue;
			}
			// Failures of the tModel check are then written to this binding's logger.
			tModelInstance.getTModelDetails().setMessageLogger(getMessageLogger());
			// Stops at the first inactive tModel. A binding with no tModels, or only endpoint
			// tModels, counts as active.
			if (!tModelInstance.isActive(connectionTimeoutMillis)) {
				return false;
			}
		}
		return true;
	}
}
