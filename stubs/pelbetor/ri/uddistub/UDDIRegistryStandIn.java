/*
 * Stand-in for the Microsoft UDDI Services v2 registry (uddipublic/inquire.asmx and publish.asmx),
 * used by the registry client library (pelbetor.ri.asf.sa.uddi) and the Exporter on this machine.
 * No served package speaks UDDI v2 with Microsoft's extension documents, so this small JDK HTTP server
 * answers the inquiry and publish calls the code makes from a registry data file and serves the
 * overview documents from the docs folder beside it.
 */
package pelbetor.ri.uddistub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * UDDI v2 registry stand-in: POST /uddipublic/inquire.asmx (find_business, find_service, find_tModel,
 * get_businessDetail, get_serviceDetail, get_bindingDetail, get_tModelDetail), POST /uddipublic/publish.asmx
 * (get_authToken, save_service, kept in memory) and GET /docs/&lt;path&gt;. Other calls and unknown keys
 * are answered with a SOAP fault holding a UDDI dispositionReport.
 */
public class UDDIRegistryStandIn {
	private static final Namespace UDDI = Namespace.getNamespace("urn:uddi-org:api_v2");
	private static final Namespace SOAP = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");

	private final File dataFile;
	private final File docsDir;
	private int port;
	private HttpServer server;
	private ExecutorService executor;
	private Element registry;
	private final Map<String, String> authTokens = new HashMap<>();

	/** A UDDI error: errno and error code of the dispositionReport. */
	private static class UDDIError extends Exception {
		final int errno;
		final String errCode;

		UDDIError(int errno, String errCode, String message) {
			super(message);
			this.errno = errno;
			this.errCode = errCode;
		}
	}

	/**
	 * Creates the stand-in.
	 * @param dataFile the registry data file; overview documents are in the docs folder beside it
	 * @param port the port, 0 for a free one
	 */
	public UDDIRegistryStandIn(File dataFile, int port) {
		this.dataFile = dataFile;
		this.docsDir = new File(dataFile.getAbsoluteFile().getParentFile(), "docs");
		this.port = port;
	}

	/** Loads the registry data and starts answering on localhost. */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		port = server.getAddress().getPort();
		load();
		server.createContext("/uddipublic/inquire.asmx", exchange -> handleSoap(exchange, false));
		server.createContext("/uddipublic/publish.asmx", exchange -> handleSoap(exchange, true));
		server.createContext("/docs/", this::handleDoc);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	/** Stops the server. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return port;
	}

	private String getBaseURL() {
		return "http://localhost:" + port;
	}

	private void load() throws IOException {
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("${registry}", getBaseURL());
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setIgnoringBoundaryWhitespace(true);
			registry = builder.build(new StringReader(text)).getRootElement();
		}
		catch (Exception e) {
			throw new IOException("Unable to read registry data " + dataFile + ": " + e.getMessage(), e);
		}
		for (Element business : businesses()) {
			for (Element service : services(business)) {
				service.setAttribute("businessKey", business.getAttributeValue("businessKey"));
				for (Element binding : bindings(service)) {
					binding.setAttribute("serviceKey", service.getAttributeValue("serviceKey"));
				}
			}
		}
	}

	// HTTP
	/////////

	private void handleSoap(HttpExchange exchange, boolean publish) throws IOException {
		Element response;
		int status = HttpURLConnection.HTTP_OK;
		String api = null;
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Element envelope = new SAXBuilder().build(new StringReader(new String(body, StandardCharsets.UTF_8))).getRootElement();
			Element soapBody = child(envelope, "Body");
			if (soapBody == null || soapBody.getChildren().isEmpty()) {
				throw new UDDIError(10500, "E_fatalError", "No UDDI message in the SOAP body");
			}
			Element call = (Element) soapBody.getChildren().get(0);
			api = call.getName();
			synchronized (this) {
				response = publish ? publish(call) : inquire(call);
			}
		}
		catch (UDDIError e) {
			response = fault(e);
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
		}
		catch (Exception e) {
			response = fault(new UDDIError(10500, "E_fatalError", String.valueOf(e)));
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
		}
		if (status != HttpURLConnection.HTTP_OK || api == null || !api.startsWith("get_") || publish) {
			System.out.println("UDDI stand-in: " + (publish ? "publish " : "inquire ") + api + " -> " + (status == HttpURLConnection.HTTP_OK ? response.getName() : "fault " + response.getChildText("faultstring")));
		}
		Element envelope = new Element("Envelope", SOAP);
		Element soapBody = new Element("Body", SOAP);
		envelope.addContent(soapBody);
		soapBody.addContent(response);
		byte[] bytes = new XMLOutputter().outputString(new Document(envelope)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void handleDoc(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/docs/".length());
		File file = new File(docsDir, path);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(docsDir.getCanonicalPath() + File.separator)) {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			exchange.close();
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		String name = file.getName().toLowerCase();
		if (name.matches(".*\\.(xml|xsd|xsl|xslt|wsdl)")) {
			bytes = new String(bytes, StandardCharsets.UTF_8).replace("${registry}", getBaseURL()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		}
		else {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		}
		if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private Element fault(UDDIError error) {
		Element fault = new Element("Fault", SOAP);
		fault.addContent(new Element("faultcode").setText("soap:Client"));
		fault.addContent(new Element("faultstring").setText(error.errCode + ": " + error.getMessage()));
		Element result = uddi("result").setAttribute("errno", String.valueOf(error.errno));
		result.addContent(uddi("errInfo").setAttribute("errCode", error.errCode).setText(error.getMessage()));
		fault.addContent(new Element("detail").addContent(uddiResponse("dispositionReport").addContent(result)));
		return fault;
	}

	// UDDI API
	////////////

	private Element inquire(Element call) throws UDDIError {
		// Only these seven calls are answered. Other UDDI v2 inquiry calls, such as find_binding,
		// find_relatedBusinesses and get_businessDetailExt, get E_unsupported here, although a
		// UDDI v2 registry answers them.
		switch (call.getName()) {
			case "find_business":
				return findBusiness(call);
			case "find_service":
				return findService(call);
			case "find_tModel":
				return findTModel(call);
			case "get_businessDetail":
				return getDetail(call, "businessKey", "businessDetail", this::findBusinessByKey);
			case "get_serviceDetail":
				return getDetail(call, "serviceKey", "serviceDetail", this::findServiceByKey);
			case "get_bindingDetail":
				return getDetail(call, "bindingKey", "bindingDetail", this::findBindingByKey);
			case "get_tModelDetail":
				return getDetail(call, "tModelKey", "tModelDetail", this::findTModelByKey);
			default:
				throw new UDDIError(10050, "E_unsupported", call.getName() + " is not supported by the inquiry API");
		}
	}

	/**
	 * Of the UDDI v2 publish calls, only get_authToken and save_service are answered.
	 * save_business, delete_service, discard_authToken and the rest get E_unsupported.
	 */
	private Element publish(Element call) throws UDDIError {
		switch (call.getName()) {
			case "get_authToken":
				return getAuthToken(call);
			case "save_service":
				return saveService(call);
			default:
				throw new UDDIError(10050, "E_unsupported", call.getName() + " is not supported by the publish API");
		}
	}

	private Element findBusiness(Element call) {
		Set<String> qualifiers = findQualifiers(call);
		List<Element> found = new ArrayList<>();
		for (Element business : businesses()) {
			List<Element> bindings = new ArrayList<>();
			for (Element service : services(business)) {
				bindings.addAll(bindings(service));
			}
			if (namesMatch(call, business, qualifiers) && categoriesMatch(call, business, qualifiers) && tModelsMatch(call, bindings, qualifiers)) {
				found.add(business);
			}
		}
		Element list = uddiResponse("businessList");
		Element infos = list(list, "businessInfos", found, call, qualifiers);
		for (Element business : found) {
			Element info = uddi("businessInfo").setAttribute("businessKey", business.getAttributeValue("businessKey"));
			copyChildren(business, info, "name", "description");
			Element serviceInfos = uddi("serviceInfos");
			for (Element service : services(business)) {
				serviceInfos.addContent(serviceInfo(service));
			}
			infos.addContent(info.addContent(serviceInfos));
		}
		return list;
	}

	private Element findService(Element call) {
		Set<String> qualifiers = findQualifiers(call);
		String businessKey = call.getAttributeValue("businessKey");
		List<Element> found = new ArrayList<>();
		for (Element business : businesses()) {
			if (businessKey != null && businessKey.length() > 0 && !businessKey.equalsIgnoreCase(business.getAttributeValue("businessKey"))) {
				continue;
			}
			for (Element service : services(business)) {
				if (namesMatch(call, service, qualifiers) && categoriesMatch(call, service, qualifiers) && tModelsMatch(call, bindings(service), qualifiers)) {
					found.add(service);
				}
			}
		}
		Element list = uddiResponse("serviceList");
		Element infos = list(list, "serviceInfos", found, call, qualifiers);
		for (Element service : found) {
			infos.addContent(serviceInfo(service));
		}
		return list;
	}

	private Element findTModel(Element call) {
		Set<String> qualifiers = findQualifiers(call);
		List<Element> found = new ArrayList<>();
		for (Element tModel : tModels()) {
			if (namesMatch(call, tModel, qualifiers) && categoriesMatch(call, tModel, qualifiers)) {
				found.add(tModel);
			}
		}
		Element list = uddiResponse("tModelList");
		Element infos = list(list, "tModelInfos", found, call, qualifiers);
		for (Element tModel : found) {
			Element info = uddi("tModelInfo").setAttribute("tModelKey", tModel.getAttributeValue("tModelKey"));
			copyChildren(tModel, info, "name");
			infos.addContent(info);
		}
		return list;
	}

	/** Looks up an entity by key. */
	private interface KeyLookup {
		Element find(String key);
	}

	private Element getDetail(Element call, String keyName, String detailName, KeyLookup lookup) throws UDDIError {
		Element detail = uddiResponse(detailName).setAttribute("truncated", "false");
		for (Element keyEl : children(call, keyName)) {
			Element entity = lookup.find(keyEl.getTextTrim());
			if (entity == null) {
				throw new UDDIError(10210, "E_invalidKeyPassed", keyEl.getTextTrim() + " is not a known " + keyName);
			}
			detail.addContent((Element) entity.clone());
		}
		return detail;
	}

	private Element getAuthToken(Element call) throws UDDIError {
		String userID = attribute(call, "userID");
		String cred = attribute(call, "cred");
		for (Element account : (List<Element>) registry.getChildren("publisherAccount", UDDI)) {
			String authorizedName = account.getAttributeValue("userID");
			String user = authorizedName.substring(authorizedName.indexOf('\\') + 1);
			if ((authorizedName.equalsIgnoreCase(userID) || user.equalsIgnoreCase(userID)) && account.getAttributeValue("cred").equals(cred)) {
				String token = "authToken:" + UUID.randomUUID();
				authTokens.put(token, authorizedName);
				return uddiResponse("authToken").addContent(uddi("authInfo").setText(token));
			}
		}
		throw new UDDIError(10150, "E_unknownUser", "Unknown user ID or wrong credentials: " + userID);
	}

	private Element saveService(Element call) throws UDDIError {
		Element authInfo = child(call, "authInfo");
		if (authInfo == null || authInfo.getTextTrim().length() == 0) {
			throw new UDDIError(10120, "E_authTokenRequired", "save_service needs an authInfo");
		}
		String publisher = authTokens.get(authInfo.getTextTrim());
		if (publisher == null) {
			throw new UDDIError(10110, "E_authTokenExpired", "Unknown or expired authInfo");
		}
		List<Element> saved = new ArrayList<>();
		for (Element incoming : children(call, "businessService")) {
			Element service = normalize(incoming);
			Element business = findBusinessByKey(service.getAttributeValue("businessKey"));
			if (business == null) {
				throw new UDDIError(10210, "E_invalidKeyPassed", service.getAttributeValue("businessKey") + " is not a known businessKey");
			}
			if (!publisher.equalsIgnoreCase(business.getAttributeValue("authorizedName"))) {
				throw new UDDIError(10140, "E_userMismatch", publisher + " does not publish " + business.getChildText("name", UDDI));
			}
			String serviceKey = service.getAttributeValue("serviceKey");
			if (serviceKey == null || serviceKey.length() == 0) {
				serviceKey = UUID.randomUUID().toString();
				service.setAttribute("serviceKey", serviceKey);
			}
			for (Element binding : bindings(service)) {
				binding.setAttribute("serviceKey", serviceKey);
				if (binding.getAttributeValue("bindingKey", "").length() == 0) {
					binding.setAttribute("bindingKey", UUID.randomUUID().toString());
				}
			}
			Element old = findServiceByKey(serviceKey);
			Element businessServices = business.getChild("businessServices", UDDI);
			if (businessServices == null) {
				businessServices = uddi("businessServices");
				business.addContent(businessServices);
			}
			if (old != null && old.getParentElement() == businessServices) {
				businessServices.setContent(businessServices.indexOf(old), service);
			}
			else {
				if (old != null) {
					old.detach();
				}
				businessServices.addContent(service);
			}
			saved.add((Element) service.clone());
		}
		// Saved services live only in the in-memory tree and are lost on restart, because the data
		// file is never rewritten. A UDDI v2 registry keeps what is published.
		return uddiResponse("serviceDetail").setAttribute("truncated", "false").addContent(saved);
	}

	// matching
	////////////

	private Set<String> findQualifiers(Element call) {
		Set<String> qualifiers = new HashSet<>();
		Element findQualifiers = child(call, "findQualifiers");
		if (findQualifiers != null) {
			for (Element qualifier : children(findQualifiers, "findQualifier")) {
				qualifiers.add(qualifier.getTextTrim().toLowerCase());
			}
		}
		return qualifiers;
	}

	/** Names: % is a wildcard; without exactNameMatch a name matches from its start (UDDI v2 default). */
	private boolean namesMatch(Element call, Element entity, Set<String> qualifiers) {
		List<Element> names = children(call, "name");
		if (names.isEmpty()) {
			return true;
		}
		int flags = qualifiers.contains("casesensitivematch") ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		for (Element name : names) {
			StringBuilder regex = new StringBuilder();
			for (String part : name.getText().split("%", -1)) {
				regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(part));
			}
			if (!qualifiers.contains("exactnamematch")) {
				regex.append(".*");
			}
			Pattern pattern = Pattern.compile(regex.toString(), flags | Pattern.DOTALL);
			for (Element entityName : (List<Element>) entity.getChildren("name", UDDI)) {
				if (pattern.matcher(entityName.getText()).matches()) {
					return true;
				}
			}
		}
		return false;
	}

	/** Category bag: all keyed references must be present, unless orAllKeys (any) or orLikeKeys (any per tModelKey). */
	private boolean categoriesMatch(Element call, Element entity, Set<String> qualifiers) {
		Element bag = child(call, "categoryBag");
		if (bag == null || children(bag, "keyedReference").isEmpty()) {
			return true;
		}
		Element entityBag = entity.getChild("categoryBag", UDDI);
		List<Element> entityRefs = entityBag == null ? new ArrayList<>() : entityBag.getChildren("keyedReference", UDDI);
		Map<String, Boolean> likeKeys = new HashMap<>();
		boolean any = false;
		boolean all = true;
		for (Element ref : children(bag, "keyedReference")) {
			boolean found = false;
			for (Element entityRef : entityRefs) {
				found |= attribute(ref, "tModelKey").equalsIgnoreCase(entityRef.getAttributeValue("tModelKey", ""))
					&& attribute(ref, "keyValue").equalsIgnoreCase(entityRef.getAttributeValue("keyValue", ""));
			}
			any |= found;
			all &= found;
			likeKeys.merge(attribute(ref, "tModelKey").toLowerCase(), found, Boolean::logicalOr);
		}
		if (qualifiers.contains("orallkeys")) {
			return any;
		}
		if (qualifiers.contains("orlikekeys")) {
			return !likeKeys.containsValue(false);
		}
		return all;
	}

	/** tModel bag: the bindings must reference all tModels (any with orAllKeys). */
	private boolean tModelsMatch(Element call, List<Element> bindings, Set<String> qualifiers) {
		Element bag = child(call, "tModelBag");
		if (bag == null || children(bag, "tModelKey").isEmpty()) {
			return true;
		}
		Set<String> referenced = new HashSet<>();
		for (Element binding : bindings) {
			Element details = binding.getChild("tModelInstanceDetails", UDDI);
			if (details != null) {
				for (Element info : (List<Element>) details.getChildren("tModelInstanceInfo", UDDI)) {
					referenced.add(info.getAttributeValue("tModelKey").toLowerCase());
				}
			}
		}
		boolean any = false;
		boolean all = true;
		for (Element key : children(bag, "tModelKey")) {
			boolean found = referenced.contains(key.getTextTrim().toLowerCase());
			any |= found;
			all &= found;
		}
		return qualifiers.contains("orallkeys") ? any : all;
	}

	/** Sorts the found entities by name (sortByNameDesc reverses), applies maxRows and adds the infos element. */
	private Element list(Element list, String infosName, List<Element> found, Element call, Set<String> qualifiers) {
		Comparator<Element> byName = Comparator.comparing(e -> e.getChildText("name", UDDI) == null ? "" : e.getChildText("name", UDDI).toLowerCase());
		// Entities are always ordered by name. The sortByDateAsc and sortByDateDesc qualifiers of
		// UDDI v2 are ignored.
		found.sort(qualifiers.contains("sortbynamedesc") ? byName.reversed() : byName);
		String maxRows = call.getAttributeValue("maxRows");
		boolean truncated = maxRows != null && found.size() > Integer.parseInt(maxRows);
		if (truncated) {
			found.subList(Integer.parseInt(maxRows), found.size()).clear();
		}
		list.setAttribute("truncated", String.valueOf(truncated));
		Element infos = uddi(infosName);
		list.addContent(infos);
		return infos;
	}

	// data access
	///////////////

	private List<Element> businesses() {
		return registry.getChildren("businessEntity", UDDI);
	}

	private List<Element> tModels() {
		return registry.getChildren("tModel", UDDI);
	}

	private static List<Element> services(Element business) {
		Element businessServices = business.getChild("businessServices", UDDI);
		return businessServices == null ? new ArrayList<>() : businessServices.getChildren("businessService", UDDI);
	}

	private static List<Element> bindings(Element service) {
		Element bindingTemplates = service.getChild("bindingTemplates", UDDI);
		return bindingTemplates == null ? new ArrayList<>() : bindingTemplates.getChildren("bindingTemplate", UDDI);
	}

	private Element findBusinessByKey(String key) {
		return findByKey(businesses(), "businessKey", key);
	}

	private Element findServiceByKey(String key) {
		for (Element business : businesses()) {
			Element service = findByKey(services(business), "serviceKey", key);
			if (service != null) {
				return service;
			}
		}
		return null;
	}

	private Element findBindingByKey(String key) {
		for (Element business : businesses()) {
			for (Element service : services(business)) {
				Element binding = findByKey(bindings(service), "bindingKey", key);
				if (binding != null) {
					return binding;
				}
			}
		}
		return null;
	}

	private Element findTModelByKey(String key) {
		return findByKey(tModels(), "tModelKey", key);
	}

	private static Element findByKey(List<Element> entities, String keyName, String key) {
		for (Element entity : entities) {
			if (entity.getAttributeValue(keyName).equalsIgnoreCase(key)) {
				return entity;
			}
		}
		return null;
	}

	// XML helpers
	///////////////

	private static Element uddi(String name) {
		return new Element(name, UDDI);
	}

	private Element uddiResponse(String name) {
		return uddi(name).setAttribute("generic", "2.0").setAttribute("operator", registry.getAttributeValue("operator"));
	}

	private static Element serviceInfo(Element service) {
		Element info = uddi("serviceInfo").setAttribute("serviceKey", service.getAttributeValue("serviceKey"))
			.setAttribute("businessKey", service.getAttributeValue("businessKey"));
		copyChildren(service, info, "name");
		return info;
	}

	private static void copyChildren(Element from, Element to, String... names) {
		for (String name : names) {
			for (Element child : (List<Element>) from.getChildren(name, UDDI)) {
				to.addContent((Element) child.clone());
			}
		}
	}

	/** Children by local name, whatever their namespace (requests come from different SOAP toolkits). */
	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		for (Element child : (List<Element>) parent.getChildren()) {
			if (child.getName().equals(name)) {
				children.add(child);
			}
		}
		return children;
	}

	private static Element child(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/** Attribute value by local name, whatever its namespace; "" if absent. */
	private static String attribute(Element element, String name) {
		for (Attribute attribute : (List<Attribute>) element.getAttributes()) {
			if (attribute.getName().equals(name)) {
				return attribute.getValue();
			}
		}
		return "";
	}

	/** Copies a published element into the UDDI namespace with plain attributes. */
	private static Element normalize(Element in) {
		Element out = uddi(in.getName());
		for (Attribute attribute : (List<Attribute>) in.getAttributes()) {
			out.setAttribute(attribute.getName(), attribute.getValue());
		}
		if (in.getChildren().isEmpty()) {
			out.setText(in.getTextTrim());
		}
		for (Element child : (List<Element>) in.getChildren()) {
			out.addContent(normalize(child));
		}
		return out;
	}

	/**
	 * Starts the stand-in: optional arguments [port] [dataFile], defaults 8090 and stubs/registry/registry.xml.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/registry/registry.xml");
		UDDIRegistryStandIn standIn = new UDDIRegistryStandIn(dataFile, port);
		standIn.start();
		System.out.println("UDDI v2 registry stand-in on " + standIn.getBaseURL() + "/uddipublic/inquire.asmx (publish.asmx, docs/) with " + dataFile);
	}
}
