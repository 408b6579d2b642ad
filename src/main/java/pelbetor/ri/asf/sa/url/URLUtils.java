/*
 * Keeps the URL passed to the constructor, and offers runURLService, which uses neither that URL
 * nor the service details: it builds a JDOM document whose root element has an empty name.
 */
package pelbetor.ri.asf.sa.url;

import pelbetor.ri.asf.sa.uddi.ServiceDetails;

import java.io.IOException;
import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class URLUtils {

    private URL        url        = null;
  
    public URLUtils (URL url) throws JDOMException, IOException {
        this.url = url;
    }
    
    public Document runURLService(ServiceDetails serviceDetails) {
      
        try {
            
            Document parameterDocument = new Document(new Element(""));
            return parameterDocument;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
  
}
