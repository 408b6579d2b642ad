package pelbetor.ri.asf.sa.uddi;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.soap.SOAPException;

import org.jdom.JDOMException;

/**
 * Suppresses the IDE warning for unused assignments in this class.
 */
@SuppressWarnings ("UnusedAssignment")
public class Categorization implements Serializable {

  static final long serialVersionUID = 8662985942960495273L;

  private String key;
  private Set<String> keyValues;
  private Map<String,String> keyNames;
  private ClassificationSchemeDetails classificationSchemeDetails;

  /**
   * Constructs a new Categorization.
   *
   * @param key The key
   */
  public Categorization( final String key ) {
    this.key = key;
    // A TreeSet, so getKeyValues returns the values in natural string order, and a null keyValue
    // throws NullPointerException on lookup or add.
    keyValues = new TreeSet<>();
    keyNames = new HashMap<>();
  }

  /**
   * Add a keyValue.
   *
   * @param keyName The name of the keyValue
   * @param keyValue The keyValue
   * @return true if the keyValue was added
   */
  public boolean addCategory( final String keyName, final String keyValue ) {
    // A keyValue already present keeps the name it was first added with, and false is returned.
    if( !keyValues.contains(keyValue) ) {
      keyValues.add(keyValue);
      keyNames.put(keyValue,keyName);
      return true;
    }
    else
      return false;
  }

  /**
   * Does this Categorization contain a keyValue.
   *
   * @param keyValue The keyValue
   * @return true if the keyValue is in this set
   */
  public boolean containsKeyValue( final String keyValue ) {
    return keyValues.contains(keyValue);
  }

  /**
   * Does this Categorization have any keyValues.
   *
   * @return true if any keyValues is in this set
   */
  public boolean hasKeyValues() {
    return (keyValues!=null) && !keyValues.isEmpty();
  }

  /**
   * Get the keyValues.
   *
   * @return The keyValues
   */
  public String[] getKeyValues() {
    // Returns a new array, so changing it does not change this set.
    return keyValues.toArray(new String[0]);
  }

  /**
   * Get the key.
   *
   * @return The key
   */
  public String getKey() {
    return key;
  }

  /**
   * Name of the key.
   *
   * @param keyValue the key associated with a value.
   * @return name of the key
   */
  public String getKeyName( final String keyValue ) {
    return keyNames.get(keyValue);
  }

  /**
   * Names of all the keys for this key value set.
   *
   * @return names of all the keys for this key value set.
   */
  public Map<String,String> getCategoryNames() {
    // Returns the internal map, so changes made through it also change what getKeyName and
    // getCategoryKeyValue return.
    return keyNames;
  }

  /**
   * Get the CategoryKeyValue.
   *
   * @param classificationSchemeDetailsName the name of the classification scheme
   * @param keyValue the key value.
   * @return the CategoryKeyValue
   */
  public CategoryKeyValue getCategoryKeyValue( final String classificationSchemeDetailsName, final String keyValue ) {
    // Returns null for a keyValue that was never added through addCategory.
    if (keyNames.containsKey(keyValue)) {
      return new CategoryKeyValue(classificationSchemeDetailsName, keyValue, getKeyName(keyValue));
    }
    else {
      return null;
    }
  }

  /**
   * Get the name of the classification scheme of this categorization.
   *
   * @param uddiDetails uddiDetails
   * @return the name of this classification scheme.
   * @throws JDOMException if malformed XML
   *
   * @throws IOException if IO errors
   *
   * @throws SOAPException if web service errors
   *
   */
  @SuppressWarnings ({"WeakerAccess", "unused"})
  public String getClassificationSchemeName( final UDDIDetails uddiDetails ) throws IOException, SOAPException, JDOMException  {
    return getClassificationSchemeDetails(uddiDetails).getName();
  }

  /**
   * Get the ClassificationSchemeDetails of this categorization, loading it on first use.
   *
   * @param uddiDetails uddiDetails
   * @return ClassificationSchemeDetails for this classification scheme.
   * @throws JDOMException if malformed XML
   *
   * @throws IOException if IO errors
   *
   * @throws SOAPException if web service errors
   *
   */
  public ClassificationSchemeDetails getClassificationSchemeDetails( final UDDIDetails uddiDetails )
                                                                                  throws JDOMException,SOAPException,IOException {
    // Loaded once per instance, so the uddiDetails of later calls is ignored. If the constructor
    // throws, the field stays null and the next call tries again.
    if (classificationSchemeDetails==null) {
      classificationSchemeDetails = new ClassificationSchemeDetails(uddiDetails, key);
    }
    return classificationSchemeDetails;
  }

  /**
   * Compare two keys.
   *
   * @param keyValue1 key1
   * @param keyValue2 key2
   * @return true if equal, false otherwise.
   */
  public static @SuppressWarnings ("JavaDoc") boolean compareKeys( final String keyValue1, final String keyValue2 ) {
    if (keyValue1!=null && keyValue2!=null) {
      // Each run of whitespace becomes one underscore before a case-insensitive match. So "Web
      // Service", "web   service" and "WEB_SERVICE" all compare equal. If either argument is null
      // the result is false, even when both are null.
      final String kv1 = keyValue1.replaceAll("\\s+", "_");
      final String kv2 = keyValue2.replaceAll("\\s+", "_");
      return kv1.equalsIgnoreCase(kv2);
    }
    else
      return false;
  }
}
