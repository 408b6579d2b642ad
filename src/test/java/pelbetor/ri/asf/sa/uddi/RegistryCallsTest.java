/*
 * Drives the registry client library against one registry server, started from the registry data
 * file on a free port and shared by all tests. Services are looked up by key and then read,
 * configured and invoked. Parameters come from service definition documents, XML, files and JSON.
 * Results are transformed through result type bindings, categorizations are saved back, security
 * tokens travel as cookies and related services are searched. Where a call's target is not the
 * registry, a local recording HTTP server answers it. A saved categorization stays in the shared
 * server for the rest of the class.
 */
package pelbetor.ri.asf.sa.uddi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.soap.SOAPMessage;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import pelbetor.ri.asf.sa.security.FASFIdentitySecurityToken;
import pelbetor.ri.asf.sa.security.FASFSecurityToken;
import pelbetor.ri.asf.sa.security.SiteMinderSessionSecurityToken;
import pelbetor.ri.asf.sa.service.URLMethodInvocationProvider;
import pelbetor.ri.asf.sa.service.WebMethodInvocationProvider;
import pelbetor.ri.json.JSONObject;
import pelbetor.ri.security.FASFEncrypter;
import pelbetor.ri.security.FASFIdentity;
import pelbetor.ri.uddistub.UDDIRegistryStandIn;

/**
 * The registry library's calls against the registry stand-in (started on a free port).
 */
class RegistryCallsTest {

	/**
	 * Service keys from the registry data file, used to construct ServiceDetails and to compare
	 * related-service results.
	 */
	static final String COMPOUND_LOOKUP = "733c5836-1dc0-4f22-a07d-f210ddaa0f78";
	static final String PROJECT_OPTIONS = "d73c6d32-b9f6-4025-aec5-54bb0c90d205";
	static final String TMODEL_SEARCH = "3c9778d1-392c-46ac-9855-81b7fb6f4856";
	static final String VENN_QUERY_TOOL = "f42e0c2b-3836-4bb2-95db-f51c7b87f098";
	static final String SAVED_QUERY_TOOL = "7aa0d0d3-385f-48b4-b3e5-d7df0c6eaf04";
	static final String COMPOUND_LOT_EXPORT = "958938a6-2f8b-49f1-bcd3-902487ee1013";
	static final String COMPOUND_PROPERTIES = "832293a7-10fd-4bcb-8e9d-121933cd6e04";
	/**
	 * The categorization scheme is addressed both by this tModel key and by the name below, since
	 * some calls take the key and some the name.
	 */
	static final String SERVICE_INPUT_KEY = "uuid:43be0062-108a-432c-ba30-e70a71a66d30";
	static final String SERVICE_INPUT = "Service Input Categorization Scheme";

	static UDDIRegistryStandIn standIn;
	/**
	 * Built once against the shared server's inquiry address and used by every test.
	 */
	static UDDIDetails uddi;

	@BeforeAll
	static void startRegistry() throws Exception {
		standIn = new UDDIRegistryStandIn(new File("stubs/registry/registry.xml"), 0);
		standIn.start();
		uddi = new UDDIDetails(new URL("http://localhost:" + standIn.getPort() + "/uddipublic/inquire.asmx"), null);
	}

	@AfterAll
	static void stopRegistry() {
		standIn.stop();
	}

	/** Records the requests it gets (path, body, Cookie header) and answers with an XML document. */
	static class RecordingServer {
		/**
		 * Handlers run on the server's thread while the test thread reads the map, hence a
		 * concurrent map. Each request overwrites the previous entries, so only the last request
		 * is kept.
		 */
		final Map<String, String> received = new ConcurrentHashMap<String, String>();
		final HttpServer server;

		RecordingServer(String answer) throws Exception {
			server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			server.createContext("/", exchange -> {
				received.put("path", exchange.getRequestURI().toString());
				received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				// String.valueOf turns a missing Cookie header into the text null, since
				// ConcurrentHashMap refuses null values.
				received.put("cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
				byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "text/xml");
				// The length is the byte count of the UTF-8 answer, not its character count.
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			});
			server.start();
		}

		/**
		 * Builds an address on the port the server actually bound.
		 */
		URL url(String path) throws Exception {
			return new URL("http://localhost:" + server.getAddress().getPort() + path);
		}
	}

	/** Counts the listener events of a service call. */
	static class CountingListener implements ServiceListenerIF {
		/**
		 * Events are kept in call order and compared as whole lists.
		 */
		final List<String> events = new ArrayList<String>();
		public boolean serviceStarted(ServiceDetails s) { events.add("started"); return true; }
		public boolean transformStarted(ServiceDetails s) { events.add("transformStarted"); return true; }
		public void transformEnded(ServiceDetails s, ServiceInvocationDetails d) { events.add("transformEnded"); }
		public void serviceEnded(ServiceDetails s, ServiceInvocationDetails d) { events.add("ended"); }
		/**
		 * Records the message of the failure exception, with a failed: prefix.
		 */
		public void serviceFailed(ServiceDetails s, ServiceInvocationDetails d) { events.add("failed:" + d.getFailureException().getMessage()); }
	}

	@Test
	void looksUpProvidersServicesBindingsTModelsAndSchemes() throws Exception {
		List<ProviderDetails> providers = new UDDIQuery(uddi).getProviders();
		// The registry data holds three providers.
		assertEquals(3, providers.size());

		// Lookup by name returns a list, and the first match is taken.
		ProviderDetails provider = ProviderDetails.getProviderDetailsByName(uddi, "Assay Data Services").get(0);
		assertEquals("RG\\asmith", provider.getPublisher());
		assertTrue(provider.getServiceKeys().containsAll(Arrays.asList(PROJECT_OPTIONS, TMODEL_SEARCH)));
		Contact contact = provider.getContacts().get(0);
		assertEquals("Alex Smith|+1 555 0102|alex.smith@corp.example", contact.getPersonName() + "|" + contact.getPhone() + "|" + contact.getEmail());
		// Filtering by name and publisher finds nothing when the given publisher is not the
		// provider's.
		assertEquals(0, ProviderDetails.getProviderDetailsByName(uddi, "Assay Data Services", "RG\\jdoe").size());

		ServiceDetails service = new ServiceDetails(uddi, COMPOUND_LOOKUP);
		// toString shows the registry host, the service name and the key.
		assertEquals("ServiceDetails [uddi=localhost, name=Compound Lookup, key=" + COMPOUND_LOOKUP + "]", service.toString());
		assertEquals("Compound Registration", service.getProvider().getName());
		assertEquals("Jane Doe", service.getContacts().get(0).getPersonName());
		assertEquals(4, service.getBindings().size());
		// The service is matched on the scheme key with the value COMPOUND_ID, and the display
		// name of that value comes from the scheme.
		assertTrue(service.containsKeyValue(SERVICE_INPUT_KEY, "COMPOUND_ID"));
		assertEquals("Compound ID", service.getCategorization(SERVICE_INPUT_KEY).getKeyName("COMPOUND_ID"));
		assertTrue(service.getSDURL().toString().endsWith("/docs/sd/compound-lookup.xml"));

		// a binding's categories are those of its tModels
		BindingDetails sdBinding = service.getBinding("e23df8a0-1b96-44be-9962-4fbe52e0d55f");
		// The binding is found by key, and its first tModel instance is resolved to tModel details
		// with their own publisher.
		TModelDetails sdTModel = sdBinding.getTModelInstances().get(0).getTModelDetails();
		assertEquals("Compound Lookup SD", sdTModel.getName());
		assertEquals("RG\\jdoe", sdTModel.getPublisher());
		// The binding is expected to hold sdSpec under the extended types scheme through its
		// tModel, and getCommonTypeBinding returns this same binding.
		assertTrue(sdBinding.containsKeyValue(ClassificationSchemeNames.getKey(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME), CommonKeyValues.sdSpec));
		assertEquals(sdBinding, service.getCommonTypeBinding(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.sdSpec));
		assertEquals("Compound Lookup URL", service.getFirstBindingByTModelName("Compound Lookup URL").getTModelInstances().get(0).getTModelDetails().getName());

		// classification scheme with its hierarchy from the overview document
		ClassificationSchemeDetails scheme = service.getClassificationSchemeDetailsByName(SERVICE_INPUT);
		assertEquals(SERVICE_INPUT_KEY, scheme.getKey());
		List<String> hierarchy = new ArrayList<String>();
		// The list starts at the given key and follows the scheme's hierarchy to IDENTIFIER.
		for (CategoryKeyValue category : scheme.getHeirarchy(new CategoryKeyValue(SERVICE_INPUT, "LOT_ID"))) {
			hierarchy.add(category.getKeyValue());
		}
		assertEquals(Arrays.asList("LOT_ID", "SUBSTANCE_ID", "IDENTIFIER"), hierarchy);
		// Name lookup ignores case: the lower-case query finds the capitalized tModel.
		assertEquals("Compound Lookup SD", TModelDetails.getTModelDetailsByName(uddi, "compound lookup sd").getName());

		// Both calls take 5000 as their timeout argument and expect the service to answer.
		assertTrue(service.isActive(5000));
		assertEquals(RegistryEntryDetails.STATUS_OK, service.getStatus(true, 5000));

		// copy gives a distinct object equal to the original, keeping the bindings and parameter
		// defaults such as compoundId RG-1001.
		ServiceDetails copy = (ServiceDetails) service.copy();
		assertNotSame(service, copy);
		assertEquals(service, copy);
		assertEquals(4, copy.getBindings().size());
		assertEquals("RG-1001", copy.getParameterValue("compoundId"));
	}

	@Test
	void readsServiceDetailsAndSetsParameters() throws Exception {
		ServiceDetails service = new ServiceDetails(uddi, COMPOUND_LOOKUP);
		// The compound lookup SD document validates, and the parameter checks below read from it.
		assertTrue(service.isSDValid());
		assertEquals("Registered Compound", service.getServiceDisplayName("chemistry"));
		assertEquals("Registered compound with its lots", service.getDescriptions().get("chemistry"));
		// Adding an IconClass element to the live SD document changes the next lookup. For another
		// context the icon class falls back to compound.
		service.getSDXMLDocument().getRootElement().addContent(new Element("IconClass").setAttribute("context", "chemistry").setText("flask"));
		assertEquals("flask", service.getServiceIconClass("chemistry"));
		assertEquals("compound", service.getServiceIconClass("biology"));
		// Values come back typed by the SD: INTEGER as Integer 10, then a Double 0.95 and
		// Boolean.FALSE.
		assertEquals(ServiceParameterType.INTEGER, service.getParameter("maxResults").getParameterType());
		assertEquals(10, service.getParameterValue("maxResults"));
		assertEquals(0.95, service.getParameterValue("minPurity"));
		assertEquals(Boolean.FALSE, service.getParameterValue("includeSalts"));
		assertFalse(service.getParameter("includeSalts").isEditable());
		assertEquals("yyyy-MM-dd", service.getParameter("registeredSince").getPattern());
		assertTrue(service.isServiceReady());

		// The date text is parsed into a Date with the parameter's pattern yyyy-MM-dd.
		service.setParameterValue("registeredSince", "2020-01-31");
		assertEquals("2020-01-31", new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) service.getParameterValue("registeredSince")));
		// Setting by scheme name and category key reaches the parameter of that category,
		// compoundId.
		service.setParameterValue(SERVICE_INPUT, "COMPOUND_ID", "RG-1002");
		assertEquals("RG-1002", service.getParameterValue("compoundId"));
		int maxIndex = 3; // in the order of the SD document
		assertEquals("maxResults", service.getParameterName(maxIndex));
		// Set by SD position; the text 5 becomes Integer 5.
		service.setParameterValue(maxIndex, "5");
		assertEquals(5, service.getParameterValue(maxIndex));

		// from XML (and a file of it), from JSON
		Element parameterSet = service.getParametersAsElement();
		// The snapshot just taken holds compoundId RG-1002 and maxResults 5. Changing compoundId
		// and then restoring from the element exercises the XML path.
		service.setParameterValue("compoundId", "RG-1001");
		service.setParameterValues(parameterSet);
		assertEquals("RG-1002", service.getParameterValue("compoundId"));
		// A temporary file outside the test folders, deleted when the JVM exits.
		File paramFile = File.createTempFile("params", ".xml");
		paramFile.deleteOnExit();
		org.jdom.output.XMLOutputter outputter = new org.jdom.output.XMLOutputter();
		try (java.io.FileWriter writer = new java.io.FileWriter(paramFile)) {
			// The snapshot is written as its own document from a clone, so the element itself is
			// left as it was.
			outputter.output(new Document((Element) parameterSet.clone()), writer);
		}
		service.setParameterValue("maxResults", "9");
		service.setParameterValues(paramFile);
		assertEquals(5, service.getParameterValue("maxResults"));
		// JSON arrays are joined with commas, and numeric text is parsed by the parameter's type.
		service.setParameterValues(new JSONObject("{\"lotIds\":[\"RG-1002-01\",\"RG-1002-02\"],\"chemist\":\"jdoe asmith\",\"minPurity\":\"0.5\"}"));
		assertEquals("RG-1002-01,RG-1002-02", service.getParameterValue("lotIds"));
		assertEquals("jdoe asmith", service.getParameterValue("chemist"));
		assertEquals(0.5, service.getParameterValue("minPurity"));

		// With true, the SD document includes each parameter's current Value, so compoundId shows
		// RG-1002.
		Document sdWithValues = service.getSDXMLDocument(true);
		assertEquals("RG-1002", pelbetor.ri.xml.ExtXMLElement.getXPathValue(sdWithValues, "/Service/ParameterSet/Parameter[Name='compoundId']/Value"));

		// a file parameter: the upload is kept in a folder of its own under the upload directory
		File uploadDir = java.nio.file.Files.createTempDirectory("uploads").toFile();
		// The name carries '../', yet the file is expected as aspirin.mol in a new subfolder
		// directly under uploadDir. The parameter value becomes subfolder/aspirin.mol.
		File uploaded = service.setFileParameterValue("structureFile", "../aspirin.mol", uploadDir, new java.io.ByteArrayInputStream("mol".getBytes()));
		assertEquals(uploadDir, uploaded.getParentFile().getParentFile());
		assertEquals(uploaded.getParentFile().getName() + "/aspirin.mol", service.getParameterValue("structureFile"));
		assertEquals("mol", new String(java.nio.file.Files.readAllBytes(uploaded.toPath())));
		// compoundId is not a file parameter, so the call is refused.
		assertThrows(IllegalArgumentException.class, () -> service.setFileParameterValue("compoundId", "a.mol", uploadDir, new java.io.ByteArrayInputStream(new byte[0])));

		// a required parameter without a value
		service.getParameter("compoundId").clearValues();
		// After the required compoundId is cleared, the service is not ready, and compoundId is
		// the parameter reported.
		assertFalse(service.isServiceReady());
		assertEquals("compoundId", service.getParametersNotReady().get(0).getParameterName());
		// Readiness would return if the input categories included COMPOUND_ID; PROJECT alone is
		// not enough.
		assertTrue(service.wouldBeServiceReady(Arrays.asList(new CategoryKeyValue(SERVICE_INPUT, "PROJECT"), new CategoryKeyValue(SERVICE_INPUT, "COMPOUND_ID"))));
		assertFalse(service.wouldBeServiceReady(Arrays.asList(new CategoryKeyValue(SERVICE_INPUT, "PROJECT"))));
	}

	@Test
	void invokesUrlMethodWsdlAndWebMethod() throws Exception {
		// URL method: the document picked by compoundId
		ServiceDetails compoundLookup = new ServiceDetails(uddi, COMPOUND_LOOKUP);
		CountingListener listener = new CountingListener();
		compoundLookup.addListener(listener);
		compoundLookup.setParameterValue("compoundId", "RG-1002");
		// The URL method target chosen by compoundId RG-1002 returns a document whose Name is
		// Caffeine.
		assertEquals("Caffeine", compoundLookup.executeService2JDocument().getRootElement().getChildText("Name"));
		// A plain successful call fires started and then ended, with no transform events.
		assertEquals(Arrays.asList("started", "ended"), listener.events);
		assertNotNull(compoundLookup.getServiceInvocationDetails().getEndTime());

		// WSDL: the stand-in's own find_tModel, parameters from the WSDL
		ServiceDetails tModelSearch = new ServiceDetails(uddi, TMODEL_SEARCH);
		// No SD document exists at first; the WSDL supplies the parameter names.
		assertNull(tModelSearch.getSDXMLDocument());
		assertTrue(tModelSearch.getParameterNamesList().contains("name"));
		tModelSearch.setParameterValue("name", "Compound Lookup%");
		// getSDXMLDocument(true) builds a document that carries the value just set.
		assertEquals("Compound Lookup%", pelbetor.ri.xml.ExtXMLElement.getXPathValue(tModelSearch.getSDXMLDocument(true), "/Service/ParameterSet/Parameter[Name='name']/Value"));
		Document tModelList = tModelSearch.executeService2JDocument();
		Namespace uddiNS = Namespace.getNamespace("urn:uddi-org:api_v2");
		List<?> tModelInfos = tModelList.getRootElement().getChild("tModelInfos", uddiNS).getChildren("tModelInfo", uddiNS);
		// The wildcard % matches two tModels whose names begin with Compound Lookup.
		assertEquals(2, tModelInfos.size());

		// web method: the form POST of the parameters (DataSourceServlet's address answered by a test server)
		ServiceDetails projectOptions = new ServiceDetails(uddi, PROJECT_OPTIONS);
		// The registered service resolves to the web method provider.
		assertTrue(projectOptions.getServiceInvocationProvider() instanceof WebMethodInvocationProvider);
		RecordingServer servlet = new RecordingServer("<Service><Selection><Option value=\"P1\">Project 1</Option></Selection></Service>");
		try {
			// Invoked with the recording server's address instead of the registered one; the
			// answer comes back as bytes.
			byte[] result = (byte[]) new WebMethodInvocationProvider().invoke(projectOptions, servlet.url("/asf/DataSourceServlet"));
			assertTrue(new String(result, StandardCharsets.UTF_8).contains("Project 1"));
			// The POST body carries the SD's parameter values as form fields.
			assertTrue(servlet.received.get("body").contains("queryType=projectsByStatus"));
			assertTrue(servlet.received.get("body").contains("status=active"));
		}
		finally {
			servlet.server.stop(0);
		}

		// a service without an invoker: the failure reaches the listener
		ServiceDetails vennQueryTool = new ServiceDetails(uddi, VENN_QUERY_TOOL);
		CountingListener vennListener = new CountingListener();
		vennQueryTool.addListener(vennListener);
		// The unsupported type surfaces as an IllegalArgumentException wrapping the cause, and the
		// listener's first event is the failure.
		IllegalArgumentException failure = assertThrows(IllegalArgumentException.class, () -> vennQueryTool.executeService2String());
		assertEquals("Unsupported or unknown service type", failure.getCause().getMessage());
		assertEquals("failed:Unsupported or unknown service type", vennListener.events.get(0));
	}

	@Test
	void readsSerializedResultsOfJdkAndProjectClassesOnly() throws Exception {
		// A spy, so that only getServiceInvocationProvider is replaced; doReturn keeps the real
		// method from running while it is stubbed.
		ServiceDetails service = org.mockito.Mockito.spy(new ServiceDetails(uddi, COMPOUND_LOOKUP));
		// A mutable holder read by the anonymous provider, so each case swaps the bytes without
		// stubbing again.
		byte[][] answer = new byte[1][];
		org.mockito.Mockito.doReturn(new pelbetor.ri.asf.sa.service.ServiceInvocationProviderIF() {
			public Object invoke(ServiceDetails s) { return answer[0]; }
			public List<ServiceParameter> getParameterList() { return null; }
		}).when(service).getServiceInvocationProvider();
		answer[0] = pelbetor.ri.util.ExtObject.serializeObject(new ArrayList<String>(Arrays.asList("RG-1001")));
		// A serialized ArrayList of String is read back as an equal list.
		assertEquals(Arrays.asList("RG-1001"), service.executeService2Serializable());
		answer[0] = pelbetor.ri.util.ExtObject.serializeObject(new Element("Compound"));
		// A serialized JDOM Element is refused with InvalidClassException.
		assertThrows(java.io.InvalidClassException.class, () -> service.executeService2Serializable());
	}

	@Test
	void transformsResultsThroughResultTypeBindings() throws Exception {
		ServiceDetails service = new ServiceDetails(uddi, COMPOUND_LOOKUP);
		// Sorted into a TreeSet, so the key order of the binding map does not matter.
		assertEquals("[Compound Record Definition, Compound Summary Definition]",
				new java.util.TreeSet<String>(service.getResultTypeBinding().keySet()).toString());
		assertTrue(service.isDefaultResultTypeBinding("Compound Record Definition"));
		assertFalse(service.isDefaultResultTypeBinding("Compound Summary Definition"));

		CountingListener listener = new CountingListener();
		service.addListener(listener);
		service.setParameterValue("minPurity", "0.95");
		List<ServiceParameter> instanceParameters = new ArrayList<ServiceParameter>(service.getParameters());
		// Returns the native document first and the transformed one second; the instance
		// parameters are a copy of the service's own list.
		Document[] results = service.executeService2JDocumentWithNative("Compound Summary Definition", instanceParameters);
		assertEquals("Compound", results[0].getRootElement().getName());
		Element summary = results[1].getRootElement();
		assertEquals("Acetylsalicylic acid (C9H8O4)", summary.getChildText("Label"));
		// The summary's label and lot count come from the transform of the native compound
		// document.
		assertEquals("2", summary.getChildText("LotCount"));
		// The transform events come only after the service call has ended.
		assertEquals(Arrays.asList("started", "ended", "transformStarted", "transformEnded"), listener.events);
		assertNotNull(service.getServiceInvocationDetails().getTransformEndTime());

		// the native result type is not transformed
		assertEquals("Compound", service.executeService2JDocument("Compound Record Definition").getRootElement().getName());

		// a FastInfoset result, decoded for its result type and transformed
		ServiceDetails lotExport = new ServiceDetails(uddi, COMPOUND_LOT_EXPORT);
		// The FastInfoset result is decoded as the native text and then transformed; null passes
		// no instance parameters.
		String[] fiResults = lotExport.executeService2XMLWithNative("FastInfoSet Definition", null);
		assertTrue(fiResults[0].contains("RG-1001-01"), fiResults[0]);
		// The transformed summary reports 3 lots for RG-1001.
		assertTrue(fiResults[1].contains("<LotSummary lots=\"3\" compound=\"RG-1001\">"), fiResults[1]);
	}

	@Test
	void savesCategorizationsThroughThePublishEndpoint() throws Exception {
		ServiceDetails service = new ServiceDetails(uddi, PROJECT_OPTIONS);
		// Adds the Project Status category with value PROJECT_STATUS under the scheme key; it is
		// held locally until saved.
		service.addCategoryValue(SERVICE_INPUT_KEY, "Project Status", "PROJECT_STATUS");
		// Saved through the publish endpoint with the provider's publisher and password; a null
		// fault means the registry accepted it.
		SOAPMessage response = service.saveCategorizations(uddi, "RG\\asmith", "asmith-pw");
		assertNull(response.getSOAPBody().getFault());

		// A fresh ServiceDetails reads the registry again, and the existing PROJECT value is kept
		// beside the new one.
		ServiceDetails saved = new ServiceDetails(uddi, PROJECT_OPTIONS);
		assertTrue(saved.containsKeyValue(SERVICE_INPUT_KEY, "PROJECT"));
		assertTrue(saved.containsKeyValue(SERVICE_INPUT_KEY, "PROJECT_STATUS"));

		// a wrong password is refused
		SOAPMessage refused = saved.saveCategorizations(uddi, "RG\\asmith", "wrong");
		// A wrong password yields a SOAP fault in the response rather than an exception.
		assertNotNull(refused.getSOAPBody().getFault());
	}

	@Test
	void sendsFasfAndSiteMinderTokensAsCookies() throws Exception {
		ServiceDetails service = new ServiceDetails(uddi, COMPOUND_LOOKUP);
		// Three tokens, each expected as a separate cookie on the request.
		service.addSecurityToken(new SiteMinderSessionSecurityToken("sm-session-1"));
		service.addSecurityToken(new FASFSecurityToken("jdoe"));
		service.addSecurityToken(new FASFIdentitySecurityToken(new FASFIdentity("asmith")));
		RecordingServer server = new RecordingServer("<Compound id=\"X\"/>");
		try {
			// No parameter is set, so compoundId's default RG-1001 fills the path.
			new URLMethodInvocationProvider().invoke(service, server.url("/compounds/:compoundId"));
			assertEquals("/compounds/RG-1001", server.received.get("path"));
			String cookies = server.received.get("cookie");
			assertTrue(cookies.contains("SMSESSION=sm-session-1"), cookies);
			// The identity cookie holds the user name encrypted by FASFEncrypter, then URL-encoded
			// in UTF-8.
			assertTrue(cookies.contains("FASF_IDENTITY=" + java.net.URLEncoder.encode(new FASFEncrypter().encrypt("jdoe"), "UTF-8")), cookies);
			assertTrue(cookies.contains("FASF_SESSION_IDENTITY="), cookies);

			// the tokens reach the bindings' tModels too (their overview documents are requested with them)
			TModelDetails sdTModel = service.getCommonTypeBinding(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.sdSpec)
					.getTModelInstances().get(0).getTModelDetails();
			// The request made through the SD tModel must carry the same session cookie, which the
			// last recorded request shows.
			assertEquals(200, sdTModel.getHttpResponseCode(server.url("/ping"), 5000));
			assertTrue(server.received.get("cookie").contains("SMSESSION=sm-session-1"));
		}
		finally {
			server.server.stop(0);
		}
	}

	@Test
	void findsRelatedServices() throws Exception {
		ServiceDetails vennQueryTool = new ServiceDetails(uddi, VENN_QUERY_TOOL);
		ClassificationSchemeQuery relationship = new ClassificationSchemeQuery();
		relationship.addKeyValue(ClassificationSchemeNames.SERVICE_INPUT_CATEGORIZATION_SCHEME, "QUERY_REQUEST");
		// Related services are found in the QUERY_REQUEST input category, and only the saved query
		// tool qualifies.
		assertEquals(Arrays.asList(SAVED_QUERY_TOOL), vennQueryTool.getRelatedServiceKeys(relationship, null, null, null, false));

		// related-service queries: a service must also be found by one of them
		ClassificationSchemeQuery target = new ClassificationSchemeQuery();
		target.addKeyValue(SERVICE_INPUT, "PROJECT");
		// A target query that requires PROJECT excludes it.
		assertEquals(0, vennQueryTool.getRelatedServiceKeys(relationship, new ClassificationSchemeQuery[] { target }, null, null, false).size());
		target.addKeyValue(SERVICE_INPUT, "QUERY_TARGET");
		// With QUERY_TARGET added and OR_ALL_KEYS set, either key suffices, so the tool is found
		// again.
		target.addFindQualifier(ClassificationSchemeQuery.OR_ALL_KEYS);
		assertEquals(Arrays.asList(SAVED_QUERY_TOOL), vennQueryTool.getRelatedServiceKeys(relationship, new ClassificationSchemeQuery[] { target }, null, null, false));

		// constraints on the related services: a list input of the category, a result type
		ServiceDetails compoundLookup = new ServiceDetails(uddi, COMPOUND_LOOKUP);
		ClassificationSchemeQuery compounds = new ClassificationSchemeQuery();
		compounds.addKeyValue(SERVICE_INPUT, "COMPOUND_ID");
		// With no further constraints and the last flag set, both the lot export and the
		// properties services match, in this order.
		assertEquals(Arrays.asList(COMPOUND_LOT_EXPORT, COMPOUND_PROPERTIES), compoundLookup.getRelatedServiceKeys(compounds, null, null, null, true));
		// Passing COMPOUND_ID as the list-input constraint leaves only the properties service.
		assertEquals(Arrays.asList(COMPOUND_PROPERTIES), compoundLookup.getRelatedServiceKeys(compounds, null, Arrays.asList("COMPOUND_ID"), null, false));
		// Requiring the FastInfoSet Definition result type leaves only the lot export.
		assertEquals(Arrays.asList(COMPOUND_LOT_EXPORT), compoundLookup.getRelatedServiceKeys(compounds, null, null, "FastInfoSet Definition", false));
	}
}
