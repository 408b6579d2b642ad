/*
 * Fills in missing entity-list categories for favorites and saved objects stored in an Oracle
 * schema, as a batch tool run from main. A static initializer registers the connection pool that
 * every query here reaches through the RG_JDBC pool name. Each pass loads records with a named
 * query from an XML SQL resource, works out a category for each record, and commits the ones it
 * can resolve. Entity tables get their category from their deserialized table. Services either get
 * it from their query request XML or are run through executeService, and their result is
 * inspected. The remaining methods check that saved objects still deserialize, and write repaired
 * tables back as BLOBs.
 */
package pelbetor.ri.aig.favorites.admin;

import pelbetor.ri.aig.AIGException;
import pelbetor.ri.aig.cache.TreeNode;
import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.constants.JDBCNamesType;
import pelbetor.ri.aig.entitylist.EntityList;
import pelbetor.ri.aig.entitytable.ColumnFormat;
import pelbetor.ri.aig.entitytable.EntityTable;
import pelbetor.ri.aig.entitytable.proxy.EntityTableProxy;
import pelbetor.ri.aig.favorites.Favorite;
import pelbetor.ri.aig.sobj.ObjectType;
import pelbetor.ri.aig.sobj.SavedObject;
import pelbetor.ri.asf.sa.uddi.ServiceDetails;
import pelbetor.ri.asf.sa.uddi.ServiceParameter;
import pelbetor.ri.asf.sa.uddi.UDDIDetails;
import pelbetor.ri.json.JSONObject;
import pelbetor.ri.oracle.OraConnectionManager;
import pelbetor.ri.oracle.OraSQLManager;
import pelbetor.ri.rdb.RdbDataArray;
import pelbetor.ri.sql.GenericSQLProvider;
import pelbetor.ri.sql.SQLProvider;
import pelbetor.ri.util.ExtFile;
import pelbetor.ri.util.ExtObject;
import pelbetor.ri.xml.ExtXMLElement;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.WSDLException;
import javax.xml.rpc.ServiceException;
import javax.xml.transform.TransformerException;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class UpdateFavoriteCategory{
	/**
	 * Registry details used to build ServiceDetails lookups when a saved service must be matched
	 * against a known service key.
	 */
	UDDIDetails uddiDetails;
	// Registers the connection pool used by all operations of this tool
	static {
		try {
			// A failure to register the pool is printed and swallowed, so the class still loads.
			OraConnectionManager.addConnectionPool(JDBCNamesType.RG_JDBC +"", "jdbc:oracle:thin:db_user/db_password@dbhost.example:1521:DBSERVICE");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public UpdateFavoriteCategory(UDDIDetails uddiDetails){
		this.uddiDetails = uddiDetails;
	}
	/**
	 * Loads every favorite returned by the favorites_missing_category query, which takes no bind
	 * values. The category comes from the object each favorite points at. Entity tables and
	 * services use the saved object's stored category, lists use the list's entity category, and
	 * project views are always PROJECTS.
	 */
	private void updateFavoritesCategories(){
		SQLProvider sqlProvider = new GenericSQLProvider(getClass(), "pelbetor/ri/aig/favorites/admin/fav_admin_sql.xml");
		List<Favorite> favorites = new RdbDataArray<Favorite>(Favorite.class, sqlProvider.getSQLQuery("favorites_missing_category").getSql(), 
				new String[]{}, new OraSQLManager(), null, JDBCNamesType.RG_JDBC+"");
		System.out.println(favorites.size()+" Favorites");
		for(Favorite favorite: favorites){
			// Starts as UNKNOWN, so unhandled types and objects that fail to load reach the skip
			// branch below instead of being committed.
			EntityListCategory category = EntityListCategory.UNKNOWN;
			switch(favorite.getObjectType().getType()){
			case ENTITYTABLE:
			case SERVICE:{
				SavedObject sObj = (SavedObject)favorite.getFavoriteObject();
				// setData returning false means the saved object could not be loaded, so the
				// category stays UNKNOWN.
				if(sObj!=null && sObj.setData()){
					category = sObj.getCategory();
				}
				break;
			}
			case LIST:{
				// The list is identified by the first key of the favorite, so a favorite with an
				// empty key list makes get(0) throw and ends the whole run.
				EntityList list = new EntityList(favorite.getFavoriteKeyList().get(0), favorite.getSQLManager(), 
						null, favorite.getConnectionPool());
				if(list.setData()){
					category = list.getEntityCategory();
				}
				break;
			}
			case PROJECTVIEW:
				category = EntityListCategory.PROJECTS;
				break;
			default:
				break;
			}
			System.out.printf("Updating: %50s  %20s to %20s\n", favorite.getName(), favorite.getObjectType().getType().toString(), category.toString());
			// Only a resolved category is written: the favorite is fully loaded with setAllData,
			// then given the new category, then committed with performCommitAll.
			if(category != null && !category.equals(EntityListCategory.UNKNOWN)){
				favorite.setAllData();
				favorite.setCategory(category);
				favorite.performCommitAll();
			}
			else{
				System.out.printf("Unknown Category: %50s  %20s\n", favorite.getName(), favorite.getObjectType().getType().toString(), category.toString());				
			}
		}
	}
	/**
	 * Runs the savedobjects_missing_category query once per ObjectType.Type value, filtered by
	 * that type's string form. It collects the saved objects, then derives each category. If the
	 * query fails, the error is printed and the objects gathered so far are still processed.
	 */
	public void updateSavedObjectCategories() throws Exception{
		for(ObjectType.Type type: ObjectType.Type.values()){
			List<SavedObject> sObjs = new ArrayList<SavedObject>();
			ResultSet rset = null;
			try {
				SQLProvider sqlProvider = new GenericSQLProvider(getClass(), "pelbetor/ri/aig/favorites/admin/fav_admin_sql.xml");
				rset = new OraSQLManager().executeQuery(
						sqlProvider.getSQLQuery("savedobjects_missing_category"),new String[]{"object_type_name="+type}, 
						 JDBCNamesType.RG_JDBC+"");
				while(rset.next()){
					sObjs.add(new SavedObject(rset.getString(1), new OraSQLManager(), null, JDBCNamesType.RG_JDBC+""));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				// Closing in finally releases the result set even when reading rows throws.
				OraSQLManager.closeResources(rset);
			}
			for (SavedObject sObj: sObjs){
				// Keeps the exception from category derivation so the report below can tell a
				// failed lookup from a category that simply did not resolve.
				Exception problem = null;
				EntityListCategory category = null;
				EntityTable eTable;
				ServiceDetails serviceDetails;
				ServiceParameter queryRequestParameter;
				String entityTypeCode;
				switch(sObj.getObject_type().getType()){
					case ENTITYTABLE:
						try{
							eTable = (EntityTable)sObj.getSavedObject();
							category = eTable.getEntityCategory();
						}
						catch (Exception e){
							problem = e;
						}
						break;
					case SERVICE:
						try{
							serviceDetails = (ServiceDetails)sObj.getSavedObject();
							// Looks up one fixed registry service by its key; saved services with
							// the same key are handled by reading their query XML instead of
							// running them.
							ServiceDetails vqtServiceDetails = new ServiceDetails(uddiDetails, "f42e0c2b-3836-4bb2-95db-f51c7b87f098");
							
							// Query tool services carry the entity type in their query request XML
							if (vqtServiceDetails != null && vqtServiceDetails.getKey().equals(serviceDetails.getKey())){
								queryRequestParameter = serviceDetails.getParameter("QueryRequest");
								if(queryRequestParameter!=null && queryRequestParameter.getValue()!=null){	
									Document queryRequestDoc = ExtXMLElement.toDocument(queryRequestParameter.getValue().toString());
									// Matches the root element by local name and namespace URI,
									// whatever prefix it uses, and reads its entityType attribute.
									entityTypeCode = ExtXMLElement.getXPathValue(queryRequestDoc, "/*[local-name()='query' and namespace-uri()='http://Pelbetor.Research.AIG.VennQuerySchemas']/@entityType");
									if(entityTypeCode != null){
								 		// Maps the entity type code to a category, for example
								 		// "PERSON" gives PEOPLE; a code not listed here leaves the
								 		// category null, and the object is reported as failed.
								 		if(entityTypeCode.equals("SM_LOT")) category = EntityListCategory.SUBSTANCES;
								 		if(entityTypeCode.equals("PERSON")) category = EntityListCategory.PEOPLE;
								 		if(entityTypeCode.equals("ASSAY")) category = EntityListCategory.ASSAYS;
								 		if(entityTypeCode.equals("PROJECT")) category = EntityListCategory.PROJECTS;
								 		if(entityTypeCode.equals("COMPOUND")) category = EntityListCategory.COMPOUNDS;
								 		if(entityTypeCode.equals("CCRUN")) category = EntityListCategory.CELL_CULTURE_RUNS;
								 		if(entityTypeCode.equals("SMR_MOLECULE")) category = EntityListCategory.SMR_MOLECULES;
									}
								}
								// Leaves the switch, so matching query services are never executed
								// and their category comes only from the XML.
								break;
							}
							// executeService returns null when the service is not ready or has
							// none of the expected bindings; the category then stays null.
							Object results = executeService(serviceDetails); 
							if (results==null ){
								break;
							}
							if (results instanceof EntityTable){
								category = ((EntityTable)results).getEntityCategory();
							}
							else if (results instanceof EntityTableProxy){
								category = ((EntityTableProxy)results).getEntityTableType();
							}
							else if (results instanceof Document){
								Document doc = (Document)results;
								// Takes the category from the first TREENODE element anywhere in
								// the document that carries a SERVICE_DATA_TYPE_CATEGORY
								// attribute.
								List<Element> treeNodeEls = ExtXMLElement.getXPathElements(doc, "//TREENODE[@SERVICE_DATA_TYPE_CATEGORY]");
								if (treeNodeEls.size()>0){
									TreeNode treeNode = new TreeNode(treeNodeEls.get(0));
									category = treeNode.getEntityListCategory();
								}
							}
							else if (results instanceof Document[]){
								Document[] doc = (Document[])results;
								// For array results the tree nodes are read from the second
								// document, so the array needs at least two elements.
								List<Element> treeNodeEls = ExtXMLElement.getXPathElements(doc[1], "//TREENODE[@SERVICE_DATA_TYPE_CATEGORY]");
								if (treeNodeEls.size()>0){
									TreeNode treeNode = new TreeNode(treeNodeEls.get(0));
									category = treeNode.getEntityListCategory();
								}
							}
						}
						catch(Exception e){
							problem = e;
							e.printStackTrace();
						}
						break;
					default: System.err.println("Unknown type: "+sObj.getObject_type().getType());
				}
				System.out.printf("Updating: %-15s %-45s %-10s...", sObj.getObject_type().getType().toString(), sObj.getName(),"("+sObj.getIdentifier()+")");
				// A resolved category is committed and reported as succeeded. A recorded exception
				// prints its message only when that message contains "non-enum descriptor".
				// String.valueOf turns a null message into the text "null", so indexOf cannot
				// throw.
				if (category != null){
					sObj.setCategory(category);
					sObj.performCommit();
					System.out.println("Succeeded.");
				}
				else if (problem != null){
					if(String.valueOf(problem.getMessage()).indexOf("non-enum descriptor") > -1)
						System.out.printf("Failed. %-50s\n", problem.getMessage());
				}
				else System.out.println("Failed.");
				
			}
		}
	}
	
	/**
	 * Handles only rows the savedobjects_missing_category query returns for object_type_id=1. Each
	 * saved object is deserialized as an EntityTable, and the table's category is committed.
	 */
	public void updateSavedTableObjectCategories(){
			List<SavedObject> sObjs = new ArrayList<SavedObject>();
			ResultSet rset = null;
			try {
				SQLProvider sqlProvider = new GenericSQLProvider(getClass(), "pelbetor/ri/aig/favorites/admin/fav_admin_sql.xml");
				rset = new OraSQLManager().executeQuery(
						sqlProvider.getSQLQuery("savedobjects_missing_category"),new String[]{"object_type_id=1"}, 
						 JDBCNamesType.RG_JDBC+"");
				while(rset.next()){
					sObjs.add(new SavedObject(rset.getString(1), new OraSQLManager(), null, JDBCNamesType.RG_JDBC+""));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				OraSQLManager.closeResources(rset);
			}
			// Each object has its own try block, so one failing object is printed and the loop
			// moves on to the next.
			for (SavedObject sObj: sObjs){
				EntityListCategory category = null;
				EntityTable eTable;
				System.out.print(sObj.getName()+" "+sObj.getCreated());
				try{
					eTable = (EntityTable)sObj.getSavedObject();
					category = eTable.getEntityCategory();
					System.out.print(" "+category);
					sObj.setCategory(category);
					sObj.performCommit();
				}
				catch (Exception e){
					System.out.print(" Failed: "+e);
				}
				System.out.println();
				
			}
	}
	
	/**
	 * Uses the verification map to act on each saved object. An object whose verification failed
	 * is deleted. An object with a known derived category has its category set if it is still
	 * UNKNOWN. Then each of its favorites whose category is UNKNOWN, or differs from the saved
	 * object's category, is set to the derived category.
	 */
	public void updateSavedObjectCategories2(){
		Map<String,SavedObjectResults> savedObjectResults = getSavedObjectMissingCategoryResults();
		for(String savedObjectID: savedObjectResults.keySet()){
			SavedObject savedObject = new SavedObject(savedObjectID,  new OraSQLManager(), null, JDBCNamesType.RG_JDBC+"");
			SavedObjectResults result = savedObjectResults.get(savedObjectID);
			if(!result.success){
				System.out.println(savedObject.getName()+" ("+savedObject.getCreated_by()+", "+savedObject.getCreated()+") failed. Message: "+result.message);
				System.out.println("Removing");
				// Deletion happens for any verification failure, including the list, project view
				// and unknown types that verifySavedObject rejects on purpose.
				savedObject.performDelete();
				continue;
			}
			// A null category skips the object with no output; an UNKNOWN category is only
			// reported.
			EntityListCategory category = result.getCategory();
			if(category != null){
				System.out.println(savedObject.getName()+" ("+savedObject.getCreated_by()+", "+savedObject.getCreated()+") : "+category);
				if(!category.equals(EntityListCategory.UNKNOWN)){
					if(savedObject.getCategory().equals(EntityListCategory.UNKNOWN)){
						System.out.println("Updating Saved Object- "+savedObject.getName());
						savedObject.setAllData();
						savedObject.setCategory(category);
						savedObject.performCommit();
					}
					for(Favorite favorite: savedObject.getFavorites()){
						// For example, a favorite still marked ASSAYS under a saved object now
						// marked PROJECTS is rewritten with setAllData, setCategory and
						// performCommitAll.
						if(favorite.getCategory().equals(EntityListCategory.UNKNOWN) || !favorite.getCategory().equals(savedObject.getCategory())){
							System.out.println("Updating Favorite- "+savedObject.getName());
							favorite.setAllData();
							favorite.setCategory(category);
							favorite.performCommitAll();
						}
					}
				}
				else{
					System.out.println("Unknown category for "+savedObject.getName()+" ("+savedObject.getCreated_by()+", "+savedObject.getCreated()+") : "+category);
				}
			}
		}
	}
	
	/**
	 * Maps each identifier returned by savedobjects_missing_category, which takes no bind values,
	 * to its verification result. A HashMap keeps no order, so callers see the objects in no
	 * defined order.
	 */
	public Map<String,SavedObjectResults> getSavedObjectMissingCategoryResults(){
		SQLProvider sqlProvider = new GenericSQLProvider(getClass(), "pelbetor/ri/aig/favorites/admin/fav_admin_sql.xml");
		Map<String,SavedObjectResults> verificationMap = new HashMap<String,SavedObjectResults>();
		List<SavedObject> savedObjects = new RdbDataArray<SavedObject>(SavedObject.class, sqlProvider.getSQLQuery("savedobjects_missing_category").getSql(), 
				new String[]{}, new OraSQLManager(), null, JDBCNamesType.RG_JDBC+"");
		for(SavedObject savedObject: savedObjects){
			verificationMap.put(savedObject.getIdentifier(), verifySavedObject(savedObject));
		}
		return verificationMap;
	}
	
	/**
	 * Starts from a successful result with no results. If setData returns false, that default
	 * comes back unchanged. Any exception, including the deliberate ones for list, project view
	 * and UNKNOWN types, sets success to false with the exception's toString as the message.
	 */
	public SavedObjectResults verifySavedObject(SavedObject savedObject){
		SavedObjectResults savedObjectResults = new SavedObjectResults(true, null, null);
		if(savedObject.setData()){
			try{
				ServiceDetails serviceDetails;
				ServiceParameter targetParameter;
				ServiceParameter queryRequestParameter;
				switch(savedObject.getObject_type().getType()){
				case ENTITYTABLE:
					savedObjectResults.results = savedObject.getSavedObject();
					break;
				case SERVICE:
					serviceDetails = (ServiceDetails)savedObject.getSavedObject();
					ServiceDetails vqtServiceDetails = new ServiceDetails(uddiDetails, "7aa0d0d3-385f-48b4-b3e5-d7df0c6eaf04");
					// Saved services matching this fixed registry key are not executed, so their
					// results stay null.
					if (vqtServiceDetails != null && vqtServiceDetails.getKey().equals(serviceDetails.getKey())){
						queryRequestParameter = serviceDetails.getParameter("QueryRequest");
						if(queryRequestParameter != null && queryRequestParameter.getValue()!=null){
							targetParameter = serviceDetails.getParameter("target");
							String vqtTarget="RG";
							if(targetParameter != null && targetParameter.getValue()!=null){
								vqtTarget = targetParameter.getValue().toString();
							}
						}
						break;
					}
					Object results = executeService(serviceDetails); 
					// A service that yields nothing counts as a failure, through the catch below.
					if (results==null )
						throw new IllegalArgumentException("Service "+savedObject.getName()+" returned null");
					savedObjectResults.results = results;
					break;
				case LIST:
					throw new IllegalArgumentException("List in Saved Objects ???");
				case PROJECTVIEW:
					throw new IllegalArgumentException("Project View in Saved Objects ???");
				case UNKNOWN: 
					throw new IllegalArgumentException("UNKNOWN in Saved Objects ???- "+savedObject.getIdentifier());
				default: break;
				}
			}
			catch(Exception e){
				savedObjectResults.success = false;
				savedObjectResults.message = e.toString();
			}
		}
		return savedObjectResults;
	}
	
	/**
	 * Tries to deserialize every saved entity table, printing progress per identifier. It writes
	 * each failure as "identifier<TAB>message" to a file under the output directory, then prints
	 * the failure count against the total.
	 */
	public void verifySavedObjects() throws IOException{
		File outDir = new File("/Development/processEntityTables");
		PrintWriter problemSObIDWriter = new PrintWriter(new File(outDir, "problem_sobj_after.ids"));
		int problemCount = 0;

		// This RdbDataArray is built without a query string and is used only for its identifier
		// array.
		String[] savedObjectIDs = new RdbDataArray<SavedObject>(SavedObject.class, 
				new OraSQLManager(), null, JDBCNamesType.RG_JDBC+"").getIdentifierArray();
		for(String savedObjectID : savedObjectIDs){
			System.out.print("Checking "+savedObjectID);
			// Flushing shows the identifier before the possibly slow deserialization that follows.
			System.out.flush();

			SavedObject savedObject = new SavedObject(savedObjectID, new OraSQLManager(), null, JDBCNamesType.RG_JDBC+"");
			if (savedObject.setData()){
				if(savedObject.getObject_type().getType().equals(ObjectType.Type.ENTITYTABLE)){
					try{
						EntityTable et = (EntityTable)savedObject.getSavedObject();
						System.out.print(" OK");
					}
					catch(Exception e){
						System.out.print(" Failed: "+e);
						problemSObIDWriter.println(savedObjectID+"\t"+e.getMessage());
						problemCount++;
					}
					System.out.flush();
				}
			}
			System.out.println();
		}
		problemSObIDWriter.close();
		System.out.println(problemCount + " problems out of "+ savedObjectIDs.length+" total.");
	}
	
	
	/**
	 * Runs a saved service and returns its result in one of three forms: a deserialized
	 * EntityTableProxy, a transformed tree-node result, or a JDOM document. It returns null for a
	 * null or not-ready service, and when no expected binding is present. Either raw entity table
	 * tModel name selects the same result binding.
	 */
	private Object executeService(ServiceDetails serviceDetails) throws 
			AIGException, ServiceException, 
			IOException, 
			ClassNotFoundException, 
			TransformerException, JDOMException, RemoteException, WSDLException{
		if(serviceDetails == null)
			return null;
		if(serviceDetails.isServiceReady()){
			String  resultBinding = null, 
			treeNodesBinding = null;
			if(serviceDetails.getBindingByTModelName("Query RG Raw Entity Table Definition").size()>0)
				resultBinding = "Query RG Raw Entity Table Definition";
			if(serviceDetails.getBindingByTModelName("RG Raw Entity Table Definition").size()>0)
				resultBinding = "Query RG Raw Entity Table Definition";
			// The QueryTreeNodes binding is preferred over the TreeNodesXML binding when a service
			// has both.
			if(serviceDetails.getResultTypeBinding("QueryTreeNodes Definition") != null)
				treeNodesBinding = "QueryTreeNodes Definition";
			else if(serviceDetails.getResultTypeBinding("TreeNodesXML Definition") != null)
				treeNodesBinding = "TreeNodesXML Definition";
			
			if(resultBinding != null){
				if(resultBinding.equals("Query RG Raw Entity Table Definition")){
					byte[] resultBytes = null;
					String resultString = null;
					Object resultObj = serviceDetails.executeService(); 
					if(resultObj == null) return null;
					if(resultObj instanceof byte[]) resultBytes = (byte[])resultObj;
					else if(resultObj instanceof String) resultString = (String)resultObj; 
					// Binary results are a serialized EntityTableProxy
					if(resultBytes != null){	
						ByteArrayInputStream is = new ByteArrayInputStream(resultBytes);
						ObjectInputStream oip = new ObjectInputStream(is);
						Object object = oip.readObject();
						oip.close();
						is.close();
						return (EntityTableProxy)object;
					}
					
					// A string result is parsed and passed through the tree-nodes transform;
					// without a tree-nodes binding it falls through to return null.
					if(treeNodesBinding != null){
						resultString = resultString!=null ? resultString : new String(resultBytes);
						Document resultDoc = ExtXMLElement.buildDocument(resultString);
						return serviceDetails.performResultTransform(treeNodesBinding, resultDoc);
					}
				}
			}
			else if (treeNodesBinding != null){
				// With no raw table binding, the service is run straight to a document through the
				// tree-nodes binding.
				return serviceDetails.executeService2JDocumentWithNative(treeNodesBinding);
			}
		}
		return null;
	}
	
	/**
	 * Rewrites each serialized table in the working directory: reads a .v2.bin file, applies the
	 * column formats from the matching .colformat file, and stores the reserialized table. The
	 * PROB_SAVED_OBJECT update writes the table to FIXED_OBJ and its entity category to OBJ_TYPE.
	 * One prepared statement with named binds is reused for every file.
	 */
	public static void updateSavedObjects() throws IOException, Exception{
		Connection conn = null;
		try{
			conn = new OraSQLManager().getConnection(JDBCNamesType.RG_JDBC+"");
			String updateSQL = "UPDATE PROB_SAVED_OBJECT set FIXED_OBJ= :sobj, OBJ_TYPE=:type where SOBJ_ID= :sobj_id";
			OraclePreparedStatement stmt = (OraclePreparedStatement)conn.prepareStatement(updateSQL);
			
			File inDir = new File("/Development/processEntityTables" );
			File[] sObjFiles = inDir.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".v2.bin");
				}
			});
			for(File sObjFile : sObjFiles){
				// The identifier is the file name before its first dot, so "12345.v2.bin" gives
				// "12345".
				String savedObjectID = sObjFile.getName().split("\\.")[0];
				String colFile = sObjFile.toString().replace(".v2.bin",".colformat");
				byte[] objBytes = ExtFile.readFile(sObjFile); 
				EntityTable table = (EntityTable)ExtObject.deserializeObject(objBytes);
				// Each line of the column format file holds the JSON format of the column at that index
				BufferedReader reader = new BufferedReader(new FileReader(colFile));
				String line;
				int columnIndex = -1;
				while((line=reader.readLine()) !=null){
					columnIndex++;
					JSONObject jFormat = null;
					try{
						jFormat = new JSONObject(line);
					}
					catch(Exception e){
					}
					if(jFormat != null){
						System.out.println(jFormat);
						ColumnFormat format = new ColumnFormat(jFormat);
						table.getColumn(columnIndex).setColumnFormat(format);
					}
				}
				reader.close();
				byte[] tableBytes = ExtObject.serializeObject(table); 
				// The serialized table is copied into a session-duration temporary BLOB, which is
				// closed before it is bound to the update.
				BLOB tableBlob = BLOB.createTemporary(conn, false, oracle.sql.BLOB.DURATION_SESSION);
				tableBlob.open(oracle.sql.BLOB.MODE_READWRITE);
				OutputStream blobStream = tableBlob.setBinaryStream(0);
				blobStream.write(tableBytes);
				blobStream.flush();
				blobStream.close();
				tableBlob.close();
				stmt.setStringAtName("sobj_id", savedObjectID);
				stmt.setStringAtName("type", table.getEntityCategory().toString());
				stmt.setBLOBAtName("sobj", tableBlob);
				stmt.executeUpdate();
			}
		}
		finally{
			conn.close();
		}
	}
	public static void main(String[] args
			) throws Exception {
		// Selecting the Xerces and Xalan JAXP implementations before any XML work makes every
		// parser and transformer created afterwards come from those libraries.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty("javax.xml.parsers.SAXParserFactory", "org.apache.xerces.jaxp.SAXParserFactoryImpl");
		System.setProperty("javax.xml.transform.TransformerFactory", "org.apache.xalan.processor.TransformerFactoryImpl");
		// Runs the favorites pass against the production registry details.
		new UpdateFavoriteCategory(UDDIDetails.PROD_UDDIDETAILS).updateFavoritesCategories();
	}

	
}
