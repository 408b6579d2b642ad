/*
 * Holds one category entry: the classification scheme name, the key value and an optional key
 * name.
 */
package pelbetor.ri.asf.sa.uddi;

public class CategoryKeyValue {

  private String classificationSchemeName;
  private String keyValue;
  private String keyName;

  /**
   * Leaves keyName null, so getKeyName returns null; no setter exists for it, so only the
   * three-argument constructor can ever supply a name.
   */
  public CategoryKeyValue( final String classificationSchemeName,final String keyValue ) {
    this.classificationSchemeName = classificationSchemeName;
    this.keyValue = keyValue;
  }

  public CategoryKeyValue( final String classificationSchemeName,final String keyValue,final String keyName ) {
    this.classificationSchemeName = classificationSchemeName;
    this.keyValue = keyValue;
    this.keyName = keyName;
  }

  public void setClassificationSchemeName( final String classificationSchemeName ) {
    this.classificationSchemeName = classificationSchemeName;
  }

  public void setKeyValue( final String keyValue ) {
    this.keyValue = keyValue;
  }

  public String getClassificationSchemeName() {
    return classificationSchemeName;
  }

  public String getKeyValue() {
    return keyValue;
  }

  public String getKeyName() {
    return keyName;
  }
}
