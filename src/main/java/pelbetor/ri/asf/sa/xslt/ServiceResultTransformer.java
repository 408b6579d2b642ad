/*
 * Runs XSLT transforms on service results, either from a reader into a writer or from a JDOM
 * document into a new document. Each transform builds a fresh Transformer from the XSLT, applies
 * every output property set so far, and passes each service parameter whose value converts to text
 * as an XSLT parameter. The transformer from the latest successful build is kept for
 * getLastTransformer, so each transform overwrites that shared field.
 */
package pelbetor.ri.asf.sa.xslt;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

import pelbetor.ri.asf.sa.uddi.ServiceParameter;
import pelbetor.ri.util.ExtString;

/**
 * Transforms service results with an XSLT (javax.xml.transform); each service parameter with a
 * value is passed as the XSLT parameter of its name.
 */
public class ServiceResultTransformer implements TransformerIF {

	/**
	 * Collects properties across calls; each is copied into a transformer only when that
	 * transformer is built.
	 */
	private final Properties outputProperties = new Properties();
	private Transformer lastTransformer;

	/**
	 * Makes a transformer.
	 */
	public ServiceResultTransformer() {
	}

	@Override
	public void setOutputProperty(String name, String value) {
		// Affects only transforms started after this call; a transformer already returned by
		// getLastTransformer keeps its old settings.
		outputProperties.setProperty(name, value);
	}

	@Override
	public void transform(Reader xml, Reader xslt, List<ServiceParameter> parameters, Writer out) throws IOException, TransformerException {
		newTransformer(xslt, parameters).transform(new StreamSource(xml), new StreamResult(out));
		// The writer is flushed but not closed, so the caller still owns it.
		out.flush();
	}

	@Override
	public Document transform(Document xml, Reader xslt, List<ServiceParameter> parameters) throws IOException, TransformerException {
		JDOMResult result = new JDOMResult();
		newTransformer(xslt, parameters).transform(new JDOMSource(xml), result);
		return result.getDocument();
	}

	@Override
	public Transformer getLastTransformer() {
		return lastTransformer;
	}

	private Transformer newTransformer(Reader xslt, List<ServiceParameter> parameters) throws IOException, TransformerException {
		// A null stylesheet fails here, before any factory is created.
		if (xslt == null) {
			throw new IOException("No XSLT document");
		}
		Source xsltSource = new StreamSource(xslt);
		Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSource);
		transformer.setOutputProperties(outputProperties);
		if (parameters != null) {
			for (ServiceParameter parameter : parameters) {
				String value = toParameterValue(parameter);
				// Parameters with a null value are not set, so the stylesheet's own default for
				// that parameter stays in effect.
				if (value != null) {
					transformer.setParameter(parameter.getParameterName(), value);
				}
			}
		}
		// Assigned only after the stylesheet compiled, so a failed build leaves the previous
		// transformer in place.
		lastTransformer = transformer;
		return transformer;
	}

	// A value as text: a list of values joined by commas, a date in the parameter's pattern
	private static String toParameterValue(ServiceParameter parameter) {
		Object value = parameter.getValue();
		if (value == null) {
			return null;
		} else if (value instanceof String[]) {
			return ExtString.join((String[]) value, ",");
		} else if (value instanceof Date && parameter.getPattern() != null) {
			// A Date with no pattern falls through to toString below.
			return new SimpleDateFormat(parameter.getPattern()).format((Date) value);
		}
		return value.toString();
	}
}
