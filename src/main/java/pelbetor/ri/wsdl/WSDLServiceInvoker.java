/*
 * Reads a WSDL once, at construction, and turns one SOAP operation into a fixed request shape:
 * endpoint, SOAPAction, request element name and an ordered list of Field descriptors.
 * readOperation picks the service, port, binding and operation and chooses rpc or document style.
 * For document style, readElementFields and readComplexTypeFields walk the schema DOM to collect
 * the fields. getParameterList exposes these fields as ServiceParameter objects. invoke fills a
 * SOAP body from the caller's values in field order, sends it through UDDIQuery and returns the
 * first body child.
 */
package pelbetor.ri.wsdl;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.w3c.dom.Node;

import pelbetor.ri.asf.sa.service.ServiceInvocationProviderIF;
import pelbetor.ri.asf.sa.uddi.ExtSOAPFactory;
import pelbetor.ri.asf.sa.uddi.ServiceDetails;
import pelbetor.ri.asf.sa.uddi.ServiceParameter;
import pelbetor.ri.asf.sa.uddi.ServiceParameterException;
import pelbetor.ri.asf.sa.uddi.UDDIQuery;

/**
 * Invokes the first operation of the first port of the first service a WSDL describes, with SOAP
 * (the Axis SAAJ implementation) at the port's soap:address. Its parameters are the operation's
 * input message parts; for a document-style part (an element) the child elements and attributes
 * of that element in the WSDL's schema. The result is the first element of the response body.
 */
public class WSDLServiceInvoker implements ServiceInvocationProviderIF {

	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	private static final String SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/** One parameter of the call: an element (or attribute) of the request. */
	private static class Field {
		String name;
		String type;
		String namespace;		// namespace of a qualified element, null if unqualified
		/**
		 * Attribute fields never get a namespace, and invoke adds them with addAttribute instead
		 * of as child elements.
		 */
		boolean attribute;
		boolean required;
		/**
		 * Set when maxOccurs is unbounded or above 1; invoke then spreads a String[] value into
		 * one element per entry.
		 */
		boolean list;
		/**
		 * Comes from the schema's fixed attribute, else from default; invoke sends it when the
		 * caller gives no value.
		 */
		String defaultValue;
	}

	private final URL wsdlURL;
	/**
	 * The constructor throws when no soap:address is found, so after construction this is never
	 * null.
	 */
	private String endpoint;
	/**
	 * Stays empty when the operation gives no soapAction URI; invoke sends the header either way.
	 */
	private String soapAction = "";
	private QName requestName;
	/**
	 * invoke writes the request in this order, which follows the message's part order or the
	 * schema's declaration order.
	 */
	private final List<Field> fields = new ArrayList<Field>();

	/**
	 * Reads the WSDL.
	 * @param wsdlURL the WSDL's URL
	 * @throws WSDLException if the WSDL can not be read or describes no SOAP operation
	 */
	public WSDLServiceInvoker(URL wsdlURL) throws WSDLException {
		this.wsdlURL = wsdlURL;
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		reader.setFeature("javax.wsdl.verbose", false);
		// importDocuments makes the reader load imported WSDL documents; verbose off stops
		// progress output.
		reader.setFeature("javax.wsdl.importDocuments", true);
		Definition definition = reader.readWSDL(wsdlURL.toString());
		readOperation(definition);
	}

	@SuppressWarnings("unchecked")
	private void readOperation(Definition definition) throws WSDLException {
		if (definition.getServices().isEmpty()) {
			throw new WSDLException(WSDLException.INVALID_WSDL, "No service in " + wsdlURL);
		}
		// Taken as the first entry of the services map in its iteration order; the same holds for
		// the port below.
		Service service = (Service) definition.getServices().values().iterator().next();
		if (service.getPorts().isEmpty()) {
			throw new WSDLException(WSDLException.INVALID_WSDL, "No port in " + wsdlURL);
		}
		Port port = (Port) service.getPorts().values().iterator().next();
		// When several soap:address elements are present, the last one wins.
		for (Object ext : port.getExtensibilityElements()) {
			if (ext instanceof SOAPAddress) {
				endpoint = ((SOAPAddress) ext).getLocationURI();
			}
		}
		Binding binding = port.getBinding();
		if (endpoint == null || binding == null || binding.getBindingOperations().isEmpty()) {
			throw new WSDLException(WSDLException.INVALID_WSDL, "No SOAP operation in " + wsdlURL);
		}
		// Style defaults to document, is overridden by the soap:binding style and then by the
		// soap:operation style, so the operation's own value wins.
		String style = "document";
		for (Object ext : binding.getExtensibilityElements()) {
			if (ext instanceof SOAPBinding && ((SOAPBinding) ext).getStyle() != null) {
				style = ((SOAPBinding) ext).getStyle();
			}
		}
		BindingOperation bindingOperation = (BindingOperation) binding.getBindingOperations().get(0);
		for (Object ext : bindingOperation.getExtensibilityElements()) {
			if (ext instanceof SOAPOperation) {
				SOAPOperation soapOperation = (SOAPOperation) ext;
				if (soapOperation.getSoapActionURI() != null) soapAction = soapOperation.getSoapActionURI();
				if (soapOperation.getStyle() != null) style = soapOperation.getStyle();
			}
		}
		// The rpc wrapper uses the soap:body namespace when given, else the target namespace;
		// document style does not use it.
		String bodyNamespace = definition.getTargetNamespace();
		if (bindingOperation.getBindingInput() != null) {
			for (Object ext : bindingOperation.getBindingInput().getExtensibilityElements()) {
				if (ext instanceof SOAPBody && ((SOAPBody) ext).getNamespaceURI() != null) {
					bodyNamespace = ((SOAPBody) ext).getNamespaceURI();
				}
			}
		}
		javax.wsdl.Operation operation = bindingOperation.getOperation();
		// getOrderedParts(null) returns every part in message order; an operation without an input
		// message yields no fields.
		List<Part> parts = (operation.getInput() == null || operation.getInput().getMessage() == null)
				? new ArrayList<Part>() : operation.getInput().getMessage().getOrderedParts(null);

		if (style.equals("rpc")) {
			// rpc: the operation's element holds one unqualified element per part
			requestName = new QName(bodyNamespace, operation.getName());
			for (Part part : parts) {
				Field field = new Field();
				field.name = part.getName();
				// A part typed outside XML Schema, or declared by element so its type is null, is
				// reported as string.
				field.type = typeName(part.getTypeName());
				// rpc parts have no minOccurs, so every one is marked required.
				field.required = true;
				fields.add(field);
			}
		} else {
			// document: the body holds the part's element with its schema children
			Part part = null;
			// Only the first part declared by element is used; any other parts are ignored.
			for (Part p : parts) {
				if (p.getElementName() != null) {
					part = p;
					break;
				}
			}
			if (part == null) {
				throw new WSDLException(WSDLException.INVALID_WSDL, "No input element for operation " + operation.getName() + " in " + wsdlURL);
			}
			requestName = part.getElementName();
			// If no matching schema declaration is found, the request element is sent without
			// children.
			readElementFields(definition, requestName);
		}
	}

	// Reads the attributes and child elements of the schema declaration of the element
	private void readElementFields(Definition definition, QName elementName) {
		if (definition.getTypes() == null) return;
		for (Object ext : definition.getTypes().getExtensibilityElements()) {
			if (!(ext instanceof Schema)) continue;
			org.w3c.dom.Element schema = ((Schema) ext).getElement();
			// Only inline schemas whose targetNamespace equals the element's namespace are
			// searched; a missing targetNamespace attribute reads as the empty string.
			if (!elementName.getNamespaceURI().equals(schema.getAttribute("targetNamespace"))) continue;
			org.w3c.dom.Element elementDecl = findChild(schema, "element", elementName.getLocalPart());
			if (elementDecl == null) continue;
			// An anonymous complexType inside the element is preferred; otherwise the type
			// attribute names a top-level complexType of the same schema, matched by local name
			// alone.
			org.w3c.dom.Element complexType = findChild(elementDecl, "complexType", null);
			if (complexType == null && elementDecl.hasAttribute("type")) {
				complexType = findChild(schema, "complexType", localName(elementDecl.getAttribute("type")));
			}
			if (complexType != null) {
				// With elementFormDefault qualified, child elements are sent in the request
				// element's namespace; otherwise they have none.
				String childNamespace = "qualified".equals(schema.getAttribute("elementFormDefault")) ? elementName.getNamespaceURI() : null;
				readComplexTypeFields(complexType, childNamespace);
			}
			// The first matching declaration ends the search, even when it has no complex type.
			return;
		}
	}

	private void readComplexTypeFields(org.w3c.dom.Element complexType, String childNamespace) {
		for (Node node = complexType.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!isXsd(node)) continue;
			org.w3c.dom.Element decl = (org.w3c.dom.Element) node;
			String kind = decl.getLocalName();
			// Model groups are flattened recursively into one list, so nested sequences and every
			// choice alternative become fields.
			if (kind.equals("sequence") || kind.equals("all") || kind.equals("choice")) {
				readComplexTypeFields(decl, childNamespace);
			} else if (kind.equals("element") || kind.equals("attribute")) {
				Field field = new Field();
				field.attribute = kind.equals("attribute");
				// A ref declaration takes the local name of the referenced element or attribute.
				field.name = decl.hasAttribute("name") ? decl.getAttribute("name") : localName(decl.getAttribute("ref"));
				// Only built-in XML Schema types keep their name; any other named type, including
				// a complex one, is reported as string.
				field.type = decl.hasAttribute("type") ? localNameIfXsd(decl, decl.getAttribute("type")) : "string";
				field.namespace = field.attribute ? null : childNamespace;
				if (field.attribute) {
					field.required = "required".equals(decl.getAttribute("use"));
				} else {
					// An absent minOccurs reads as empty, so only an explicit 0 makes an element
					// optional.
					field.required = !"0".equals(decl.getAttribute("minOccurs"));
					String maxOccurs = decl.getAttribute("maxOccurs");
					// For example, maxOccurs 3 or unbounded gives a list, while 1 or absent does
					// not; an absent value is skipped before parseInt.
					field.list = maxOccurs.equals("unbounded") || (maxOccurs.length() > 0 && Integer.parseInt(maxOccurs) > 1);
				}
				// fixed takes precedence over default when both are present.
				if (decl.hasAttribute("fixed")) field.defaultValue = decl.getAttribute("fixed");
				else if (decl.hasAttribute("default")) field.defaultValue = decl.getAttribute("default");
				fields.add(field);
			}
		}
	}

	private static boolean isXsd(Node node) {
		return node.getNodeType() == Node.ELEMENT_NODE && XSD_NS.equals(node.getNamespaceURI());
	}

	private static org.w3c.dom.Element findChild(org.w3c.dom.Element parent, String kind, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Matches only a direct XML Schema child of this kind; name is compared with the name
			// attribute only when it is non-null.
			if (isXsd(node) && node.getLocalName().equals(kind)
					&& (name == null || name.equals(((org.w3c.dom.Element) node).getAttribute("name")))) {
				return (org.w3c.dom.Element) node;
			}
		}
		return null;
	}

	private static String localName(String prefixedName) {
		// For example, xs:int gives int; a name without a colon comes back whole because indexOf
		// returns -1.
		return prefixedName.substring(prefixedName.indexOf(':') + 1);
	}

	// The local name of an XML Schema type, "string" for other types
	private static String localNameIfXsd(org.w3c.dom.Element decl, String prefixedName) {
		int colon = prefixedName.indexOf(':');
		// The prefix is resolved in the declaration's scope; an unprefixed name resolves through
		// the default namespace, which is looked up with null.
		String namespace = decl.lookupNamespaceURI(colon < 0 ? null : prefixedName.substring(0, colon));
		return XSD_NS.equals(namespace) ? localName(prefixedName) : "string";
	}

	private static String typeName(QName type) {
		return (type != null && XSD_NS.equals(type.getNamespaceURI())) ? type.getLocalPart() : "string";
	}

	/**
	 * Returns the operation's parameters (new ones on each call).
	 */
	@Override
	public List<ServiceParameter> getParameterList() throws ServiceParameterException {
		List<ServiceParameter> parameters = new ArrayList<ServiceParameter>();
		for (Field field : fields) {
			// Every parameter is typed in the xsd type system and marked Required or Optional from
			// the field's required flag.
			parameters.add(new ServiceParameter(field.name, field.type, "xsd", field.defaultValue,
					field.required ? "Required" : "Optional", null, field.list, "array"));
		}
		return parameters;
	}

	/**
	 * Calls the operation with the values of the service's parameters of the same names.
	 * @return the first element of the response body, as a JDOM Document
	 * @throws ServiceException on a failed call or a SOAP fault
	 */
	@Override
	public Object invoke(ServiceDetails serviceDetails) throws ServiceException {
		try {
			SOAPFactory soapFactory = ExtSOAPFactory.getSOAPFactory();
			SOAPMessage soapRequest = ExtSOAPFactory.createSOAPMessage();
			soapRequest.getMimeHeaders().addHeader("SOAPAction", soapAction);
			// The request element has an empty prefix and the namespace chosen in readOperation.
			SOAPBodyElement request = soapRequest.getSOAPBody().addBodyElement(
					soapFactory.createName(requestName.getLocalPart(), "", requestName.getNamespaceURI()));
			for (Field field : fields) {
				ServiceParameter parameter = serviceDetails.getParameter(field.name);
				Object value = (parameter == null ? null : parameter.getValue());
				// A missing parameter or null value falls back to the schema's fixed or default
				// value; a field still without a value is left out, even when it is required.
				if (value == null) value = field.defaultValue;
				if (value == null) continue;
				// Only a String[] is spread into repeated elements or attributes; any other value
				// is written once.
				Object[] values = (value instanceof String[]) ? (Object[]) value : new Object[] { value };
				for (Object v : values) {
					String text = toText(v, field, parameter);
					if (field.attribute) {
						request.addAttribute(soapFactory.createName(field.name), text);
					} else {
						// A qualified child gets the field's namespace with an empty prefix; an
						// unqualified child gets no namespace.
						SOAPElement child = (field.namespace == null)
								? request.addChildElement(soapFactory.createName(field.name))
								: request.addChildElement(soapFactory.createName(field.name, "", field.namespace));
						child.addTextNode(text);
					}
				}
			}
			Document responseDoc = UDDIQuery.call(soapRequest, endpoint);
			// Body and Fault are looked up only in the SOAP 1.1 envelope namespace.
			Element body = responseDoc.getRootElement().getChild("Body", Namespace.getNamespace(SOAP_ENV_NS));
			if (body == null || body.getChildren().isEmpty()) {
				throw new ServiceException("No response body from " + endpoint);
			}
			Element result = (Element) body.getChildren().get(0);
			// A fault is recognised only as the first body child, and its faultstring becomes the
			// exception message.
			if (result.getName().equals("Fault") && SOAP_ENV_NS.equals(result.getNamespaceURI())) {
				throw new ServiceException("SOAP fault from " + endpoint + ": " + result.getChildTextTrim("faultstring"));
			}
			// detach removes the element from the response so that it can become the root of a new
			// Document.
			return new Document((Element) result.detach());
		} catch (ServiceException e) {
			// A ServiceException raised above passes through unchanged; every other failure is
			// printed and then wrapped.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e);
		}
	}

	// A value as request text: a date in the parameter's pattern or the XML Schema format
	private static String toText(Object value, Field field, ServiceParameter parameter) {
		if (value instanceof Date) {
			// The parameter's own pattern wins. Otherwise a field of type date gets yyyy-MM-dd,
			// and every other type gets a date-time without zone, formatted in the default time
			// zone.
			String pattern = (parameter != null && parameter.getPattern() != null) ? parameter.getPattern()
					: field.type.equals("date") ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss";
			return new SimpleDateFormat(pattern).format((Date) value);
		}
		// Non-date values are written with toString, so numbers and booleans appear in Java's own
		// text form.
		return value.toString();
	}
}
