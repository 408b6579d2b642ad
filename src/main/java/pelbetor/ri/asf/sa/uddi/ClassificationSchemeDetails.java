package pelbetor.ri.asf.sa.uddi;

import pelbetor.ri.util.ExtString;
import pelbetor.ri.xml.ExtXMLElement;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.soap.SOAPException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A class to store the ClassificationSchemeDetails.
 *
 * @see Categorization
 */
public class ClassificationSchemeDetails extends TModelDetails implements Serializable {

  static final long serialVersionUID = -6795112368448871160L;

  /**
   * Caches, per parent key value, the upper-cased key values of all its descendants.
   */
  private Map<String,Set<String>> hierarchicalKeyValues;
  /**
   * Transient, so it is not serialized. After deserialization it is null, and getOverviewDocument
   * loads it again from the overview document URL.
   */
  private transient Document overviewDocument;

  /**
   * Construct a ClassificationSchemeDetails defined by uddi
   *
   * @param uddiDetails uddiDetails
   * @param tModelKey the key associated with this ClassificationSchemeDetails.
   * @throws JDOMException if malformed XML
   * @throws SOAPException if web service errors
   * @throws IOException if IO errors
   */
  @SuppressWarnings ({"WeakerAccess", "unused"})
  public ClassificationSchemeDetails( final UDDIDetails uddiDetails, final String tModelKey ) throws JDOMException,SOAPException,IOException {
    super(uddiDetails,tModelKey);
    hierarchicalKeyValues = new HashMap<>();
  }

  /**
   * Construct a ClassificationSchemeDetails defined by uddi
   *
   * @param uddiDetails uddiDetails
   * @throws JDOMException if malformed XML
   * @throws SOAPException if web service errors
   * @throws IOException if IO errors
   */
  @SuppressWarnings ({"WeakerAccess", "unused"})
  protected ClassificationSchemeDetails( final UDDIDetails uddiDetails ) throws JDOMException,SOAPException,IOException {
    super(uddiDetails);
    hierarchicalKeyValues = new HashMap<>();
  }

  /**
   * Does the first keyValue is a specialized form of the second keyValue.
   *
   * @param parentKeyValue the parentKeyValue to test against the childKeyValue.
   * @param childKeyValue the childKeyValue to test against the parentKeyValue.
   * @return true if this key value if parentKeyValue of the childKeyValue.
   * @throws JDOMException if malformed XML
   * @throws IOException if IO errors
   */
  @SuppressWarnings ("BooleanMethodIsAlwaysInverted")
  public boolean isa( final String parentKeyValue, final String childKeyValue ) throws JDOMException,IOException {
    // If either upper-cased value is null, the answer is false.
    final String parentKeyValueUC = ExtString.toUpperCase(parentKeyValue);
    final String childKeyValueUC = ExtString.toUpperCase(childKeyValue);
    if ((parentKeyValueUC!=null) && (childKeyValueUC!=null)) {
      // case insensitive comparison of key values
      if (Categorization.compareKeys(parentKeyValueUC,childKeyValueUC)) {
        return true;
      }
      else {
        // The descendant set holds upper-cased values, so the child is checked in upper case. This
        // covers every level below the parent, not only direct children.
        final Set<String> memberKeyValues = getHierarchicalKeyValues(parentKeyValueUC);
        return memberKeyValues.contains(childKeyValueUC);
      }
    }
    else {
      return false;
    }
  }

  /**
   * Get the parent Category for a child Category.
   *
   * @param child the CategoryKeyValie for the child of a category.
   * @return the CategoryKeyValie for the parent of the child.
   */
  @SuppressWarnings ("WeakerAccess")
  public CategoryKeyValue getParentCategory( final CategoryKeyValue child ) {
    final Map<String,String> nsMap = new HashMap<>();
    // A scheme document may use either the v2 or the v3 extension namespace, so both prefixes are
    // registered and each query is tried for v2 and then v3.
    nsMap.put("ext2","urn:uddi-microsoft-com:api_v2_extensions");
    nsMap.put("ext3","urn:uddi-microsoft-com:api_v3_extensions");
    // The inner predicate finds the child's element by keyValue and reads its parentKeyValue. The
    // outer predicate selects the element whose keyValue equals it. Matching here is
    // case-sensitive.
    final String xPathV2 = "/ext2:resources/ext2:categorizationSchemes/ext2:categorizationScheme/ext2:categoryValue[@keyValue=/ext2:resources/ext2:categorizationSchemes/ext2:categorizationScheme/ext2:categoryValue[@keyValue='" +  child.getKeyValue() + "']/@parentKeyValue]";
    final String xPathV3 = "/ext3:resources/ext3:categorizationSchemes/ext3:categorizationScheme/ext3:categoryValue[@keyValue=/ext3:resources/ext3:categorizationSchemes/ext3:categorizationScheme/ext3:categoryValue[@keyValue='" +  child.getKeyValue() + "']/@parentKeyValue]";
    Element el = ExtXMLElement.getXPathElement(getOverviewDocument(),xPathV2,nsMap);
    if (el!=null) {
      return new CategoryKeyValue(getName(),el.getAttributeValue("keyValue"),el.getAttributeValue("keyName"));
    }
    else {
      el = ExtXMLElement.getXPathElement(getOverviewDocument(),xPathV3,nsMap);
      if (el!=null) {
        return new CategoryKeyValue(getName(),el.getAttributeValue("keyValue"),el.getAttributeValue("keyName"));
      }
    }
    // null when the child has no parent, either because it is a root or because it is not in the
    // document.
    return null;
  }

  /**
   * Get the heirarchy of a CategoryKeyValue up to and including the root of the tree.
   *
   * @param child the child to get the hierarchy.
   * @return a list of CategoryKeyValues for the hierarchy.
   */
  @SuppressWarnings ("WeakerAccess")
  public List<CategoryKeyValue> getHeirarchy( final CategoryKeyValue child ) {
    final List<CategoryKeyValue> categoryKeyValues = new ArrayList<>();
    CategoryKeyValue currentCategoryKeyValue = child;
    // The list starts with child itself and ends at the root. A null child gives an empty list.
    while (currentCategoryKeyValue != null) {
      categoryKeyValues.add(currentCategoryKeyValue);
      currentCategoryKeyValue = getParentCategory(currentCategoryKeyValue);
    }
    return categoryKeyValues;
  }

  /**
   * Get all the smart key values for traversing the categorization scheme.
   *
   * @param parentKeyValue the key value of the parent use traverse the categorization scheme.
   * @return the key values associated with this node in the classification scheme, none if the scheme's document can not be read.
   */
  @SuppressWarnings ({"WeakerAccess", "unused"})
  public Set<String> getHierarchicalKeyValues( final String parentKeyValue ) {
    final String parentKeyValueUC = ExtString.toUpperCase(parentKeyValue);
    if (!hierarchicalKeyValues.containsKey(parentKeyValueUC)) {
      try {
        final Set<String> keyValues = accumulateKeyValues(getOverviewDocument(), parentKeyValue, new HashSet<String>());
        hierarchicalKeyValues.put(parentKeyValue, keyValues);
      }
      catch (Exception e) {
        writeToMessageLogger(e);
        return new HashSet<String>();
      }
    }
    return hierarchicalKeyValues.get(parentKeyValue);
  }

  /**
   * Get the overviewDocument for this TModelDetails.
   *
   * @return the overviewDocument for this TModelDetails.
   */
  @SuppressWarnings ({"unused", "WeakerAccess"})
  public Document getOverviewDocument() {
    if (overviewDocument==null) {
      // Fetched and parsed only on first use, or again after deserialization.
      overviewDocument = ExtXMLElement.toDocument(getOverviewDocumentURL());
    }
    return overviewDocument;
  }

  /**
   * Accumulate the key values into a list.
   *
   * @param classificationSchemeDocument a classification scheme document.
   * @param parentKeyValue the key value to start from.
   * @param keyValueList a list for the keyValues.
   * @return the set of keyValues.
   * @throws JDOMException if malformed XML
   */
  private Set<String> accumulateKeyValues( final Document classificationSchemeDocument, final String parentKeyValue, final Set<String> keyValueList ) throws JDOMException {
    final Map<String,String> nsMap = new HashMap<>();
    nsMap.put("ext2","urn:uddi-microsoft-com:api_v2_extensions");
    nsMap.put("ext3","urn:uddi-microsoft-com:api_v3_extensions");
    final String parentKeyValueUC = ExtString.toUpperCase(parentKeyValue);
    // The parent element is found case-insensitively by comparing upper-case(@keyValue) with the
    // upper-cased argument.
    final String categoryXPathV2 = "/ext2:resources/ext2:categorizationSchemes/ext2:categorizationScheme/ext2:categoryValue[upper-case(@keyValue)='" + parentKeyValueUC + "']";
    final String categoryXPathV3 = "/ext3:resources/ext3:categorizationSchemes/ext3:categorizationScheme/ext3:categoryValue[upper-case(@keyValue)='" + parentKeyValueUC + "']";
    Element categoryElement = ExtXMLElement.getXPathElement(classificationSchemeDocument,categoryXPathV2,nsMap);
    // The v2 namespace is tried first. If no element matches in either namespace, keyValueList is
    // returned unchanged.
    if (categoryElement==null) {
      categoryElement = ExtXMLElement.getXPathElement(classificationSchemeDocument,categoryXPathV3,nsMap);
    }
    if (categoryElement==null) {
      return keyValueList;
    }
    else {
      // Children are matched against the parent's keyValue exactly as it is written in the
      // document, not against the upper-cased argument.
      final String childCategoryXPathV2 = "/ext2:resources/ext2:categorizationSchemes/ext2:categorizationScheme/ext2:categoryValue[@parentKeyValue='" + categoryElement.getAttributeValue("keyValue") + "']";
      final String childCategoryXPathV3 = "/ext3:resources/ext3:categorizationSchemes/ext3:categorizationScheme/ext3:categoryValue[@parentKeyValue='" + categoryElement.getAttributeValue("keyValue") + "']";
      List<Element> childCategoryElements = new ArrayList<>();
      // Children from both namespaces are collected into one list.
      childCategoryElements.addAll( ExtXMLElement.getXPathElements(classificationSchemeDocument, childCategoryXPathV2, nsMap) );
      childCategoryElements.addAll( ExtXMLElement.getXPathElements(classificationSchemeDocument, childCategoryXPathV3, nsMap) );
      for (Element childCategoryElement : childCategoryElements ) {
        // Stored upper-cased, which is why isa upper-cases the child before checking membership.
        final String keyValue = ExtString.toUpperCase(childCategoryElement.getAttributeValue("keyValue"));
        if (!keyValueList.contains(keyValue)) {
          keyValueList.add(keyValue);
        }
        // Recurses into every child, so the set holds descendants at all depths but never the
        // start value itself. For a tree A -> B -> C, starting at A gives {B, C}.
        accumulateKeyValues(classificationSchemeDocument,keyValue,keyValueList);
      }
      return keyValueList;
    }
  }

  /**
   * Look up a ClassificationSchemeDetails by the name of the classification scheme.
   *
   * @param uddiDetails uddiDetails
   * @param name the name of the classification scheme.
   * @return the ClassificationSchemeDetails for the name.
   * @throws JDOMException if malformed XML
   * @throws SOAPException if web service errors
   * @throws IOException if IO errors
   */
  public static ClassificationSchemeDetails getClassificationSchemeDetailsByName( final UDDIDetails uddiDetails, final String name ) throws JDOMException,SOAPException,IOException {
    // The instance is built without a tModel key and is then filled through setData using the
    // scheme name.
    final UDDIDetails uddiDetails2 = new UDDIQuery(uddiDetails).getUddiDetails();
    ClassificationSchemeDetails classificationSchemeDetails = new ClassificationSchemeDetails(uddiDetails2);
    classificationSchemeDetails.setData(name);
    return classificationSchemeDetails;
  }
}
