/*
 * Maps each predefined classification scheme constant to its registry key and display name through
 * two switch statements. The instance getName delegates to the static form, and getKey without a
 * version assumes version 2.
 */
package pelbetor.ri.asf.sa.uddi;

/**
 * The uddi predefined classification schemes for UDDI Registry
 *
 * @see TModelDetails
 */
public enum ClassificationSchemeNames {

  /**
   * The uddi predefined classification scheme for uddi types
   */
  UDDI_TYPES_CATEGORIZATION_SCHEME,
  EXTENDED_TYPES_CATEGORIZATION_SCHEME,
  SERVICE_INPUT_CATEGORIZATION_SCHEME;

  public String getName() {
    return ClassificationSchemeNames.getName(this);
  }

  public static String getKey( final ClassificationSchemeNames classificationSchemeName ) {
    return ClassificationSchemeNames.getKey(classificationSchemeName, 2);
  }

  /**
   * Only UDDI_TYPES_CATEGORIZATION_SCHEME depends on the version: exactly 3 selects the uddi: key,
   * and any other number, such as 2 or 4, selects the uuid: key. The other two schemes ignore
   * uddiVersion. A null argument throws NullPointerException from the switch before reaching
   * default.
   */
  public static String getKey( final ClassificationSchemeNames classificationSchemeName, final int uddiVersion ) {
    String key;
    switch (classificationSchemeName) {
      case UDDI_TYPES_CATEGORIZATION_SCHEME:
        if (uddiVersion  == 3) {
          key = "uddi:uddi.org:categorization:types";
        }
        else {
          key = "uuid:c1acf26d-9672-4404-9d70-39b756e62ab4";
        }
        break;
      case EXTENDED_TYPES_CATEGORIZATION_SCHEME:
        key = "uuid:f28b33b7-caa4-4001-a93b-372df0ab7ee7";
        break;
      case SERVICE_INPUT_CATEGORIZATION_SCHEME:
        key = "uuid:43be0062-108a-432c-ba30-e70a71a66d30";
        break;
      default:
        throw new IllegalArgumentException("Not standard classification scheme: " + classificationSchemeName);
    }
    return key;
  }

  /**
   * Names are independent of the registry version, so ClassificationSchemeQuery can use them as
   * map keys for any version.
   */
  public static String getName( final ClassificationSchemeNames classificationSchemeName ) {
    String name;
    switch (classificationSchemeName) {
      case UDDI_TYPES_CATEGORIZATION_SCHEME:
        name = "uddi-org:types";
        break;
      case EXTENDED_TYPES_CATEGORIZATION_SCHEME:
        name =  "Extended Types Categorization Scheme";
        break;
      case SERVICE_INPUT_CATEGORIZATION_SCHEME:
        name =  "Service Input Categorization Scheme";
        break;
      default:
        throw new IllegalArgumentException("Not standard classification scheme: " + classificationSchemeName);
    }
    return name;
  }
}
