package pelbetor.ri.asf.sa.uddi;

import java.lang.reflect.Constructor;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.soap.MessageFactoryImpl;
import org.apache.axis.soap.SOAPConnectionImpl;
import org.apache.axis.soap.SOAPFactoryImpl;

/**
 * Creates SOAP objects using the Axis SOAP implementation.
 *
 */
public class ExtSOAPFactory {

  private static final boolean USE_AXIS_SOAP_IMPL = true;

  /**
   * Factory method to create a new SOAPConnection instance
   *
   */
  public static SOAPConnection getSOAPConnection() throws SOAPException {
    // Each call returns a new Axis connection.
    return new SOAPConnectionImpl();
  }

  /**
   * Factory method to create a new SOAPMessage instance
   *
   */
  public static SOAPMessage createSOAPMessage() throws SOAPException {
    try {
      // Builds an Axis AttachmentsImpl by reflection with three null arguments and discards it.
      // Any failure, including the class being absent, is printed and ignored, so message creation
      // still goes ahead.
      final Class impl = Class.forName("org.apache.axis.attachments.AttachmentsImpl");
      final Constructor attachImplConstr = impl.getConstructors()[0];
      attachImplConstr.newInstance(null,null,null);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // The message always comes from the Axis MessageFactoryImpl, never from whichever SAAJ
    // provider is configured.
    return new MessageFactoryImpl().createMessage();
  }

  /**
   * Factory method to create a new SOAPFactory instance
   *
   */
  @SuppressWarnings ("unused")
  public static SOAPFactory getSOAPFactory() throws SOAPException {
    return new SOAPFactoryImpl();
  }
}
