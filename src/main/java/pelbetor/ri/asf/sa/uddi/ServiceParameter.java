/*
 * Models one typed parameter: its definition (name, type, typing system, pattern, default,
 * requirement level, editability, list handling and categories grouped by scheme) plus its current
 * values. The constructors fill the definition from a JDOM element or from arguments, then pass
 * any default through setValueFromString, which picks a typed setValue overload or setDateValue
 * from the typing system and ServiceParameterType. The setValue overloads and setDateValue write
 * the shared parameterValues list and, when they store something, mark parameterValueSource as
 * consumer; addValue and addValues read that source to decide whether a default should be
 * replaced. getValue turns the list back into one object, a String array or a delimited string,
 * and readResolve rebuilds derived fields after deserialization.
 */
package pelbetor.ri.asf.sa.uddi;

import pelbetor.ri.util.ExtObject;
import pelbetor.ri.util.ExtString;
import pelbetor.ri.util.HashCodeGenerator;
import pelbetor.ri.xml.ExtXMLElement;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Describes a single service parameter: its name, type, typing system, pattern, default value, requirement level,
 * list handling and categorizations. It also holds the values that are set for the parameter.<p>
 * <p>
 * A parameter can be read from an XML element of this form:
 * <p>
 * <pre>
 *    &lt;ServiceParameter&gt;
 *      &lt;Name&gt;...&lt;/Name&gt;
 *      &lt;Type system="custom" pattern="..."&gt;pelbetor.assayresult.identifier&lt;/Type&gt;
 *      &lt;DefaultValue&gt;...&lt;/DefaultValue&gt;
 *      &lt;RequirementLevel&gt;Required&lt;/RequirementLevel&gt;
 *      &lt;Editable&gt;true&lt;/Editable&gt;
 *      &lt;AcceptsList delimiter="array"/&gt;
 *      &lt;Category&gt;
 *        &lt;Recursion&gt;leaf&lt;/Recursion&gt;
 *        &lt;CategorizationScheme&gt;...&lt;/CategorizationScheme&gt;
 *        &lt;KeyValue&gt;...&lt;/KeyValue&gt;
 *        &lt;IDType&gt;luid&lt;/IDType&gt;
 *      &lt;/Category&gt;
 *    &lt;/ServiceParameter&gt;
 * </pre>
 */
public class ServiceParameter implements Serializable {
    static final long                                  serialVersionUID           = 1484572620212653927L;
    /**
     * Fallback formats for parseDate, tried in this order after the parameter's own pattern; each
     * longer form comes before the shorter forms it starts with, because parsing stops once a
     * pattern is used up and a shorter match first would silently drop the time part.
     */
    private final String[]                             DATE_PATTERNS              = new String[]{
        "EEE MMM dd HH:mm:ss zzz yyyy",
        "MM/dd/yyyy hh:mm:ss a",
        "MM/dd/yyyy hh:mm a",
        "MM/dd/yyyy HH:mm:ss",
        "MM/dd/yyyy HH:mm",
        "MM/dd/yyyy",
        "MMddyyyy",
        "MMM dd, yyyy hh:mm:ss a",
        "MMM dd, yyyy hh:mm a",
        "MMM dd, yyyy HH:mm:ss",
        "MMM dd, yyyy HH:mm",
        "MMM dd, yyyy",
        "MMM dd yyyy hh:mm:ss a",
        "MMM dd yyyy hh:mm a",
        "MMM dd yyyy HH:mm:ss",
        "MMM dd yyyy HH:mm",
        "MMM dd yyyy"
    };
    private        String                              parameterName;
    /**
     * Current values as a raw list; normally holds Strings, Integers, Doubles, Booleans or Dates
     * depending on which setter stored them, and several entries only through addValue or
     * addValues in list mode.
     */
    private        List                                parameterValues;
    /**
     * Default text as given, kept even when converting it into parameterValues failed.
     */
    private        String                              defaultParameterValue;
    /**
     * Derived from parameterType and used by setValueFromString, setValue(String) and hashless
     * type checks to decide how text is converted.
     */
    private ServiceParameterType                       serviceParameterType;
    /**
     * Regular expression the whole of a String value must match in setValue(String), and also the
     * first format parseDate tries for date types.
     */
    private String                                     pattern;
    private String                                     typingSystem;
    private boolean                                    editable;
    private String                                     requirementLevel;
    /**
     * Where the values came from: unset, default (set by the constructors after storing the
     * default), consumer (set by the value setters and the list adds), or any text passed to
     * setParameterValueSource.
     */
    private String                                     parameterValueSource       = "unset";
    /**
     * Categories keyed by scheme name; one scheme can hold several categories, appended in the
     * order they were added.
     */
    private Map<String, List<ServiceParameterCategory>> parameterCategorizations;
    /**
     * Flat scheme-to-key map read only by readResolve, to build parameterCategorizations when a
     * deserialized object lacks it.
     */
    private Map<String, String>                        categorizations;
    private boolean                                    acceptsList                = false;
    /**
     * Keyword array, tab, space or newline, or any other literal text, interpreted by getValue
     * when joining several values.
     */
    private String                                     listDelimiter;
    /**
     * Cached hash code; 0 means not yet computed.
     */
    private int                                        fHashCode;
    /**
     * Type name text from which serviceParameterType is derived; kept so readResolve can derive it
     * again.
     */
    private String                                     parameterType;


    /**
     * Sets the defaults the other constructors start from: string type in the xsd system,
     * Required, editable, single-valued with space as delimiter, no values and source unset.
     */
    public ServiceParameter(String parameterName) {
        this.parameterName = parameterName;
        this.parameterValues = new ArrayList();

        this.parameterCategorizations = new HashMap<String, List<ServiceParameterCategory>>();
        this.parameterType = "string";
          // Resolves to STRING here; the other constructors repeat this after changing
          // parameterType.
          serviceParameterType = ServiceParameterType.fromString(parameterType, ServiceParameterType.STRING);
        this.typingSystem = "xsd";
        this.requirementLevel = "Required";
        this.acceptsList = false;
        this.listDelimiter = "space";
        this.editable = true;
    }


    /**
     * Creates a new ServiceParameter object from its XML element.
     *
     * @param  serviceParameterEl  the ServiceParameter element
     */
    public ServiceParameter(Element serviceParameterEl) {
        // The name is null when the element has no Name child.
        this(serviceParameterEl.getChildText("Name"));

        // parameterType is already string from the delegated constructor at this point, so this
        // only normalises it before a Type element can override it.
        parameterType = (parameterType == null) ? "string" : parameterType.toLowerCase();
        Element parameterTypeElement = serviceParameterEl.getChild("Type");
        if (parameterTypeElement != null) {
            // The Type text replaces the type as written, without lowercasing; fromString below is
            // case-insensitive.
            parameterType = ExtXMLElement.findTextInElement(parameterTypeElement);
            typingSystem  = parameterTypeElement.getAttributeValue("system");
            // A Type element without a system attribute falls back to xsd; custom is an alias
            // stored as pelbetor, the name setValueFromString tests for.
            this.typingSystem = (this.typingSystem == null) ? "xsd" : this.typingSystem.toLowerCase();
		    if (this.typingSystem.equals("custom")) {
    			this.typingSystem = "pelbetor";
		    }
            pattern = parameterTypeElement.getAttributeValue("pattern");
        }
          // Unrecognised type names fall back to STRING; for example
          // pelbetor.assayresult.identifier has its dots turned into underscores and becomes
          // PELBETOR_ASSAYRESULT_IDENTIFIER.
          serviceParameterType = ServiceParameterType.fromString(parameterType, ServiceParameterType.STRING);
        // The default is applied only after type, system and pattern are known, because
        // setValueFromString converts and validates by them; AcceptsList is read later, so the
        // default is stored as a single value.
        this.defaultParameterValue = serviceParameterEl.getChildText("DefaultValue");
        if (ExtString.hasLength(defaultParameterValue)) {
            try {
                // Conversion failures, such as non-numeric text for an integer, are reported on
                // standard error and leave no value, so construction still succeeds.
                setValueFromString(defaultParameterValue);
            } catch (Exception e) {
                System.err.println("Setting initial parameter value for " + parameterName + " failed. (" +
                                   defaultParameterValue + ")");
            }
            // Set after the conversion because setValue marks the source consumer; the source
            // becomes default whenever DefaultValue has text, even if the conversion above failed.
            parameterValueSource = "default";
        }

        this.requirementLevel = serviceParameterEl.getChildText("RequirementLevel");
        this.requirementLevel = (requirementLevel == null) ? "Required" : requirementLevel;

        // An AcceptsList element, even an empty one, switches on list mode; its delimiter is
        // lowercased so getValue can match the keywords, and a missing delimiter means space.
        Element acceptsListEl = serviceParameterEl.getChild("AcceptsList");
        if (acceptsListEl != null) {
            acceptsList   = true;
            listDelimiter = acceptsListEl.getAttributeValue("delimiter");
            listDelimiter = (listDelimiter == null) ? "space" : listDelimiter.toLowerCase();
        }

        String   editableAttr        = serviceParameterEl.getChildText("Editable");
        // A missing Editable means true; otherwise Boolean parsing gives true only for text equal
        // to true ignoring case, so yes or 1 become false.
        editable = (editableAttr == null) ? true : (new Boolean(editableAttr)).booleanValue();
        List<Element> categoryElements = serviceParameterEl.getChildren("Category");
        if (categoryElements != null) {
            for (Element categoryElement : categoryElements) {
                // A null recursion becomes all in the ServiceParameterCategory constructor, and a
                // missing or unrecognised IDType resolves to LUID.
                String recursion   = ExtXMLElement.findTextInElement(categoryElement, "Recursion");
                String classificationScheme = categoryElement.getChildText("CategorizationScheme");
                String keyValue           = categoryElement.getChildText("KeyValue");
                ServiceParameterUIRType idType = ServiceParameterUIRType.fromString(categoryElement.getChildText("IDType"));
                // Categories are grouped by scheme name in document order; repeated entries are
                // all kept, and a missing scheme name groups under the null key, which HashMap
                // allows.
                if (!parameterCategorizations.containsKey(classificationScheme)) {
                    parameterCategorizations.put(classificationScheme, new ArrayList<ServiceParameterCategory>());
                }
                parameterCategorizations.get(classificationScheme)
                                    .add(new ServiceParameterCategory(classificationScheme, keyValue, idType, recursion));

            }
        }
    }

    
    /**
     * Unlike the other constructors, a conversion failure here propagates as
     * IllegalArgumentException, and a stored value is marked consumer, not default.
     */
    public ServiceParameter(String parameterName, String parameterValue) {
        this(parameterName);
        setValueFromString(parameterValue);
    }    

    
    public ServiceParameter(String parameterName,
                            String parameterType,
                            String typingSystem,
                            String defaultParameterValue,
                            String requirementLevel,
                            String pattern,
                            boolean acceptsList,
                            String listDelimiter) {
        this(parameterName);
        // A null type means string; the text is lowercased before being resolved, with unknown
        // names falling back to STRING.
        this.parameterType  = (parameterType == null) ? "string" : parameterType.toLowerCase();
          serviceParameterType = ServiceParameterType.fromString(parameterType, ServiceParameterType.STRING);
        this.typingSystem  = (typingSystem == null) ? "xsd" : typingSystem.toLowerCase();
        if (this.typingSystem.equals("custom")) {
            this.typingSystem = "pelbetor";
        }
        this.editable       = true;
        // A null requirement level means Required.
        this.requirementLevel     = (requirementLevel == null) ? "Required" : requirementLevel;

        this.pattern               = pattern;
        this.acceptsList           = acceptsList;
        this.defaultParameterValue = defaultParameterValue;
        this.listDelimiter = (listDelimiter == null) ? "space" : listDelimiter.toLowerCase();
        try {
            // Runs after type, system and pattern are assigned; a null default is ignored by
            // setValueFromString, leaving no value.
            setValueFromString(defaultParameterValue);
        } catch (Exception e) {
            System.err.println("Setting initial parameter value for " + parameterName + " failed. (" +
                               defaultParameterValue+ ")");
        }
        // Marked default for any non-null default, including an empty string or one whose
        // conversion failed.
        if (defaultParameterValue != null) {
            parameterValueSource = "default";
        }
    }

    public String getParameterName() {
        return parameterName;
    }

    public ServiceParameterType getParameterType() {
        return serviceParameterType;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Returns the map's live key set, so it reflects categories added later.
     */
    public Set<String> getClassificationSchemes() {
        return parameterCategorizations.keySet();
    }

    /**
     * Collects the key values of every category under the scheme into a new list; an unknown
     * scheme yields an empty list, never null.
     */
    public List<String> getCategoryKeyValue(String classificationScheme) {
        List<String> keyValues = new ArrayList();
        List<ServiceParameterCategory> serviceParameterCategories = parameterCategorizations.get(classificationScheme);
        if ( serviceParameterCategories != null ) {
            for (ServiceParameterCategory serviceParameterCategory : serviceParameterCategories) {
                keyValues.add(serviceParameterCategory.getKeyValue());
            }   
        }
        return keyValues;
    }

    /**
     * Converts the enum through ClassificationSchemeNames.getName and looks up by that name.
     */
    public List<String> getCategoryKeyValue(ClassificationSchemeNames classificationScheme) {
        return getCategoryKeyValue(ClassificationSchemeNames.getName(classificationScheme));
    }

    /**
     * Returns the internal map itself, so changes made by callers alter this parameter's
     * categories.
     */
    public Map<String, List<ServiceParameterCategory>> getServiceParameterCategories() {
        return parameterCategorizations;
    }

    /**
     * Returns null for a scheme with no categories.
     */
    public List<ServiceParameterCategory> getServiceParameterCategories(String classificationSchemeName) {
        return parameterCategorizations.get(classificationSchemeName);
    }

    public List<ServiceParameterCategory> getServiceParameterCategories(ClassificationSchemeNames classificationScheme) {
        return getServiceParameterCategories(ClassificationSchemeNames.getName(classificationScheme));
    }

    /**
     * Returns the first category in insertion order whose key value
     * ExtString.alphaNumericsEqualIgnoreCase accepts against keyValue, or null when the scheme or
     * a match is missing.
     */
    public ServiceParameterCategory getServiceParameterCategory(String classificationSchemeName, String keyValue) {
        List<ServiceParameterCategory> categories = getServiceParameterCategories(classificationSchemeName);
        if ( categories != null ) {
            for (ServiceParameterCategory category : categories) {
                if (ExtString.alphaNumericsEqualIgnoreCase(category.getKeyValue(),keyValue)) {
                    return category;
                }
            }    
        }
        return null;
        
    }

    /**
     * Same search as the String overload, with the scheme given as the enum.
     */
    public ServiceParameterCategory getServiceParameterCategory(ClassificationSchemeNames classificationScheme, String keyValue) {
        List<ServiceParameterCategory> categories = getServiceParameterCategories(classificationScheme);
        if ( categories != null ) {
            for (ServiceParameterCategory category : categories) {
                if (ExtString.alphaNumericsEqualIgnoreCase(category.getKeyValue(),keyValue)) {
                    return category;
                }
            }    
        }
        return null;
    }

    /**
     * Appends a category with id type LUID, creating the scheme's list on first use; an existing
     * equal key value is not replaced, so duplicates accumulate.
     */
    public void setCategoryKeyValue(String classificationScheme, String keyValue, String recursion) {
        if (!parameterCategorizations.containsKey(classificationScheme)) {
            parameterCategorizations.put(classificationScheme, new ArrayList<ServiceParameterCategory>());
        }
        parameterCategorizations.get(classificationScheme)
                                .add(new ServiceParameterCategory(classificationScheme, keyValue, recursion));
    }

    /**
     * True when any key value under the scheme matches through
     * ExtString.alphaNumericsEqualIgnoreCase; an unknown scheme gives false because its key list
     * is empty.
     */
    public boolean isCategorizedAs(String classificationSchemeName, String keyValue) {
        List<String> categoryKeyValues = getCategoryKeyValue(classificationSchemeName);
        for (String categoryKeyValue : categoryKeyValues) {
            if (ExtString.alphaNumericsEqualIgnoreCase(keyValue, categoryKeyValue)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCategorizedAs(ClassificationSchemeNames classificationSchemeName, String keyValue) {
        List<String> categoryKeyValues = getCategoryKeyValue(classificationSchemeName);
        for (String categoryKeyValue : categoryKeyValues) {
            if (ExtString.alphaNumericsEqualIgnoreCase(keyValue, categoryKeyValue)) {
                return true;
            }
        }
        return false;
    }


    /**
     * <p>Sets the value from its string form, converted according to the
     * typing system and the parameter type. A null value is ignored.</p>
     *
     * <p>The xsd typing system supports string, boolean, file, integer, double,
     * date, datetime and the pelbetor types; the pelbetor typing system supports the
     * assay result identifier and login types; the mimetype typing system
     * supports Chemical/x-MDL-Molfile and Chemical/x-Daylight-SMILES.</p>
     *
     * @param   parameterValue  the value as a string
     *
     * @throws  IllegalArgumentException if unable to set the value.
     */
    public final void setValueFromString(String parameterValue) {
        if (parameterValue == null) {
            return;
        }
        // Any typing system starting with xs is handled as XML Schema; a system other than the
        // three tested here stores nothing and throws nothing.
        if (typingSystem.startsWith("xs")) {
          switch (serviceParameterType) {
            case STRING: setValue(parameterValue);break;
            // Boolean parsing never fails: only true ignoring case gives true, anything else gives
            // false.
            case BOOLEAN: setValue(new Boolean(parameterValue));break;
            case FILE: setValue(parameterValue);break;
            // Number text that does not parse is rethrown as IllegalArgumentException naming the
            // parameter; for example 3.5 fails for an integer.
            case INTEGER:
              try {
                setValue(new Integer(parameterValue));
              } catch (Exception e) {
                throw new IllegalArgumentException("Unable to set parameter " + parameterName + ". " + e);
              }
            break;
            case DOUBLE:
              try {
                setValue(new Double(parameterValue));
              } catch (Exception e) {
                throw new IllegalArgumentException("Unable to set parameter " + parameterName + ". " + e);
              }
            break;
              // Date text goes straight to setDateValue, whose parser throws
              // IllegalArgumentException when no format fits.
              case DATE: setDateValue(parameterValue);break;
              case DATETIME: setDateValue(parameterValue);break;
              case PELBETOR_ASSAYRESULT_IDENTIFIER: setValue(parameterValue);break;
              case PELBETOR_LOGIN: setValue(parameterValue);break;
            // Chemical types and UNKNOWN reach this branch under the xsd system.
            default:
              throw new IllegalArgumentException("Unsupported parameter type: " + serviceParameterType);
          }
        } else if (typingSystem.equals("pelbetor")){
          switch (serviceParameterType) {
              case PELBETOR_ASSAYRESULT_IDENTIFIER: setValue(parameterValue);break;
              case PELBETOR_LOGIN: setValue(parameterValue);break;
              default:
              throw new IllegalArgumentException("Unsupported parameter type: " + serviceParameterType);
          }
        } else if (typingSystem.equals("mimetype")){
            // The mimetype system accepts only the two chemical types, stored as plain strings.
            switch (serviceParameterType ) {
                case CHEMICAL_X_MDL_MOLFILE: setValue(parameterValue);break;
                case CHEMICAL_X_DAYLIGHT_SMILES: setValue(parameterValue);break;
                default:
                    throw new IllegalArgumentException("Unsupported parameter type: " + serviceParameterType);
            }
        }
    }

    /**
     * Lowercased typing system, with custom reported as pelbetor.
     */
    public String getSystem() {
        return typingSystem;
    }
    
    /**
     * Adds a value if the parameter accepts a list, replacing a default value;
     * otherwise sets the value.
     *
     * @param  parameterValue  the value to add
     */
    public void addValue(String parameterValue) {
        // In list mode the text is stored as given, without type conversion or pattern check; the
        // first add after a default clears it and later adds accumulate, so default a followed by
        // adding b and c leaves b and c.
        if (isAcceptsList()) {
            if (parameterValueSource.equals("default")) {
                parameterValues.clear();
            }
            parameterValues.add(parameterValue);
            parameterValueSource = "consumer";
        } else {
            // Without list mode the value replaces any existing one through normal conversion.
            setValueFromString(parameterValue);
        }
    }

    /**
     * Adds the values if the parameter accepts a list, replacing a default
     * value; otherwise sets the value to the first one.
     *
     * @param  values  the values to add
     */
    public void addValues(List values) {
        // An empty list in list mode still clears a default and marks the source consumer.
        if (isAcceptsList()) {
            if (parameterValueSource.equals("default")) {
                parameterValues.clear();
            }
            parameterValues.addAll(values);
            parameterValueSource = "consumer";
        } else if (values.size() > 0) {
            // Only the first element is used, converted through its string form, so a null element
            // becomes the text null.
            setValueFromString(values.get(0) + "");
        }
    }

    /**
     * parameterValueSource is left unchanged, so a cleared default still reports default.
     */
    public void clearValues() {
        parameterValues.clear();
    }

    /**
     * Returns whether there is a non-null value; empty strings do not count.
     *
     * @return  true if a value is present
     */
    public boolean hasValue() {
        // For example a list holding an empty string and a null gives false, while one holding the
        // Integer 0 gives true.
        if (parameterValues.size() == 0) {
            return false;
        } else {
            for (Object value : parameterValues) {
                if (value != null) {
                    if (value instanceof String) {
                        if (((String)value).length() > 0) {
                            return true;
                        }
                    } else return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns whether there is a value that did not come from the default.
     *
     * @return  true if a value was set
     */
    public boolean hasSetValue() {
        // Default values do not count, so after a constructor stores a default this stays false
        // until a setter or an add replaces it.
        return hasValue() && !(ExtString.equals(getParameterValueSource(), "default"));
    }


    /**
     * Sets the value. Date types are parsed as dates; other values that do
     * not match the pattern are rejected with a warning.
     *
     * @param   parameterValue  the value
     */
    public void setValue(String parameterValue) {
        // The old values are cleared first, so a rejected or null value leaves the parameter empty
        // rather than keeping the previous one, and the source stays as it was.
        parameterValues.clear();
        // Date types are parsed even when this String overload is called directly.
        if (serviceParameterType.equals(ServiceParameterType.DATE) ||
            serviceParameterType.equals(ServiceParameterType.DATETIME)) {
            setDateValue(parameterValue);
        } else {
            if (parameterValue != null) {
                // matches needs the whole value to fit the pattern; for example the pattern [0-9]+
                // accepts 12 and rejects 12a.
                if ((getPattern() != null) && !parameterValue.matches(getPattern())) {
                    System.err.println("WARNING: Invalid value for parameter " + getParameterName() + " for pattern " +
                                       getPattern() + ". " + parameterValue);
                    return;
                }
                parameterValues.add(parameterValue);
                parameterValueSource = "consumer";
            }
        }
    }

    /**
     * The primitive overloads always store a value and mark consumer; the boxed overloads below
     * treat null as a clear only.
     */
    public void setValue(int parameterValue) {
        parameterValues.clear();
        parameterValues.add(new Integer(parameterValue));
        parameterValueSource = "consumer";
    }

    public void setValue(Integer parameterValue) {
        parameterValues.clear();
        if (parameterValue != null) {
            parameterValues.add(parameterValue);
            parameterValueSource = "consumer";
        }
    }

    public void setValue(double parameterValue) {
        parameterValues.clear();
        parameterValues.add(new Double(parameterValue));
        parameterValueSource = "consumer";
    }

    public void setValue(Double parameterValue) {
        parameterValues.clear();
        if (parameterValue != null) {
            parameterValues.add(parameterValue);
            parameterValueSource = "consumer";
        }
    }

    public void setValue(boolean parameterValue) {
        parameterValues.clear();
        parameterValues.add(new Boolean(parameterValue));
        parameterValueSource = "consumer";
    }

    public void setValue(Boolean parameterValue) {
        parameterValues.clear();
        if (parameterValue != null) {
            parameterValues.add(parameterValue);
            parameterValueSource = "consumer";
        }
    }

    /**
     * Parses the string as a date and sets it as the value.
     *
     * @param  parameterValue  the date string
     */
    public void setDateValue(String parameterValue) {
        // Null or empty text clears the value without marking the source; unparseable text throws
        // from parseDate after the clear, so the earlier value is gone too.
        parameterValues.clear();
        if (ExtString.hasLength(parameterValue)) {
            parameterValues.add(new Date(parseDate(parameterValue)));
            parameterValueSource = "consumer";
        }
    }

    /**
     * Returns the value. For a list with several values this is a String
     * array when the delimiter is "array", otherwise the values joined by the
     * delimiter.
     *
     * @return  the value or null if there is none
     */
    public Object getValue() {
        // Only lists of two or more values are combined; a single value is returned as its stored
        // object, such as an Integer or Date, even in array mode.
        if (isAcceptsList() && (parameterValues.size() > 1)) {
            String delimiter = " ";
            if (getListDelimiter().equals("array")) {
                String[] valueArray = new String[parameterValues.size()];
                for (int i = 0; i < parameterValues.size(); i++) {
                    // Each entry is converted by string concatenation, so a null entry becomes the
                    // text null.
                    valueArray[i] = parameterValues.get(i) + "";
                }
                return valueArray;
            } else {
                if (getListDelimiter().equals("tab")) {
                    delimiter = "\t";
                } else if (getListDelimiter().equals("space")) {
                    delimiter = " ";
                } else if (getListDelimiter().equals("newline")) {
                    delimiter = "\n";
                } else delimiter = getListDelimiter();
                return ExtString.join(parameterValues, delimiter);
            }
        } else if (parameterValues.size() > 0) {
            return parameterValues.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the internal list itself, so callers' changes alter the stored values.
     */
    public List getRawValues() {
        return parameterValues;
    }

    public String getDefaultParameterValue() {
        return defaultParameterValue;
    }

    @SuppressWarnings("unchecked, rawtypes")
	public void setRawValues(List rawValues) {
        // Replaces the list with the result of ExtObject.copy; parameterValueSource is not
        // touched.
        parameterValues = (List)ExtObject.copy(rawValues);
    }

    /**
     * Returns whether the parameter is editable.
     *
     * @return  true if the parameter is editable, false otherwise.
     */
    public boolean getEditable() {
        return editable;
    }

    /**
     * Returns whether the parameter is editable.
     *
     * @return  true if the parameter is editable, false otherwise.
     */
    public boolean isEditable() {
        return getEditable();
    }

    public String getRequirementLevel() {
        return requirementLevel;
    }

    public boolean isRequired() {
        // Case-insensitive, so required counts; any other level text gives false.
        return requirementLevel.equalsIgnoreCase("Required");
    }

    public String getParameterValueSource() {
        return parameterValueSource;
    }

    public boolean isAcceptsList() {
        return acceptsList;
    }

    public String getListDelimiter() {
        return listDelimiter;
    }


    /**
     * Sets the source of the parameter value.
     *
     * @param  parameterValueSource  DOES NOT ALTER THE VALUE OF THE PARAMETER.
     */
    public void setParameterValueSource(String parameterValueSource) {
        this.parameterValueSource = parameterValueSource;
    }

    /**
     * Sets the editable to the specified value.
     *
     * @param  editable  The editable to set.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }


    /**
     * Changes how addValue, addValues and getValue treat the values already stored.
     */
    public void setAcceptsList(boolean acceptsList) {
        this.acceptsList = acceptsList;
    }

    public void setListDelimiter(String listDelimiter) {
        // Stored as given, without the lowercasing the constructors apply; getValue compares it
        // case-sensitively against array, tab, space and newline.
        this.listDelimiter = listDelimiter;
    }

    /**
     * Parses a date with the parameter's pattern, then with the known date
     * patterns.
     *
     * @param   date  the date string
     *
     * @return  the time in milliseconds, 0 for a null or empty string
     *
     * @throws  IllegalArgumentException if no pattern parses the date
     */
    private long parseDate(String date) {
        if ((date == null) || (date.length() == 0)) {
            return 0;
        }
        long value = 0;
        // The parameter's own pattern is tried first; failures are logged, and a parse landing
        // exactly on time 0 counts as a miss and falls through to the fixed formats.
        if (getPattern() != null) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(getPattern());
                value = formatter.parse(date).getTime();
                if (value != 0) {
                    return value;
                }
            } catch (Exception e) {
                System.err.println("Date pattern " + getPattern() + " failed: " + e);
            }
        }
        // The first format, in array order, that parses without exception and yields a nonzero
        // time wins; SimpleDateFormat's lenient default and the default time zone apply.
        for (int i = 0; i < DATE_PATTERNS.length; i++) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERNS[i]);
                value = formatter.parse(date).getTime();
                if (value != 0) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        // A value of 0 here means every attempt failed or gave time 0.
        if (value == 0) {
            throw new IllegalArgumentException("Invalid date value");
        } else {
            return value;
        }
    }

    @Override
    public int hashCode() {
        // Computed from the name alone and cached; the name is never reassigned after
        // construction, so the cache stays valid, and a hash of exactly 0 is simply recomputed on
        // each call.
        if (fHashCode == 0) {
            int result = 23;
            result      = HashCodeGenerator.hash(result, getParameterName());
            fHashCode = result;
        }
        return fHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, so a subclass instance is never equal; comparing by name
        // alone keeps this consistent with hashCode.
        if (!(obj instanceof ServiceParameter) || (obj.getClass() != getClass())) {
            return false;
        }
        ServiceParameter self  = this;
        ServiceParameter other = (ServiceParameter)obj;
        return (self.getParameterName().equals(other.getParameterName()));
    }

    /**
     * Called by Java serialization after reading; fills serviceParameterType from parameterType
     * when the stream left it null, giving UNKNOWN for a null or unrecognised type because no
     * fallback is passed here.
     */
    public Object readResolve() throws ObjectStreamException {
        if (serviceParameterType == null) {
            serviceParameterType = ServiceParameterType.fromString(parameterType);
        }
        // When the stream has no parameterCategorizations, rebuilds them from categorizations, one
        // LUID category per scheme with recursion all.
        if (parameterCategorizations == null) {
            parameterCategorizations = new HashMap<String, List<ServiceParameterCategory>>();
            if (categorizations != null) {
                for (String categorizationScheme : categorizations.keySet()) {
                    setCategoryKeyValue(categorizationScheme, categorizations.get(categorizationScheme), "all");
                }
            }
        }
        return this;
    }


}
