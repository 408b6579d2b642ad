/*
 * Runs UpdateFavoriteCategory against the database reached through the RG_JDBC pool and against a
 * registry served by UDDIRegistryStandIn, which is started once for the whole class. Each test
 * inserts rows through update() with ids starting "t-", runs the tool or one of its update
 * methods, and reads the resulting categories back with category(). removeRows() then deletes
 * those rows after every test. Saved objects are stored as serialized objects, or as raw bytes
 * when a test needs content that cannot be read. startRegistry() must fill uddiDetails before any
 * test builds a ServiceDetails from it.
 */
package pelbetor.ri.aig.favorites.admin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.stream.Stream;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.entitytable.EntityTable;
import pelbetor.ri.aig.entitytable.proxy.EntityTableProxy;
import pelbetor.ri.aig.sobj.SavedObject;
import pelbetor.ri.asf.sa.uddi.ServiceDetails;
import pelbetor.ri.asf.sa.uddi.UDDIDetails;
import pelbetor.ri.oracle.OraSQLManager;
import pelbetor.ri.uddistub.UDDIRegistryStandIn;
import pelbetor.ri.util.ExtObject;

/**
 * UpdateFavoriteCategory against the database asf (schema src/main/sql/aig_schema.sql, pool RG_JDBC)
 * and the registry stand-in; each test makes its own rows (ids starting with "t-") and removes them.
 */
class UpdateFavoriteCategoryTest {
	/**
	 * Service key of the query tool whose saved services take their category from the entityType
	 * of their QueryRequest; with entityType PERSON the tests expect PEOPLE.
	 */
	static final String VENN_QUERY_TOOL = "f42e0c2b-3836-4bb2-95db-f51c7b87f098";
	/**
	 * Service key of a second query tool; its saved services are expected to take the category of
	 * their results, so against the shared registry they stay uncategorized.
	 */
	static final String SAVED_QUERY_TOOL = "7aa0d0d3-385f-48b4-b3e5-d7df0c6eaf04";
	/**
	 * Shared by all tests: created in startRegistry() and stopped in stopRegistry().
	 */
	static UDDIRegistryStandIn registry;
	static UDDIDetails uddiDetails;

	@BeforeAll
	static void startRegistry() throws Exception {
		// Port 0 lets the server pick a free port, which getPort() then reads back to build the
		// inquiry URL.
		registry = new UDDIRegistryStandIn(new File("stubs/registry/registry.xml"), 0);
		registry.start();
		uddiDetails = new UDDIDetails(new URL("http://localhost:" + registry.getPort() + "/uddipublic/inquire.asmx"), null);
	}

	@AfterAll
	static void stopRegistry() {
		registry.stop();
	}

	@AfterEach
	void removeRows() throws Exception {
		// The LIKE pattern matches only the "t-" ids the tests create, so rows that already exist
		// in these tables are left alone.
		update("DELETE FROM favorite WHERE fav_id LIKE 't-%'");
		update("DELETE FROM saved_object WHERE sobj_id LIKE 't-%'");
		update("DELETE FROM entity_list WHERE list_id LIKE 't-%'");
	}

	static void update(String sql, Object... values) throws Exception {
		// The instance is built only so that it registers the RG_JDBC pool before OraSQLManager
		// asks for a connection; query() does not do this itself, so it relies on an update()
		// having run earlier in the same JVM.
		new UpdateFavoriteCategory(null); // registers the pool
		try (Connection conn = new OraSQLManager().getConnection("RG_JDBC"); PreparedStatement stmt = conn.prepareStatement(sql)) {
			// JDBC parameters are numbered from 1, so values[0] binds to the first "?".
			for (int i = 0; i < values.length; i++) stmt.setObject(i + 1, values[i]);
			stmt.executeUpdate();
		}
	}

	static String query(String sql, String id) throws Exception {
		try (Connection conn = new OraSQLManager().getConnection("RG_JDBC"); PreparedStatement stmt = conn.prepareStatement(sql)) {
			stmt.setString(1, id);
			ResultSet rset = stmt.executeQuery();
			// "(none)" marks a missing row, which keeps it apart from a null column;
			// assertNull(category(...)) therefore also proves that the row still exists.
			return rset.next() ? rset.getString(1) : "(none)";
		}
	}

	static void savedObject(String id, int type, String category, Object object) throws Exception {
		// A byte[] is stored unchanged, so tests can save bytes such as {1, 2, 3} that do not
		// deserialize; any other object is serialized by ExtObject first.
		byte[] bytes = object instanceof byte[] ? (byte[])object : ExtObject.serializeObject(object);
		update("INSERT INTO saved_object (sobj_id, name, object_type_id, category, sobj, created_by) VALUES (?, ?, ?, ?, ?, 'tester')",
				id, "name of " + id, type, category, bytes);
	}

	static void favorite(String id, int type, String category, String key) throws Exception {
		// Each favorite gets a single key at index 0, naming what it points to: a saved object id,
		// an entity list id or another key.
		update("INSERT INTO favorite (fav_id, name, object_type_id, category) VALUES (?, ?, ?, ?)", id, "name of " + id, type, category);
		update("INSERT INTO favorite_key (fav_id, key_index, fav_key) VALUES (?, 0, ?)", id, key);
	}

	static String category(String table, String id) throws Exception {
		// Any table name other than "favorite" reads saved_object.
		return table.equals("favorite") ? query("SELECT category FROM favorite WHERE fav_id = ?", id)
				: query("SELECT category FROM saved_object WHERE sobj_id = ?", id);
	}

	/** A query tool service as a user saves it: its QueryRequest set to a query on entityType. */
	static ServiceDetails queryTool(String key, String entityType) throws Exception {
		ServiceDetails service = new ServiceDetails(uddiDetails, key);
		// The QueryRequest parameter holds query XML naming the entity type and a single set A,
		// which is enough for the tool to derive a category.
		service.setParameterValue("QueryRequest", "<query xmlns=\"http://Pelbetor.Research.AIG.VennQuerySchemas\" entityType=\""
				+ entityType + "\"><set name=\"A\"/></query>");
		return service;
	}

	/**
	 * Swaps System.out for an in-memory buffer and restores it in finally even if run throws; the
	 * captured text is decoded with the platform charset.
	 */
	static String captureOut(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	void mainGivesFavoritesTheCategoryOfTheirObject() throws Exception {
		// Three saved objects: a type 1 table with ASSAYS, a type 2 service with COMPOUNDS, and a
		// type 1 object with no category.
		savedObject("t-table", 1, "ASSAYS", new byte[]{1});
		savedObject("t-service", 2, "COMPOUNDS", new byte[]{1});
		savedObject("t-nocat", 1, null, new byte[]{1});
		update("INSERT INTO entity_list (list_id, name, category) VALUES ('t-list', 'people', 'PEOPLE')");
		// Favorites cover types 1 to 4, a target that has no category (t-f5), a target that does
		// not exist (t-gone) and a favorite that is already categorized (t-f7).
		favorite("t-f1", 1, null, "t-table");
		favorite("t-f2", 2, "UNKNOWN", "t-service");
		favorite("t-f3", 3, null, "t-list");
		favorite("t-f4", 4, null, "PRJ-1");
		favorite("t-f5", 1, null, "t-nocat");
		favorite("t-f6", 2, null, "t-gone");
		favorite("t-f7", 1, "SUBSTANCES", "t-table");

		// Cleared in finally whether main returns or throws, so values set during the run do not
		// reach later tests in the same JVM.
		String[] properties = {"javax.xml.parsers.DocumentBuilderFactory", "javax.xml.parsers.SAXParserFactory", "javax.xml.transform.TransformerFactory"};
		String printed = captureOut(() -> {
			try {
				UpdateFavoriteCategory.main(new String[]{});
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so they are wrapped to fail the test.
				throw new IllegalStateException(e);
			} finally {
				for (String property : properties) System.clearProperty(property);
			}
		});
		// t-f1 copies ASSAYS from t-table, and t-f2's UNKNOWN is replaced by COMPOUNDS from
		// t-service.
		assertEquals("ASSAYS", category("favorite", "t-f1"));
		assertEquals("COMPOUNDS", category("favorite", "t-f2"));
		// The type 3 favorite takes its list's category; the type 4 favorite with key PRJ-1 gets
		// PROJECTS with no row behind it.
		assertEquals("PEOPLE", category("favorite", "t-f3"));
		assertEquals("PROJECTS", category("favorite", "t-f4"));
		// t-f5's target has no category and t-f6's target is missing, so both stay null.
		assertNull(category("favorite", "t-f5"));
		assertNull(category("favorite", "t-f6"));
		// An existing category is kept even when it differs from its target's ASSAYS.
		assertEquals("SUBSTANCES", category("favorite", "t-f7"));
		assertEquals("t-table", query("SELECT fav_key FROM favorite_key WHERE fav_id = ?", "t-f1"));
		// (?s) lets .* cross lines; the printed type name follows the object type, ENTITYTABLE for
		// 1 and SERVICE for 2.
		assertTrue(printed.matches("(?s).*Unknown Category: +name of t-f5 +ENTITYTABLE\n.*"), printed);
		assertTrue(printed.matches("(?s).*Unknown Category: +name of t-f6 +SERVICE\n.*"), printed);
		// A favorite that already has a category is never reported.
		assertFalse(printed.contains("t-f7"));
	}

	@Test
	void savedObjectCategoriesComeFromTablesAndQueryRequests() throws Exception {
		// Expected: t-table gets COMPOUNDS from its table, t-broken keeps UNKNOWN because its
		// bytes cannot be read, t-venn gets PEOPLE from PERSON, t-other stays null, and t-done
		// keeps ASSAYS over its table's PEOPLE.
		savedObject("t-table", 1, null, new EntityTable(EntityListCategory.COMPOUNDS, "ID", "Structure"));
		savedObject("t-broken", 1, "UNKNOWN", new byte[]{1, 2, 3});
		savedObject("t-venn", 2, null, queryTool(VENN_QUERY_TOOL, "PERSON"));
		savedObject("t-other", 2, null, queryTool(SAVED_QUERY_TOOL, "PERSON"));
		savedObject("t-done", 1, "ASSAYS", new EntityTable(EntityListCategory.PEOPLE));

		new UpdateFavoriteCategory(uddiDetails).updateSavedObjectCategories();
		assertEquals("COMPOUNDS", category("saved_object", "t-table"));
		assertEquals("UNKNOWN", category("saved_object", "t-broken"));
		assertEquals("PEOPLE", category("saved_object", "t-venn"));
		assertNull(category("saved_object", "t-other"));
		assertEquals("ASSAYS", category("saved_object", "t-done"));

		// After both categories are cleared, the table-only update restores t-table but leaves the
		// service t-venn null.
		update("UPDATE saved_object SET category = NULL WHERE sobj_id IN ('t-table', 't-venn')");
		new UpdateFavoriteCategory(uddiDetails).updateSavedTableObjectCategories();
		assertEquals("COMPOUNDS", category("saved_object", "t-table"));
		assertNull(category("saved_object", "t-venn"));
	}

	/** A saved service other than the Venn query tool takes the category of its results: here a raw entity table. */
	@Test
	void savedServiceCategoryComesFromItsResults(@TempDir Path dir) throws Exception {
		Path docs = Path.of("stubs/registry/docs");
		// Files.walk visits each directory before its contents, and copying a directory makes an
		// empty one, so parents exist before their files are copied; docs itself relativizes to ""
		// and becomes dir/docs.
		try (Stream<Path> paths = Files.walk(docs)) {
			for (Path path : (Iterable<Path>)paths::iterator) Files.copy(path, dir.resolve("docs").resolve(docs.relativize(path).toString()));
		}
		// Serialized ASSAYS table proxy that the rewritten URL will serve as the service's result.
		Files.write(dir.resolve("docs/table.bin"), ExtObject.serializeObject(new EntityTableProxy(EntityListCategory.ASSAYS)));
		// the Saved Query Tool gets a URL method (the lot export's URL tModel, pointed at the table)
		String binding = "<bindingTemplate bindingKey=\"2e6fa446-b99c-4dd8-8d70-47421a2a47e0\">";
		// Points the lot URL at docs/table.bin and inserts a bindingTemplate with the URL tModel
		// just before the existing binding.
		Files.writeString(dir.resolve("registry.xml"), Files.readString(Path.of("stubs/registry/registry.xml"))
				.replace("${registry}/docs/lots/:compoundId.fi", "${registry}/docs/table.bin").replace(binding,
				"<bindingTemplate bindingKey=\"5b1e0c13-0d3a-4c6e-9f13-000000000013\"><tModelInstanceDetails>"
				+ "<tModelInstanceInfo tModelKey=\"uuid:51e24923-36a6-4269-991b-7056427167c1\"/></tModelInstanceDetails></bindingTemplate>" + binding));
		UDDIRegistryStandIn tableRegistry = new UDDIRegistryStandIn(dir.resolve("registry.xml").toFile(), 0);
		tableRegistry.start();
		try {
			UDDIDetails tableUDDI = new UDDIDetails(new URL("http://localhost:" + tableRegistry.getPort() + "/uddipublic/inquire.asmx"), null);
			ServiceDetails service = new ServiceDetails(tableUDDI, SAVED_QUERY_TOOL);
			service.setParameterValue("QueryRequest", "<query/>");
			savedObject("t-saved", 2, null, service);
			new UpdateFavoriteCategory(tableUDDI).updateSavedObjectCategories();
			// The tool key is not VENN_QUERY_TOOL, so the category comes from the served table.
			assertEquals("ASSAYS", category("saved_object", "t-saved"));
		}
		finally {
			tableRegistry.stop();
		}
	}

	@Test
	void verifySavedObjectReadsTheObjectOrReportsTheFault() throws Exception {
		savedObject("t-table", 1, null, new EntityTable(EntityListCategory.ASSAYS, "ID"));
		savedObject("t-tool", 2, null, queryTool(SAVED_QUERY_TOOL, "ASSAY"));
		savedObject("t-broken", 1, null, new byte[]{1, 2, 3});
		savedObject("t-list", 3, null, new byte[]{1});
		UpdateFavoriteCategory tool = new UpdateFavoriteCategory(uddiDetails);

		// Each check loads the row through a SavedObject built on the RG_JDBC pool.
		SavedObjectResults results = tool.verifySavedObject(new SavedObject("t-table", new OraSQLManager(), null, "RG_JDBC"));
		assertTrue(results.success);
		assertEquals(EntityListCategory.ASSAYS, results.getCategory());
		results = tool.verifySavedObject(new SavedObject("t-tool", new OraSQLManager(), null, "RG_JDBC"));
		assertTrue(results.success);
		// A service is read successfully but carries no results.
		assertNull(results.results);

		results = tool.verifySavedObject(new SavedObject("t-broken", new OraSQLManager(), null, "RG_JDBC"));
		assertFalse(results.success);
		// Unreadable bytes fail, and the message starts with the java.io exception class.
		assertTrue(results.message.startsWith("java.io."), results.message);
		results = tool.verifySavedObject(new SavedObject("t-list", new OraSQLManager(), null, "RG_JDBC"));
		assertFalse(results.success);
		// Type 3 is refused with an IllegalArgumentException, whose toString() becomes the
		// message.
		assertEquals("java.lang.IllegalArgumentException: List in Saved Objects ???", results.message);

		// service results: the first TREENODE naming a category (of the second document of an array)
		Document tree = new Document(new Element("TREE").addContent(new Element("TREENODE"))
				.addContent(new Element("TREENODE").setAttribute("SERVICE_DATA_TYPE_CATEGORY", "SMR_MOLECULES")));
		// The null document and the TREENODE without the attribute are skipped, which yields
		// SMR_MOLECULES.
		assertEquals(EntityListCategory.SMR_MOLECULES, new SavedObjectResults(true, null, new Document[]{null, tree}).getCategory());
		// A tree with no TREENODE naming a category gives UNKNOWN.
		assertEquals(EntityListCategory.UNKNOWN, new SavedObjectResults(true, null, new Document(new Element("TREE"))).getCategory());
	}
}
