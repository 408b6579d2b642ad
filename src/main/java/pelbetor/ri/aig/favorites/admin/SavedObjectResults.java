package pelbetor.ri.aig.favorites.admin;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

import pelbetor.ri.aig.cache.TreeNode;
import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.entitytable.EntityTable;
import pelbetor.ri.aig.entitytable.proxy.EntityTableProxy;

/**
 * The outcome of verifying a saved object: success, a message, and the object or service results read.
 */
public class SavedObjectResults {
	public boolean success;
	public String message;
	public Object results;

	/**
	 * @param success true if the saved object could be read
	 * @param message the failure message
	 * @param results the saved entity table or the service results
	 */
	public SavedObjectResults(boolean success, String message, Object results) {
		this.success = success;
		this.message = message;
		this.results = results;
	}

	/**
	 * @return the category of the results (entity table, entity table proxy, or first TREENODE with a
	 * SERVICE_DATA_TYPE_CATEGORY in a result document, the second document of an array); UNKNOWN if none
	 */
	public EntityListCategory getCategory() {
		// A Document array holds a service's documents, and the result document is at index 1.
		// Such an array needs at least two entries.
		Object result = results instanceof Document[] ? ((Document[])results)[1] : results;
		if (result instanceof EntityTable) return ((EntityTable)result).getEntityCategory();
		if (result instanceof EntityTableProxy) return ((EntityTableProxy)result).getEntityTableType();
		if (result instanceof Document) {
			try {
				// Takes the first TREENODE in document order that carries the attribute; nodes
				// without it are skipped.
				Element treeNodeEl = (Element)XPath.selectSingleNode(result, "//TREENODE[@SERVICE_DATA_TYPE_CATEGORY]");
				if (treeNodeEl != null) return new TreeNode(treeNodeEl).getEntityListCategory();
			} catch (JDOMException e) {
				e.printStackTrace();
			}
		}
		// Other result types, null, and documents without such a node all give UNKNOWN.
		return EntityListCategory.UNKNOWN;
	}
}
