package pelbetor.ri.asf.sa.service;

import java.net.URL;

/**
 * How a service is invoked: the kind of invocation provider and the URL of the
 * document it works from (WSDL, web method, URL method or Oracle SQL document).
 */
public class ServiceInvokerDetails {

	/** The kinds of invocation provider. */
	public enum Type {
		/**
		 * Each constant selects the invocation provider, and the document at url depends on it:
		 * WSDL, web method, URL method or Oracle SQL document.
		 */
		WSDL,
		WEBMETHOD,
		URL,
		ORACLE
	}

	private URL url;
	private Type type;

	/**
	 * Creates the invoker details.
	 * @param url the URL of the invoker's document.
	 * @param type the kind of invocation provider.
	 */
	public ServiceInvokerDetails(URL url, Type type) {
		// Both values are stored as given, without checks.
		this.url = url;
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public URL getUrl() {
		return url;
	}
}
