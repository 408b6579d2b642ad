package pelbetor.ri.aig.category.schema2;

/**
 * Categories of entity lists, entity tables, saved objects and favorites.
 */
public enum EntityListCategory {
	UNKNOWN, PROJECTS, SUBSTANCES, PEOPLE, ASSAYS, COMPOUNDS, CELL_CULTURE_RUNS, SMR_MOLECULES;

	/**
	 * @param name a category name (may be null)
	 * @return the category of that name, UNKNOWN if there is none
	 */
	public static EntityListCategory fromName(String name) {
		for (EntityListCategory category : values()) {
			// name().equals(name) keeps a null argument from throwing. The match is exact and
			// case-sensitive.
			if (category.name().equals(name)) return category;
		}
		// Null, empty and unrecognized names all end here.
		return UNKNOWN;
	}
}
