package pelbetor.ri.asf.sa.uddi;

import static org.junit.jupiter.api.Assertions.*;
import static pelbetor.ri.asf.sa.uddi.RegistryCallsTest.*;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.xml.rpc.ServiceException;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pelbetor.ri.asf.sa.service.ServiceInvokerDetails;
import pelbetor.ri.asf.sa.service.URLMethodInvocationProvider;
import pelbetor.ri.asf.sa.uddi.soap.AbstractSoapUDDIToolkit;
import pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitIF;
import pelbetor.ri.uddistub.UDDIRegistryStandIn;

/**
 * The rules the registry calls rest on: settings, category hierarchy, binding and
 * result-type selection, URL parameter substitution and failure paths.
 */
class RegistryRulesTest {

	/**
	 * Service key of an entry that is itself valid but whose SD document cannot be loaded, which
	 * reportsAnUnreachableOverviewDocument relies on.
	 */
	static final String RETIRED_ASSAY_REPORT = "ce523149-a066-4832-9962-e94f09119d34";

	static UDDIRegistryStandIn registry;
	static UDDIDetails details;

	@BeforeAll
	static void startRegistry() throws Exception {
		// The port is not fixed here; it is read back through getPort when the URLs are built
		// below.
		registry = new UDDIRegistryStandIn(new File("stubs/registry/registry.xml"), 0);
		registry.start();
		details = new UDDIDetails(new URL("http://localhost:" + registry.getPort() + "/uddipublic/inquire.asmx"), null);
	}

	@AfterAll
	static void stopRegistry() {
		registry.stop();
	}

	@Test
	void registrySettingsAndDefaults() throws Exception {
		// The built-in PROD and DEV settings both point at localhost:8090, and TEST uses UDDI
		// version 2.
		assertEquals("http://localhost:8090/uddipublic/inquire.asmx", UDDIDetails.PROD_UDDIDETAILS.getInquireURI());
		assertEquals("http://localhost:8090/uddipublic/publish.asmx", UDDIDetails.DEV_UDDIDETAILS.getPublishURI());
		assertEquals(2, UDDIDetails.TEST_UDDIDETAILS.getVersion());
		assertEquals("localhost", details.getHost());
		assertEquals("http://localhost:" + registry.getPort() + "/uddipublic/publish.asmx", details.getPublishURI());
		// Version-2 details hand out the version-2 SOAP toolkit.
		assertTrue(details.getUDDISOAPToolkit() instanceof pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitV2);
		// A query given null details falls back to the very PROD_UDDIDETAILS instance, not a copy.
		assertSame(UDDIDetails.PROD_UDDIDETAILS, new UDDIQuery(null).getUddiDetails());
		// an empty binding stands on the default registry and is not valid
		BindingDetails empty = new BindingDetails();
		assertSame(UDDIDetails.PROD_UDDIDETAILS, empty.getUddiDetails());
		assertFalse(empty.isValid());
		// An unknown tModel name yields null rather than an exception.
		assertNull(TModelDetails.getTModelDetailsByName(details, "No Such tModel"));
	}

	@Test
	void categoriesMatchThroughTheSchemeHierarchy() throws Exception {
		ClassificationSchemeDetails scheme = ClassificationSchemeDetails.getClassificationSchemeDetailsByName(details, SERVICE_INPUT);
		assertTrue(scheme.isa("IDENTIFIER", "COMPOUND_ID"));
		assertTrue(scheme.isa("substance_id", "lot_id"));
		assertTrue(scheme.isa("Compound ID", "COMPOUND_ID"));
		assertFalse(scheme.isa("COMPOUND_ID", "IDENTIFIER"));
		// Categories on separate branches of the scheme do not match either way.
		assertFalse(scheme.isa("PROJECT", "LOT_ID"));
		assertEquals("SUBSTANCE_ID", scheme.getParentCategory(new CategoryKeyValue(SERVICE_INPUT, "LOT_ID")).getKeyValue());

		ServiceDetails service = new ServiceDetails(details, COMPOUND_LOOKUP);
		// Filtering by scheme and category keeps only compoundId, while the whole input scheme
		// holds four parameters.
		assertEquals(Arrays.asList("compoundId"), names(service.getParameters(SERVICE_INPUT, "COMPOUND_ID")));
		assertEquals(4, service.getParameters(ClassificationSchemeNames.SERVICE_INPUT_CATEGORIZATION_SCHEME).size());
		service.addParameterValue(SERVICE_INPUT, "LOT_ID", "RG-1001-02");
		assertEquals("RG-1001-02", service.getParameterValue(SERVICE_INPUT, "LOT_ID"));
		// Setting a value for a category that no parameter carries throws instead of being
		// ignored.
		assertThrows(ServiceParameterException.class, () -> service.setParameterValue(SERVICE_INPUT, "PROJECT", "P1"));
	}

	@Test
	void selectsBindingsInvokersAndResultTypes() throws Exception {
		ServiceDetails compoundLookup = new ServiceDetails(details, COMPOUND_LOOKUP);
		// The invocation type is chosen per service from its bindings: URL, WSDL or WEBMETHOD, and
		// null for a service with none.
		assertEquals(ServiceInvokerDetails.Type.URL, compoundLookup.getServiceInvocationProviderDetails().getType());
		assertEquals(ServiceInvokerDetails.Type.WSDL, new ServiceDetails(details, TMODEL_SEARCH).getServiceInvocationProviderDetails().getType());
		assertEquals(ServiceInvokerDetails.Type.WEBMETHOD, new ServiceDetails(details, PROJECT_OPTIONS).getServiceInvocationProviderDetails().getType());
		assertNull(new ServiceDetails(details, VENN_QUERY_TOOL).getServiceInvocationProviderDetails());

		// The binding is picked by the result type name it declares.
		BindingDetails summary = compoundLookup.getResultTypeBinding("Compound Summary Definition");
		assertEquals("65bfeaec-dcd1-4901-b6c9-ae51d2d3f367", summary.getKey());
		assertTrue(summary.isResultTransformBinding());
		assertFalse(summary.isDefaultResultBinding());
		assertEquals("Compound Summary XSLT", summary.getResultTransformTModelInstanceDetails().getTModelDetails().getName());
		// Adds one lookup by the scheme's key to one by the scheme's name; the total of 2 covers
		// the XSD and result-to-XML specs on the summary binding.
		assertEquals(2, summary.getTModelInstancesByKeyValue(ClassificationSchemeNames.getKey(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME), CommonKeyValues.xsdResultSpec).size()
				+ summary.getTModelInstancesByKeyValue(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.result2XMLSpec).size());
		// The default result binding carries no transform, so its transform instance is null.
		BindingDetails record = compoundLookup.getDefaultResultTypeBinding();
		assertEquals("[Compound Record Definition]", record.getResultTypeNames().toString());
		assertNull(record.getResultTransformTModelInstanceDetails());
		assertTrue(record.containsTModelKey("UUID:679664D7-475A-432E-B4AF-76879333E468"));
		assertEquals(1, compoundLookup.getTypeBinding(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.urlmethodSpec).size());
		// A result type the service does not offer yields null, not an exception.
		assertNull(compoundLookup.getResultTypeBinding("HTML Definition"));
		assertTrue(compoundLookup.getResultsXSDURL().toString().endsWith("/docs/xsd/compound.xsd"));

		// a result type that the service does not define
		ServiceException unknown = assertThrows(ServiceException.class, () -> compoundLookup.executeService2JDocument("MSExcel XML Definition"));
		// The exception message names the requested result type.
		assertEquals("Service does not define result type MSExcel XML Definition", unknown.getMessage());
		// a result type without a transform cannot be transformed
		assertThrows(java.io.IOException.class, () -> compoundLookup.performResultTransform(record, "<Compound/>", null, null));
	}

	@Test
	void substitutesParametersIntoTheUrl() throws Exception {
		ServiceDetails service = new ServiceDetails(details, COMPOUND_LOOKUP);
		// Values are set by parameter name alone here; lotIds and chemist each get two values.
		service.setParameterValue("registeredSince", "2020-01-31");
		service.addParameterValue("lotIds", "RG-1001-01");
		service.addParameterValue("lotIds", "RG-1001-02");
		service.addParameterValue("chemist", "jdoe");
		service.addParameterValue("chemist", "asmith");
		RecordingServer server = new RecordingServer("<Compound/>");
		try {
			URLMethodInvocationProvider provider = new URLMethodInvocationProvider();
			provider.invoke(service, server.url("/c/:compoundId?lots=:lotIds&since=:registeredSince&max=:maxResults&salts=:includeSalts&chemist=:chemist"));
			// Placeholders are :name tokens. compoundId, maxResults and includeSalts were never
			// set in this test, so RG-1001, 10 and false come from the service's own values.
			// lotIds joins with a comma (sent as %2C), while chemist joins with a space (sent as
			// +).
			assertEquals("/c/RG-1001?lots=RG-1001-01%2CRG-1001-02&since=2020-01-31&max=10&salts=false&chemist=jdoe+asmith", server.received.get("path"));

			// an array value fills one placeholder per value when the counts agree, else it is joined
			service.getParameter("lotIds").setListDelimiter("array");
			// Two :lotIds placeholders meet two values, so RG-1001-01 fills the first and
			// RG-1001-02 the second.
			provider.invoke(service, server.url("/l/:lotIds/:lotIds"));
			assertEquals("/l/RG-1001-01/RG-1001-02", server.received.get("path"));
			// With one placeholder and two values, the values are joined and the comma is sent as
			// %2C.
			provider.invoke(service, server.url("/l/:lotIds"));
			assertEquals("/l/RG-1001-01%2CRG-1001-02", server.received.get("path"));
		}
		finally {
			// Stops the server in finally, so it is shut down even when an assertion fails.
			server.server.stop(0);
		}
	}

	@Test
	void reportsAnUnreachableOverviewDocument() throws Exception {
		ServiceDetails retired = new ServiceDetails(details, RETIRED_ASSAY_REPORT);
		// The registry entry itself is valid, yet it reports inactive and STATUS_INACTIVE because
		// its SD document cannot be loaded.
		assertTrue(retired.isValid());
		assertFalse(retired.isActive(5000));
		assertFalse(retired.isActive(5000, true));
		assertEquals(RegistryEntryDetails.STATUS_INACTIVE, retired.getStatus(true, 5000));
		assertNull(retired.getSDXMLDocument());
		assertFalse(retired.isSDValid());
		// Without an SD document setParameters throws, and no parameters are left afterwards.
		assertThrows(ServiceException.class, () -> retired.setParameters());
		assertEquals(0, retired.getParameters().size());
		// a scheme whose overview document is gone (here the retired SD tModel) has no member categories
		assertFalse(new ClassificationSchemeDetails(details, "uuid:8ac0a36b-a01a-4869-8116-8c25be815c27").isa("IDENTIFIER", "LOT_ID"));
	}

	@Test
	void versionThreeRequestsUseTheVersionThreeNamespace() throws Exception {
		// Asking for version 3 yields a toolkit whose request element and its first child both use
		// the urn:uddi-org:api_v3 namespace, with no generic attribute.
		SOAPUDDIToolkitIF toolkit = AbstractSoapUDDIToolkit.getUDDISoapToolkit(3);
		SOAPBodyElement findTModel = (SOAPBodyElement) toolkit.createSoapRequest("find_tModel", "name", "Compound%").getSOAPBody().getFirstChild();
		assertEquals("urn:uddi-org:api_v3", findTModel.getElementName().getURI());
		assertEquals("urn:uddi-org:api_v3", ((SOAPElement) findTModel.getFirstChild()).getElementName().getURI());
		assertFalse(findTModel.hasAttribute("generic"));

		// the token request of an authenticated request
		RecordingServer publish = new RecordingServer("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<authToken xmlns=\"urn:uddi-org:api_v3\"><authInfo>token-3</authInfo></authToken></soap:Body></soap:Envelope>");
		try {
			// Building a request with credentials first posts get_authToken to the publish URL of
			// the given details; the recording server answers with token-3.
			SOAPMessage saveService = toolkit.createSoapRequest("save_service", new UDDIDetails(publish.url("/inquire"), publish.url("/publish")), "RG\\jdoe", "jdoe-pw");
			String tokenRequest = publish.received.get("body");
			// The token request must use the version-3 namespace only, and it is passed as the
			// failure message so a mismatch shows the whole body.
			assertTrue(tokenRequest.contains("get_authToken") && tokenRequest.contains("urn:uddi-org:api_v3"), tokenRequest);
			assertFalse(tokenRequest.contains("urn:uddi-org:api_v2"), tokenRequest);
			// The token from the canned reply becomes the value of the first child of the
			// save_service element.
			assertEquals("token-3", ((SOAPElement) saveService.getSOAPBody().getFirstChild().getFirstChild()).getValue());
		}
		finally {
			publish.server.stop(0);
		}
	}

	private static List<String> names(List<ServiceParameter> parameters) {
		return parameters.stream().map(ServiceParameter::getParameterName).collect(java.util.stream.Collectors.toList());
	}
}
