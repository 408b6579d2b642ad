package pelbetor.ri.aig.cache;

import org.jdom.Element;

import pelbetor.ri.aig.category.schema2.EntityListCategory;

/**
 * A node of a service's result tree (a TREENODE element).
 */
public class TreeNode {
	private final EntityListCategory entityListCategory;

	/**
	 * @param treeNodeEl the TREENODE element; its SERVICE_DATA_TYPE_CATEGORY attribute names the category
	 */
	public TreeNode(Element treeNodeEl) {
		// A missing attribute yields null, which fromName maps to UNKNOWN, so the category is
		// never null.
		entityListCategory = EntityListCategory.fromName(treeNodeEl.getAttributeValue("SERVICE_DATA_TYPE_CATEGORY"));
	}

	/**
	 * @return the category of the node's data
	 */
	public EntityListCategory getEntityListCategory() {
		return entityListCategory;
	}
}
