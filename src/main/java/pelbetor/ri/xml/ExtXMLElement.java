package pelbetor.ri.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * JDOM (1.x) element, document and XPath utility methods. XPath is evaluated by jaxen, whose
 * extension functions (upper-case(), lower-case(), ends-with(), ...) are available.
 */
public class ExtXMLElement {

	// XPath evaluation
	////////////////////

	private static XPath newXPath(String xpath, Map<String, String> nsMap) throws JDOMException {
		// With a null nsMap no prefixes are registered, so the XPath can only use unprefixed
		// names.
		XPath xp = XPath.newInstance(xpath);
		if (nsMap != null) {
			for (Map.Entry<String, String> ns : nsMap.entrySet()) {
				xp.addNamespace(ns.getKey(), ns.getValue());
			}
		}
		return xp;
	}

	/**
	 * JDOM 1.x selectNodes returns a raw List; its items may be elements, attributes, text or
	 * plain values.
	 */
	@SuppressWarnings("unchecked")
	private static List<Object> selectNodes(Object context, String xpath, Map<String, String> nsMap) throws JDOMException {
		return newXPath(xpath, nsMap).selectNodes(context);
	}

	private static List<Element> elementsOf(List<Object> nodes) {
		List<Element> elements = new ArrayList<Element>();
		for (Object node : nodes) {
			// Attributes, text and other non-element results are dropped, so an XPath that selects
			// only attributes yields an empty list.
			if (node instanceof Element) {
				elements.add((Element) node);
			}
		}
		return elements;
	}

	private static String valueOf(Object node) {
		if (node instanceof Element) {
			return ((Element) node).getValue();
		} else if (node instanceof Attribute) {
			return ((Attribute) node).getValue();
		} else if (node instanceof Content) {
			return ((Content) node).getValue();
		}
		// Any other result, such as a value returned by an XPath function, falls back to toString;
		// null stays null.
		return (node == null ? null : node.toString());
	}

	/**
	 * Returns the elements the XPath selects in the document.
	 */
	public static List<Element> getXPathElements(Document doc, String xpath) throws JDOMException {
		return getXPathElements(doc, xpath, null);
	}

	/**
	 * Returns the elements the XPath selects in the document, the namespace prefixes of the
	 * XPath mapped to namespace URIs by nsMap.
	 */
	public static List<Element> getXPathElements(Document doc, String xpath, Map<String, String> nsMap) throws JDOMException {
		return elementsOf(selectNodes(doc, xpath, nsMap));
	}

	/**
	 * Returns the elements the XPath selects from the element. An absolute XPath starts at the
	 * root of the element's tree, also when that tree is not in a document.
	 * @throws IllegalArgumentException if the XPath is not valid
	 */
	public static List<Element> getXPathElements(Element el, String xpath) {
		// Only a topmost element can be given a Document, so walk up from el first.
		Element root = el;
		while (root.getParentElement() != null) {
			root = root.getParentElement();
		}
		// jaxen finds the root of an absolute path through the document
		boolean detached = (root.getDocument() == null);
		if (detached) {
			// The temporary document is dropped in the finally block, so el's tree is left
			// detached, as it was given.
			new Document(root);
		}
		try {
			return elementsOf(selectNodes(el, xpath, null));
		} catch (JDOMException e) {
			// The checked JDOMException is wrapped, so callers of this overload need not declare
			// it.
			throw new IllegalArgumentException("Invalid XPath " + xpath, e);
		} finally {
			if (detached) {
				// Runs even when the XPath is invalid or evaluation throws.
				root.getDocument().removeContent(root);
			}
		}
	}

	/**
	 * Returns the first element the XPath selects in the document, null if none.
	 */
	public static Element getXPathElement(Document doc, String xpath) throws JDOMException {
		List<Element> elements = getXPathElements(doc, xpath);
		return (elements.isEmpty() ? null : elements.get(0));
	}

	/**
	 * Returns the first element the XPath selects in the document, null if none; namespace
	 * prefixes of the XPath are mapped to namespace URIs by nsMap.
	 * @throws IllegalArgumentException if the XPath is not valid
	 */
	public static Element getXPathElement(Document doc, String xpath, Map<String, String> nsMap) {
		try {
			List<Element> elements = getXPathElements(doc, xpath, nsMap);
			return (elements.isEmpty() ? null : elements.get(0));
		} catch (JDOMException e) {
			throw new IllegalArgumentException("Invalid XPath " + xpath, e);
		}
	}

	/**
	 * Returns the string values of the nodes (elements, attributes, text) the XPath selects.
	 */
	public static List<String> getXPathValues(Document doc, String xpath) throws JDOMException {
		List<String> values = new ArrayList<String>();
		for (Object node : selectNodes(doc, xpath, null)) {
			values.add(valueOf(node));
		}
		return values;
	}

	/**
	 * Returns the string value of the first node the XPath selects, null if none.
	 */
	public static String getXPathValue(Document doc, String xpath) throws JDOMException {
		// selectSingleNode returns null when nothing is selected.
		Object node = newXPath(xpath, null).selectSingleNode(doc);
		return (node == null ? null : valueOf(node));
	}

	// Building elements
	/////////////////////

	/**
	 * Adds a child element with the text to the parent.
	 * @return the new child element
	 */
	public static Element addTextElement(Element parent, String name, String text) {
		Element child = addElement(parent, name);
		child.setText(text);
		return child;
	}

	/**
	 * Adds an empty child element, to hold text, to the parent.
	 * @return the new child element
	 */
	public static Element addTextElement(Element parent, String name) {
		return addElement(parent, name);
	}

	/**
	 * Adds a child element, in the parent's namespace, to the parent.
	 * @return the new child element
	 */
	public static Element addElement(Element parent, String name) {
		// The child takes the parent's namespace rather than none, so an unprefixed name under a
		// namespaced parent stays in that namespace.
		Element child = new Element(name, parent.getNamespace());
		parent.addContent(child);
		return child;
	}

	/**
	 * Sets the text of the named child, adding the child if it is missing.
	 */
	public static void setChildElementValue(Element parent, String childName, String value) {
		// Looks the child up in the same namespace that addElement gives it. Only the first child
		// with this name is updated.
		Element child = parent.getChild(childName, parent.getNamespace());
		if (child == null) {
			addTextElement(parent, childName, value);
		} else {
			child.setText(value);
		}
	}

	/**
	 * Returns the trimmed text of the element, null for a null element or empty text.
	 */
	public static String findTextInElement(Element el) {
		if (el == null) {
			return null;
		}
		String text = el.getTextTrim();
		// Uses only the element's own text, trimmed; whitespace-only text gives null as well.
		return (text.length() == 0 ? null : text);
	}

	/**
	 * Returns the trimmed text of the named child of the element, null if there is none or it is empty.
	 */
	public static String findTextInElement(Element el, String childName) {
		return (el == null ? null : findTextInElement(el.getChild(childName, el.getNamespace())));
	}

	// Reading and writing documents
	/////////////////////////////////

	/**
	 * Returns the document as compact XML text.
	 */
	public static String toString(Document doc) {
		return new XMLOutputter(Format.getCompactFormat()).outputString(doc);
	}

	/**
	 * Returns the document as indented XML text.
	 */
	public static String toPrettyString(Document doc) {
		return new XMLOutputter(Format.getPrettyFormat()).outputString(doc);
	}

	/**
	 * Parses the XML text.
	 */
	public static Document toDocument(String xml) throws JDOMException, IOException {
		return new SAXBuilder().build(new StringReader(xml));
	}

	/**
	 * Reads the XML document at the URL.
	 * @return the document, null (the error printed) if it can not be read or parsed
	 */
	public static Document toDocument(URL url) {
		if (url == null) {
			return null;
		}
		try {
			return new SAXBuilder().build(url);
		} catch (Exception e) {
			// Failures are printed, not thrown, so callers get null both for a null URL and for a
			// read or parse error.
			System.out.println("Unable to read XML from " + url + ": " + e);
			return null;
		}
	}

	/**
	 * Parses the XML read from the stream.
	 */
	public static Document toDocument(InputStream in) throws JDOMException, IOException {
		return new SAXBuilder().build(in);
	}

	/**
	 * Parses the XML text.
	 */
	public static Document buildDocument(String xml) throws JDOMException, IOException {
		return toDocument(xml);
	}

	/**
	 * Writes the document, indented, to the file.
	 */
	public static void write(Document doc, File file) throws IOException {
		// The file is overwritten and closed even when output fails.
		try (OutputStream out = new FileOutputStream(file)) {
			new XMLOutputter(Format.getPrettyFormat()).output(doc, out);
		}
	}
}
