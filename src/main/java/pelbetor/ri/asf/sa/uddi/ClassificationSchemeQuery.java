package pelbetor.ri.asf.sa.uddi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class to model a classification scheme query.
 *
 * A classification scheme is the organization hierarchy used for extracting
 * classified businesses and services.
 *
 * @see UDDIQuery
 * @see BusinessDetails
 * @see BusinessInfo
 * @see BusinessList
 *
 * @see ServiceDetails
 * @see ServiceInfo
 * @see ServiceList
 *
 */
public class ClassificationSchemeQuery implements Serializable {

  static final long serialVersionUID = 6903687599031487881L;

  /** Find Qualifiers     */

  /**
   * Use case sensitive string comparison that uses the default comparison for the
   * database engine. If this qualifier is not specified, comparison is caseinsensitive.
   */
  @SuppressWarnings ("JavaDoc")
  public static final String CASE_SENSITIVE_MATCH = "caseSensitiveMatch";

  /**
   * Sort results by business name in ascending order.
   * This qualifier excludes the other two sort qualifiers.
   */
  public static final String SORT_BY_NAME_ASC = "sortByNameAsc";

  /**
   * Sort results by business name in descending order. This qualifier excludes
   * the other two sort qualifiers. If neither sort qualifier is specified, the
   * sort order is ascending.
   */
  public static final String SORT_BY_NAME_DESC = "sortByNameDesc";

  /**
   * Sort results by date and time in ascending order. This qualifier excludes the
   * other two sort qualifiers.
   */
  public static final String SORT_BY_DATE_ASC = "sortByDateAsc";

  /**
   * Sort results by date and time in descending order. This qualifier excludes the
   * other two sort qualifiers.
   * If neither sort qualifier is specified, the sort order is ascending.
   */
  public static final String SORT_BY_DATE_DESC = "sortByDateDesc";

  /**
   * For each category key-keyValue pair in the find criteria, ignore all businesses
   * that lack at least one descendent category key-keyValue pair. The default is
   * ANDlikeKeys. The other option is OR_ALL_KEYS.
   */
  public static final String OR_LIKE_KEYS = "orLikeKeys";

  /**
   * Return those businesses with at least one key-keyValue pair among the combined
   * descendent categories in all the category keyValue keyValue set. The OR_ALL_KEYS
   * directive is derived by including this find qualifier. The default is OR_LIKE_KEYS.
   */
  public static final String OR_ALL_KEYS = "orAllKeys";

  /**
   * Combine all identityCategory and locatorCategory classifications It has no effect
   * on the interpretation of the other descendant categories. By default, the find
   * logic treats identityCategory separately from locatorCategory classification.
   * This qualifier excludes the AND_ALL_KEYS and OR_ALL_KEYS find qualifiers.
   */
  public static final String COMBINE_CLASSIFICATIONS = "combineClassifications";

  /**
   * Return services as part of the results. When this parameter is set to "true"
   * services are returned within the businessInfos that correspond to businesses
   * that satisfy the find conditions. A nextRecord attribute on the servicesList
   * element represents how far into the full intersection of the set of serviceInfo
   * elements the requester went when truncation of the response occurs.
   */
  public static final String SERVICE_SUBSET = "serviceSubset";

  /**
   * For each category key-keyValue pair in the find criteria, ignore all businesses
   * that contain no such associated category key-keyValue pair. The AND_ALL_KEYS
   * directive is derived by including this find qualifier.
   * The default is ANDlikeKeys. The other option is OR_ALL_KEYS
   */
  public static final String AND_ALL_KEYS = "andAllKeys";

  /** Set of classification schemes     */
  private Map<String,Set<String>> classificationSchemeValues;
  /**
   * Kept in insertion order, and duplicates are allowed because addFindQualifier does not check
   * for them.
   */
  private List<String> findQualifiers;
  private String resultType;
  /**
   * Names are kept in the order they were added, and duplicates are allowed.
   */
  private List<String> inputTypeAcceptsArray;

  /**
   * Constructs a new ClassificationSchemeQuery
   */
  @SuppressWarnings ("WeakerAccess")
  public ClassificationSchemeQuery() {
    // Starts with no find qualifiers.
    this(new String[0]);
  }

  /**
   * Constructs a new ClassificationSchemeQuery
   *
   * @param findQualifier The find qualifier
   */
  @SuppressWarnings ({"unused", "WeakerAccess"})
  public ClassificationSchemeQuery( final String findQualifier ) {
    // A null qualifier is stored as a null entry, because the wrapping array itself is not null.
    this(new String[] {findQualifier});
  }

  /**
   * Constructs a new ClassificationSchemeQuery
   *
   * @param findQualifiers the list of find qualifiers associated with this query
   */
  @SuppressWarnings ({"unused", "WeakerAccess"})
  public ClassificationSchemeQuery( final String[] findQualifiers ) {
    classificationSchemeValues = new HashMap<>();
    this.inputTypeAcceptsArray = new ArrayList<>();
    this.findQualifiers = new ArrayList<>();
    // A null array leaves the qualifier list empty.
    if (findQualifiers != null) {
      this.findQualifiers.addAll(Arrays.asList(findQualifiers));
    }
  }

  /**
   * Add a key value to the given classification scheme
   *
   * @param classificationSchemeName The classification scheme
   * @param keyValue The key value to add
   */
  @SuppressWarnings ({"unused", "WeakerAccess"})
  public void addKeyValue( final String classificationSchemeName, final String keyValue ) {
    // Each scheme name gets its own set on first use. A key value repeated for one scheme is
    // stored once, and different schemes keep separate sets.
    if (!classificationSchemeValues.containsKey(classificationSchemeName)) {
      classificationSchemeValues.put(classificationSchemeName, new HashSet<String>());
    }
    final Set<String> classificationSchemeKeyValueSet = classificationSchemeValues.get(classificationSchemeName);
    if (!classificationSchemeKeyValueSet.contains(keyValue)) {
      classificationSchemeKeyValueSet.add(keyValue);
    }
  }

  /**
   * Add a key value to the given predefined classification scheme
   *
   * @param classificationSchemeName The classification scheme
   * @param keyValue The key value to add
   */
  @SuppressWarnings ("unused")
  public void addKeyValue( final ClassificationSchemeNames classificationSchemeName, final String keyValue ) {
    // The enum is turned into its display name, so values added through the enum and through the
    // same name string share one set.
    addKeyValue(ClassificationSchemeNames.getName(classificationSchemeName), keyValue);
  }

  /**
   * Add key values to the given classification scheme
   *
   * @param classificationSchemeName The classification scheme
   * @param keyValues The array of key values to add
   */
  @SuppressWarnings ({"unused", "WeakerAccess"})
  public void addKeyValues( final String classificationSchemeName, final String[] keyValues ) {
    // A null array throws NullPointerException.
    for (String keyValue : keyValues) {
      addKeyValue(classificationSchemeName, keyValue);
    }
  }

  /**
   * Add key values to the given classification scheme
   *
   * @param classificationSchemeName The classification scheme
   * @param keyValues The list of key values to add
   */
  @SuppressWarnings ("unused")
  public void addKeyValues( final String classificationSchemeName, final List<String> keyValues ) {
    for (String keyValue : keyValues) {
      addKeyValue(classificationSchemeName, keyValue);
    }
  }

  /**
   * Add key values to the given predefined classification scheme
   *
   * @param classificationSchemeName The classification scheme
   * @param keyValues The array of key values to add
   */
  @SuppressWarnings ({"unused", "WeakerAccess"})
  public void addKeyValues( final ClassificationSchemeNames classificationSchemeName, final String[] keyValues ) {
    for (String keyValue : keyValues) {
      addKeyValue(ClassificationSchemeNames.getName(classificationSchemeName), keyValue);
    }
  }

  /**
   * Add a find qualifier
   *
   * @param findQualifier The find qualifier
   */
  @SuppressWarnings ({"unused", "WeakerAccess"})
  public void addFindQualifier( final String findQualifier ) {
    findQualifiers.add(findQualifier);
  }

  /**
   * Get the find qualifies
   *
   * @return The find qualifies
   */
  @SuppressWarnings ("WeakerAccess")
  public List<String> getFindQualifies() {
    // Returns the internal list, so additions made through it change this query's qualifiers.
    return findQualifiers;
  }

  /**
   * Get set of ClassificationSchemeNames names set in this query
   *
   * @return set of classification scheme names
   */
  public Set<String> getClassificationSchemeNames() {
    // A live view of the map's keys, so removing a name from it also removes that scheme's values.
    return classificationSchemeValues.keySet();
  }

  /**
   * Get set of ClassificationSchemeNames set in this query
   *
   * @param classificationSchemeName the name of the classification scheme to context to used
   * @return set of classification scheme values
   */
  @SuppressWarnings ("WeakerAccess")
  public Set<String> getClassificationSchemeValues( final String classificationSchemeName ) {
    // null for a scheme that has no values added.
    return classificationSchemeValues.get(classificationSchemeName);
  }

  /**
   * Get all the InputTypeAcceptsArray setting in this query.
   *
   * @return list of InputTypeAccepts names to include in this query
   */
  public List<String> getInputTypeAcceptsArray()  {
    return inputTypeAcceptsArray;
  }

  /**
   * Add InputTypeAccepts name to this query.
   *
   * @param inputTypeAcceptsArray the input type accepts to add to this query.
   *
   */
  @SuppressWarnings ("WeakerAccess")
  public void addInputTypeAcceptsArray( final String inputTypeAcceptsArray )  {
    this.inputTypeAcceptsArray.add(inputTypeAcceptsArray);
  }

  /**
   * Get the result type
   *
   * @return the result type
   */
  public String getResultType() {
    return resultType;
  }

  /**
   * Set the result type for this query
   */
  public void setResultType( final String resultType ) {
    this.resultType = resultType;
  }

  @Override
  public String toString() {
    // Writes one "scheme= value" line per value and then one "Qualifier= q" line per qualifier.
    // Scheme and value order follow hash ordering. For example, scheme "uddi-org:types" with value
    // "wsdlSpec" gives "uddi-org:types= wsdlSpec". The result type and the input type accepts
    // names are not included.
    final StringBuffer sb = new StringBuffer();
    for (String classificationSchemeName : classificationSchemeValues.keySet()) {
      final Set<String> values = classificationSchemeValues.get(classificationSchemeName);
      for (String value : values) {
        sb.append(classificationSchemeName + "= " + value + "\n");
      }
    }
    for (String qualifier : findQualifiers) {
      sb.append("Qualifier= " + qualifier + "\n");
    }
    return sb.toString();
  }
}
