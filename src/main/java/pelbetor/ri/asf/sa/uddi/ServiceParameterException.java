/*
 * Checked exception carrying only a message text.
 */
package pelbetor.ri.asf.sa.uddi;

public class ServiceParameterException
    extends Exception {
  static final long serialVersionUID = -1651386491434242565L;

  public ServiceParameterException(String msg) {
    super(msg);

  }

}
