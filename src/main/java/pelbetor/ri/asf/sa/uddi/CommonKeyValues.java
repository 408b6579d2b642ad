/*
 * Lists eight key value names; declaration order fixes each ordinal.
 */
package pelbetor.ri.asf.sa.uddi;

public enum CommonKeyValues {
  xsdResultSpec,
  result2XMLSpec,
  oraSQLSpec,
  webmethodSpec,
  urlmethodSpec,
  wsdlSpec,
  sdSpec,
  rawResultSpec;
}
