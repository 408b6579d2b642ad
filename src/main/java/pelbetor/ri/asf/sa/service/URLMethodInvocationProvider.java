/*
 * Calls a service by filling parameter values into a URL template and fetching the response as
 * bytes through the service's HTTP client. Each placeholder is a colon followed by a parameter
 * name, and each value is URL-encoded. Dates can be formatted with a pattern. Array values either
 * fill repeated placeholders in order or are joined into one value.
 */
package pelbetor.ri.asf.sa.service;

import pelbetor.ri.asf.sa.uddi.ClassificationSchemeNames;
import pelbetor.ri.asf.sa.uddi.CommonKeyValues;
import pelbetor.ri.asf.sa.uddi.ServiceDetails;
import pelbetor.ri.asf.sa.uddi.ServiceParameter;
import pelbetor.ri.asf.sa.uddi.ServiceParameterException;
import pelbetor.ri.util.ExtString;

import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.rpc.ServiceException;

public class URLMethodInvocationProvider implements ServiceInvocationProviderIF {

	public URLMethodInvocationProvider() {
		
	}
	
	public Object invoke(ServiceDetails serviceDetails) throws ServiceException {
		// The template URL comes from the service binding registered under the URL-method key of
		// the extended types scheme.
		URL url = serviceDetails.getCommonTypeBindingURL(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.urlmethodSpec);
		return invoke(serviceDetails, url);
	}
	
	public Object invoke(ServiceDetails serviceDetails, URL url) throws ServiceException {
		try {
			String urlRequest = url.toString();
			// Copying into a new list lets the sort below reorder it without reordering the
			// collection the service returned.
			List<ServiceParameter> parameters = new ArrayList<ServiceParameter>(serviceDetails.getParameters());
			// longer names first, so that a name that begins another does not replace part of its placeholder
			parameters.sort((first, second) -> second.getParameterName().length() - first.getParameterName().length());
			for (ServiceParameter parameter : parameters ) {
				String 	parameterName  = parameter.getParameterName();
				Object 	parameterValue = parameter.getValue();
				// Null values are skipped, so their placeholders stay in the URL as written.
				if (parameterValue != null) {
					if (parameterValue instanceof String[]) {
						String[] fieldValues = (String[]) parameterValue;
						// When the template has exactly as many placeholders as there are values,
						// each value fills the leftmost remaining placeholder in turn. For
						// example, three values and three occurrences of :tag give three separate
						// fields.
						int countReplacements = ExtString.countOccurrences(urlRequest, ":"+parameterName);
						if (fieldValues.length == countReplacements) {
							for (String fieldValue : fieldValues) {
								int position = urlRequest.indexOf(":"+parameterName);
								// indexOf is taken afresh on each pass because the previous
								// replacement has already removed the earlier placeholder.
								urlRequest = ExtString.replaceFrom(urlRequest, position, ":"+parameterName, URLEncoder.encode(fieldValue, "UTF-8"));
							}
						} else {
							String delimiter = parameter.getListDelimiter();
							// Otherwise the values are joined into one string. The delimiter
							// keywords array (or no delimiter), space and tab map to a comma, a
							// space and a tab; any other delimiter is used as written. For
							// example, values a and b with "space" become "a b", which encodes as
							// a+b.
							if (!ExtString.hasLength(delimiter) || ExtString.equalsIgnoreCase(delimiter, "array"))  {
								delimiter = ",";
							} else if (ExtString.equalsIgnoreCase(delimiter, "space")) {
								delimiter = " ";
							} else if (ExtString.equalsIgnoreCase(delimiter, "tab")) {
								delimiter = "\t";
							}
							// replace puts the same joined value into every remaining occurrence.
							urlRequest = urlRequest.replace(":"+parameterName, URLEncoder.encode(ExtString.join(fieldValues, delimiter), "UTF-8"));
						}
					} else {
						String fieldValue = parameterValue.toString();
						// A pattern applies only to Date values; every other value uses toString.
						if (parameter.getPattern() != null && parameterValue instanceof Date) {
							SimpleDateFormat formatter = new SimpleDateFormat(parameter.getPattern());
							fieldValue = formatter.format(parameterValue);
						}
						urlRequest = urlRequest.replace(":"+parameterName, URLEncoder.encode(fieldValue, "UTF-8"));
					}
				}
			}	
			
			// The finished string is parsed as a URL, and the call returns whatever bytes the
			// client fetches from it.
			return serviceDetails.getHttpClient().openHttp2Bytes(new URL(urlRequest));
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e);
		}
		
	}
	
	public List<ServiceParameter> getParameterList() throws ServiceParameterException {
		throw new ServiceParameterException("Unable to generate parameters for service provider");
	}
	
}
