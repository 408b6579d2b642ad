/*
 * Exercises Exporter, which reads a UDDI registry and writes, for each publisher, its tModels and,
 * for each of its providers, that provider's services, either as a zip or as folders. A registry
 * server is started once on a free port from the registry data file and exported once through
 * Exporter.main. The parsed zip entries are kept in a shared map, which most tests query with
 * XPath through the SOAP toolkit. Tests that need other registry data or another output form start
 * their own server or call exportPublishers directly, each writing into its own subfolder of the
 * shared temporary folder.
 */
package pelbetor.ri.asf.sa.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitV2;
import pelbetor.ri.uddistub.UDDIRegistryStandIn;

/**
 * Exporter against the registry stand-in (started on a free port with the registry data of stubs/registry).
 */
class ExporterTest {

	/**
	 * Registry data loaded by every server these tests start; one test copies it with a single
	 * change.
	 */
	static final String DATA = "stubs/registry/registry.xml";
	/**
	 * Provider folder names in the export are the provider name, a dot, then the business key.
	 */
	static final String COMPOUNDS = "Compound Registration.5d3e18a5-528b-4e86-9387-a3dbb91bb837";
	static final String QUERY_TOOLS = "AIG Query Tools.0785812b-7f7e-45e8-ad71-083bf87a107d";
	static final String ASSAYS = "Assay Data Services.dc2e3926-a780-415a-bcc5-6ed311889a3e";
	/**
	 * Shared SOAP toolkit that evaluates the prefixed XPath queries of these tests.
	 */
	static final SOAPUDDIToolkitV2 TK = new SOAPUDDIToolkitV2();

	static UDDIRegistryStandIn standIn;
	/**
	 * Maps each zip entry name to its parsed XML document; filled once in exportRegistry and read
	 * by most tests.
	 */
	static Map<String, Document> zip;

	@TempDir
	static Path tmp;

	@BeforeAll
	static void exportRegistry() throws Exception {
		// Port 0 lets the server pick a free port, which getPort() reads back for every address
		// built later.
		standIn = new UDDIRegistryStandIn(new File(DATA), 0);
		standIn.start();
		File out = tmp.resolve("exports").toFile();
		Exporter.main(new String[] { "-o", out.getPath(), "-h", "localhost:" + standIn.getPort() });
		// The output folder starts empty, so exactly one subfolder can appear. Its zip is named
		// after the host part of the -h argument.
		File[] dated = out.listFiles();
		assertEquals(1, dated.length, "one dated export folder");
		zip = readZip(new File(dated[0], "localhost.zip"));
	}

	@AfterAll
	static void stopRegistry() {
		standIn.stop();
	}

	/**
	 * Parses every zip entry as XML, and the TreeMap keeps entry names sorted. An entry that is
	 * not XML would make build throw.
	 */
	static Map<String, Document> readZip(File file) throws Exception {
		Map<String, Document> entries = new TreeMap<>();
		try (ZipFile zipFile = new ZipFile(file)) {
			for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				entries.put(entry.getName(), new SAXBuilder().build(zipFile.getInputStream(entry)));
			}
		}
		return entries;
	}

	/**
	 * Returns the distinct values an XPath selects as a sorted set, so tests compare them
	 * regardless of order or repeats.
	 */
	static Set<String> values(String xpath, Document doc) throws Exception {
		return new TreeSet<>(TK.getTextNodeValues(xpath, doc));
	}

	static Set<String> tModelNames(Document doc) throws Exception {
		return values("/msext:resources/uddi:tModelDetail/uddi:tModel/uddi:name", doc);
	}

	static Set<String> set(String... values) {
		return new TreeSet<>(List.of(values));
	}

	/** Exporter -o DIR -h host:port writes DIR/<date>/<host>.zip with a folder per publisher. */
	@Test
	void exportWritesZipOfPublishers() {
		// Each publisher gets a folder holding tModelDetails.xml and one businessServices.xml per
		// provider. svc-rg has tModels but no provider, so it has only the former.
		assertEquals(set("localhost/jdoe/tModelDetails.xml",
				"localhost/jdoe/" + COMPOUNDS + "/businessServices.xml",
				"localhost/jdoe/" + QUERY_TOOLS + "/businessServices.xml",
				"localhost/asmith/tModelDetails.xml",
				"localhost/asmith/" + ASSAYS + "/businessServices.xml",
				"localhost/svc-rg/tModelDetails.xml"), zip.keySet());
	}

	/** Providers with their services and bindings; binding tModel keys converted by the key map, others kept. */
	@Test
	void businessServicesHoldProviderWithConvertedKeys() throws Exception {
		Document queryTools = zip.get("localhost/jdoe/" + QUERY_TOOLS + "/businessServices.xml");
		String entity = "/msext:resources/uddi:businessDetail/uddi:businessEntity";
		// The provider entity carries its publisher as authorizedName, with the domain backslash
		// kept.
		assertEquals(set("RG\\jdoe"), values(entity + "/@authorizedName", queryTools));
		assertEquals(set("AIG Support"), values(entity + "/uddi:contacts/uddi:contact/uddi:personName", queryTools));
		assertEquals(set("Saved Query Tool", "Venn Query Tool"), values(entity + "//uddi:businessService/uddi:name", queryTools));
		Set<String> keys = values("//uddi:tModelInstanceInfo/@tModelKey", queryTools);
		// These are the tModelInstanceInfo keys expected after the export's key conversion.
		assertEquals(set("uuid:37da19a5-7ced-42d6-861e-d67718260ea0", "uuid:dbc0a37c-fd84-4c09-b58f-487adb427764",
				"uuid:0d529ff2-5139-4cea-a724-615d5ff37284", "uuid:df69769b-7619-4471-8253-69cc2b062ec1",
				"uuid:f8eebfc9-91de-4f9b-aa00-9a1b3b76d904", "uuid:200991d1-04d8-4050-8622-2baea0f641d4"), keys);
		// category bags are not tModel instances: their scheme key stays
		assertEquals(set("uuid:43be0062-108a-432c-ba30-e70a71a66d30"), values("//uddi:keyedReference/@tModelKey", queryTools));

		Document compounds = zip.get("localhost/jdoe/" + COMPOUNDS + "/businessServices.xml");
		assertEquals(set("Compound Lookup", "Compound Lot Export", "Compound Properties"), values("//uddi:businessService/uddi:name", compounds));
		// Ten binding templates in total across the three services of this provider.
		assertEquals(10, TK.getNodes("//uddi:bindingTemplate", compounds).size());
		// This key also appears among the query tools provider's instance keys, while the key
		// checked next is expected nowhere in this provider's file.
		assertTrue(values("//uddi:tModelInstanceInfo/@tModelKey", compounds).contains("uuid:df69769b-7619-4471-8253-69cc2b062ec1"));
		assertFalse(values("//uddi:tModelInstanceInfo/@tModelKey", compounds).contains("uuid:0c8cb791-32bf-4dcc-b4fe-d7f784edf336"));
	}

	/** A publisher's tModelDetails: the tModels it publishes among the named, scheme and referenced ones. */
	@Test
	void publisherTModelDetailsHoldItsOwnTModels() throws Exception {
		// The second publisher's file holds exactly these six names, compared as a sorted set.
		assertEquals(set("ASF DataSourceServlet", "Project Options SD", "Retired Assay Report SD", "Retired Assay Report URL",
				"Selection Options Definition", "UDDI Inquiry find_tModel WSDL"), tModelNames(zip.get("localhost/asmith/tModelDetails.xml")));
		Document jdoe = zip.get("localhost/jdoe/tModelDetails.xml");
		assertEquals(12, tModelNames(jdoe).size());
		// Every tModel in the first publisher's file is authorized by that publisher alone.
		assertEquals(set("RG\\jdoe"), values("//uddi:tModel/@authorizedName", jdoe));
		// The expected overview URL includes the port chosen at startup, so this check holds only
		// for the server of this run.
		assertEquals(set("http://localhost:" + standIn.getPort() + "/docs/sd/compound-lookup.xml"),
				values("//uddi:tModel[uddi:name='Compound Lookup SD']/uddi:overviewDoc/uddi:overviewURL", jdoe));
	}

	/** svc-rg publishes no provider: all of its tModels (find_tModel "%") are exported, no one else's. */
	@Test
	void svcRgWithoutProviderExportsAllItsTModels() throws Exception {
		// Nine tModels are expected here; compare the seven expected once svc-rg owns a provider.
		assertEquals(set("AIG Entity Table Definition", "Extended Types Categorization Scheme", "FastInfoSet Definition",
				"HTML Definition", "MSExcel XML Definition", "Query RG Raw Entity Table Definition", "QueryTreeNodes Definition",
				"Service Input Categorization Scheme", "TreeNodesXML Definition"), tModelNames(zip.get("localhost/svc-rg/tModelDetails.xml")));
	}

	/** svc-rg publishing a provider is exported as a publisher: only its named, scheme and referenced tModels. */
	@Test
	void svcRgWithProviderIsExportedAsPublisher() throws Exception {
		// Copies the registry data with one provider's authorizedName switched from the second
		// publisher to svc-rg. The replace target must match the data text exactly, or nothing
		// changes and the assertions fail.
		File data = tmp.resolve("svc-rg-registry.xml").toFile();
		String text = new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8);
		Files.write(data.toPath(), text.replace("businessKey=\"dc2e3926-a780-415a-bcc5-6ed311889a3e\" operator=\"localhost\" authorizedName=\"RG\\asmith\"",
				"businessKey=\"dc2e3926-a780-415a-bcc5-6ed311889a3e\" operator=\"localhost\" authorizedName=\"RG\\svc-rg\"").getBytes(StandardCharsets.UTF_8));
		// A second server on its own free port, so the shared server's data stays as it was.
		UDDIRegistryStandIn svcRgRegistry = new UDDIRegistryStandIn(data, 0);
		svcRgRegistry.start();
		try {
			File out = tmp.resolve("svc-rg").toFile();
			// exportPublishers writes host.zip straight into out, with no dated folder in between;
			// true selects the zip form.
			new Exporter("localhost:" + svcRgRegistry.getPort()).exportPublishers(out, true);
			Map<String, Document> entries = readZip(new File(out, "localhost.zip"));
			// The second publisher no longer appears, and svc-rg now has a provider folder.
			assertEquals(set("localhost/jdoe/tModelDetails.xml", "localhost/jdoe/" + COMPOUNDS + "/businessServices.xml",
					"localhost/jdoe/" + QUERY_TOOLS + "/businessServices.xml", "localhost/svc-rg/tModelDetails.xml",
					"localhost/svc-rg/" + ASSAYS + "/businessServices.xml"), entries.keySet());
			// Seven tModels are expected: two of the nine exported when svc-rg had no provider
			// drop out.
			assertEquals(set("AIG Entity Table Definition", "Extended Types Categorization Scheme", "HTML Definition",
					"MSExcel XML Definition", "QueryTreeNodes Definition", "Service Input Categorization Scheme", "TreeNodesXML Definition"),
					tModelNames(entries.get("localhost/svc-rg/tModelDetails.xml")));
		}
		finally {
			// Stopped in finally so that a failed assertion does not leave the server running.
			svcRgRegistry.stop();
		}
	}

	/** Folder export: <host>/<publisher>@<host>/tModelDetails.xml and a folder per provider; no svc-rg tModel export. */
	@Test
	void folderExport() throws Exception {
		File out = tmp.resolve("folders").toFile();
		// The full inquiry URL form of the address is accepted too; false selects folder output.
		new Exporter("http://localhost:" + standIn.getPort() + "/uddipublic/inquire.asmx").exportPublishers(out, false);
		File host = new File(out, "localhost");
		// Publisher folders are named publisher@host, and in this form svc-rg gets no folder.
		assertEquals(set("asmith@localhost", "jdoe@localhost"), set(host.list()));
		assertEquals(set(COMPOUNDS, QUERY_TOOLS, "tModelDetails.xml"), set(new File(host, "jdoe@localhost").list()));
		Document queryTools = new SAXBuilder().build(new File(host, "jdoe@localhost/" + QUERY_TOOLS + "/businessServices.xml"));
		assertTrue(values("//uddi:tModelInstanceInfo/@tModelKey", queryTools).contains("uuid:0d529ff2-5139-4cea-a724-615d5ff37284"));
		// The folder and zip exports must give the same tModel names for the second publisher.
		assertEquals(tModelNames(zip.get("localhost/asmith/tModelDetails.xml")),
				tModelNames(new SAXBuilder().build(new File(host, "asmith@localhost/tModelDetails.xml"))));
	}

	/** A registry address that is no URL is refused; a host without a registry exports no publisher. */
	@Test
	void unknownHost() throws Exception {
		// An address missing the colon after the scheme is rejected by the constructor with an
		// IOException that names the address.
		IOException e = assertThrows(IOException.class, () -> new Exporter("http//localhost"));
		assertEquals("Unable to determine UDDI from http//localhost", e.getMessage());

		int closedPort;
		// Binds a free port and closes it at once, so that most likely nothing listens on it when
		// the export connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		File out = tmp.resolve("unknown").toFile();
		// Exporting against a port with nothing listening still completes and writes a zip.
		new Exporter("localhost:" + closedPort).exportPublishers(out, true);
		Map<String, Document> entries = readZip(new File(out, "localhost.zip"));
		// Only svc-rg's tModelDetails entry is written, and it holds no tModel.
		assertEquals(set("localhost/svc-rg/tModelDetails.xml"), entries.keySet());
		assertTrue(tModelNames(entries.get("localhost/svc-rg/tModelDetails.xml")).isEmpty());
	}
}
