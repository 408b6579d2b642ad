package pelbetor.ri.aig.sobj;

/**
 * The type of a saved object or favorite.
 */
public class ObjectType {
	/** The object types. */
	public enum Type { ENTITYTABLE, SERVICE, LIST, PROJECTVIEW, UNKNOWN }

	private final Type type;

	/**
	 * @param typeName the type name (object_type_name); an unknown name gives UNKNOWN
	 */
	public ObjectType(String typeName) {
		Type found = Type.UNKNOWN;
		for (Type t : Type.values()) {
			// Exact, case-sensitive match. A null or unknown name matches nothing and leaves
			// UNKNOWN.
			if (t.name().equals(typeName)) found = t;
		}
		type = found;
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}
}
