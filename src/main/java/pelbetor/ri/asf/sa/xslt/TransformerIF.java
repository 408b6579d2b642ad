package pelbetor.ri.asf.sa.xslt;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;

import org.jdom.Document;

import pelbetor.ri.asf.sa.uddi.ServiceParameter;

/**
 * Transforms service results with an XSLT, the service parameters passed as XSLT parameters.
 */
public interface TransformerIF {

	/**
	 * Sets an output property (javax.xml.transform.OutputKeys) of the following transforms.
	 */
	public void setOutputProperty(String name, String value);

	/**
	 * Transforms the XML with the XSLT into the writer.
	 */
	public void transform(Reader xml, Reader xslt, List<ServiceParameter> parameters, Writer out) throws IOException, TransformerException;

	/**
	 * Transforms the document with the XSLT into a document.
	 */
	public Document transform(Document xml, Reader xslt, List<ServiceParameter> parameters) throws IOException, TransformerException;

	/**
	 * Returns the transformer of the last transform, null before the first.
	 */
	public Transformer getLastTransformer();
}
