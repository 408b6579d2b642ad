package pelbetor.ri.asf.sa.uddi;

/**
 * Holds tModel names as literal strings, so any change in spacing or case produces a different
 * name.
 */
public class CommonNames {
/**  Related Service Definition TModel name.  */
  public static final String RELATEDSERVICEDEFINITION_tMODELNAME         = "Related Service Definition";
  /**  HTML Definition TModel name.  */
  public static final String HTMLDEFINITION_tMODELNAME                   = "HTML Definition";
  /**  MSExcel XML Definition TModel name.  */
  @SuppressWarnings ({"unused", "WeakerAccess"})
  public static final String MSEXCELXMLDEFINITION_tMODELNAME             = "MSExcel XML Definition";
  }
