package pelbetor.ri.asf.sa.uddi;

import java.io.Serializable;

/**
 * One categorization of a service parameter: scheme, key value, identifier type and recursion.
 */
public class ServiceParameterCategory implements Serializable {
  static final long serialVersionUID = 2645866779243749234L;
  private String categorizationScheme;
  private String keyValue;
  private ServiceParameterUIRType idType;
  private String recursion;

  
  /**
   * The identifier type defaults to LUID.
   */
  public ServiceParameterCategory(String categorizationScheme, String keyValue, String recursion) {
      this(categorizationScheme, keyValue, ServiceParameterUIRType.LUID, recursion);
  }
  
  
  /**
   * Creates a new ServiceParameterCategory object. A null idType becomes
   * LUID and a null recursion becomes "all".
   *
   * @param  categorizationScheme  the categorization scheme
   * @param  keyValue              the key value
   * @param  idType                the identifier type
   * @param  recursion             the recursion
   */
  public ServiceParameterCategory(String categorizationScheme,
                                  String keyValue,
                                  ServiceParameterUIRType idType, 
                                  String recursion) {
    super();
    this.categorizationScheme = categorizationScheme;
    this.keyValue = keyValue;
    this.idType = (idType == null) ? ServiceParameterUIRType.LUID : idType;
    // Only the constructor lowercases; setRecursion stores the value as given.
    this.recursion = (recursion == null) ? "all" : recursion.toLowerCase();
  }

  /**
   * Returns the categorizationScheme.
   *
   * @return  String
   */
  public String getCategorizationScheme() {
    return categorizationScheme;
  }

  /**
   * Sets the categorizationScheme.
   *
   * @param  categorizationScheme  The categorizationScheme to set
   */
  public void setCategorizationScheme(String categorizationScheme) {
    this.categorizationScheme = categorizationScheme;
  }

  /**
   * Returns the keyValue.
   *
   * @return  String
   */
  public String getKeyValue() {
    return keyValue;
  }

  /**
   * Sets the keyValue.
   *
   * @param  keyValue  The keyValue to set
   */
  public void setKeyValue(String keyValue) {
    this.keyValue = keyValue;
  }

  /**
   * Returns the recursion.
   *
   * @return  String
   */
  public String getRecursion() {
    return recursion;
  }

  /**
   * Sets the recursion.
   *
   * @param  recursion  The recursion to set
   */
  public void setRecursion(String recursion) {
    // Not lowercased and not defaulted, unlike the constructor.
    this.recursion = recursion;
  }

  /**
   * Returns the idType.
   *
   * @return  ServiceParameterUIRType
   */
  public ServiceParameterUIRType getIdType() {
    return idType;
  }

  /**
   * Sets the idType.
   *
   * @param  idType  The idType to set
   */
  public void setIdType(ServiceParameterUIRType idType) {
    // Stored as given; null is not replaced with LUID here.
    this.idType = idType;
  }
}
