/*
 * Calls a service by posting its parameters as form fields and returning the response body as
 * bytes. invoke looks up the endpoint from the service binding and hands off to the two-argument
 * invoke. That method builds name-value pairs and sends them through the service's HTTP client
 * with the call timeout, rejecting any status of 300 or above. invoke_old does the same over a
 * plain HttpURLConnection: it encodes the form body itself, applies connect and read timeouts, and
 * sends the service's security tokens as cookies.
 */
package pelbetor.ri.asf.sa.service;

import pelbetor.ri.asf.sa.security.SecurityTokenIF;
import pelbetor.ri.asf.sa.uddi.ClassificationSchemeNames;
import pelbetor.ri.asf.sa.uddi.CommonKeyValues;
import pelbetor.ri.asf.sa.uddi.ServiceDetails;
import pelbetor.ri.asf.sa.uddi.ServiceParameter;
import pelbetor.ri.asf.sa.uddi.ServiceParameterException;
import pelbetor.ri.util.ExtNet;
import pelbetor.ri.util.ExtString;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WebMethodInvocationProvider implements ServiceInvocationProviderIF {

	public WebMethodInvocationProvider() {
		
	}

	/**
	 * This provider cannot list its parameters, so every call throws.
	 */
	public List getParameterList() throws ServiceParameterException {
		throw new ServiceParameterException("Unable to generate parameters for service provider");
	}
	
	public Object invoke(ServiceDetails serviceDetails) throws ServiceException {
		// The endpoint comes from the binding under the web-method key of the extended types
		// scheme.
		URL url = serviceDetails.getCommonTypeBindingURL(ClassificationSchemeNames.EXTENDED_TYPES_CATEGORIZATION_SCHEME, CommonKeyValues.webmethodSpec);
		return invoke(serviceDetails, url);
	}
	
	
	
	public Object invoke_old(ServiceDetails serviceDetails, URL url) throws ServiceException {
		try {
			// The body is name=value pairs joined by &, with both the name and the value
			// URL-encoded as UTF-8.
			StringBuffer postRequest = new StringBuffer();
			Collection<ServiceParameter> parameters = serviceDetails.getParameters();
			for (ServiceParameter parameter : parameters) {
				String 	parameterName  = parameter.getParameterName();
				Object 	parameterValue = parameter.getValue();
				if (parameterValue != null) {
					// The separator is added before each parameter after the first, so the body
					// does not start with &.
					if (postRequest.length() > 0) {
						postRequest.append("&");
					}
					if (parameterValue instanceof String[]) {
						String[] fieldValues =  (String[]) parameterValue;
						boolean first = true;
						// Array values repeat the name once per element; for example, tag with
						// values a and b gives tag=a&tag=b.
						for (String fieldValue : fieldValues) {
							if (!first) {
								postRequest.append("&");
							}
							first = false;
							postRequest.append(URLEncoder.encode(parameterName, "UTF-8") + "=" + URLEncoder.encode(fieldValue, "UTF-8"));
						}
					} else {
						String fieldValue = parameterValue.toString();
						if (parameter.getPattern() != null && parameterValue instanceof Date) {
							SimpleDateFormat formatter = new SimpleDateFormat(parameter.getPattern());
							fieldValue = formatter.format(parameterValue);
						}
						postRequest.append(URLEncoder.encode(parameterName, "UTF-8") + "=" + URLEncoder.encode(fieldValue, "UTF-8"));
					}
				}
			}	
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// A non-positive timeout leaves the connection's default in place.
			if (serviceDetails.getServiceConnectTimeout() > 0) {
				conn.setConnectTimeout(serviceDetails.getServiceConnectTimeout());
			}
			if (serviceDetails.getServiceCallTimeout() > 0) {
				conn.setReadTimeout(serviceDetails.getServiceCallTimeout());
			}
			// Enabling output lets getOutputStream be used below. Writing a body turns the request
			// into a POST; with no parameters nothing is written and the request stays a GET.
			conn.setDoOutput(true);
			if (serviceDetails.getSecurityTokens() != null) {
				List<String> securityCookies = new ArrayList<String>();
				// Only tokens that have a non-empty value and a cookie name are sent. Each becomes
				// name=escaped value, and all are joined with "; " into one Cookie header, such as
				// A=x; B=y.
				for (SecurityTokenIF securityToken : serviceDetails.getSecurityTokens()) {
					String token = securityToken.getToken();
					if (ExtString.hasLength(token)) {
						String cookie = securityToken.getCookieName();
						if (cookie != null)
							securityCookies.add(cookie+"="+ExtString.escape(token));
					}
				}
				// No Cookie header is set when no token qualifies.
				if (securityCookies.size() > 0) {
					conn.setRequestProperty("Cookie", ExtString.join(securityCookies,"; "));
				}
			}
			if (postRequest.length() > 0) {
				try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
					wr.write(postRequest.toString());
					wr.flush();
				}
			}
			
			// The response is read in 1 KB chunks until end of stream and collected into one byte
			// array. getInputStream throws for HTTP error statuses, and the catch below turns that
			// into a ServiceException.
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				int numRead;
				while ((numRead=in.read(buffer)) != -1) {
					out.write(buffer, 0, numRead);
				}
			}
			out.flush();
			return out.toByteArray();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e);
		}
		
	}
	

	public Object invoke(ServiceDetails serviceDetails, URL url) throws ServiceException {
		try {
			
			// Passes -1 instead of the configured value when the call timeout is not positive.
			int timeout = serviceDetails.getServiceCallTimeout() > 0 ? serviceDetails.getServiceCallTimeout() : -1;
			ExtNet postClient =	serviceDetails.getHttpClient(timeout);
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			Collection<ServiceParameter> parameters = serviceDetails.getParameters();
			for (ServiceParameter parameter : parameters) {
				String 	parameterName  = parameter.getParameterName();
				Object 	parameterValue = parameter.getValue();
				if (parameterValue != null) {
					// Arrays become one pair per element under the same name, so the form carries
					// repeated fields; here the client does the encoding, not this code.
					if (parameterValue instanceof String[]) {
						String[] fieldValues =  (String[]) parameterValue;
						for (String fieldValue : fieldValues)
							nvps.add(new BasicNameValuePair(parameterName, fieldValue));
					} else {
						String fieldValue = parameterValue.toString();
						// Only Date values with a pattern are formatted; every other value uses
						// toString.
						if (parameter.getPattern() != null && parameterValue instanceof Date) {
							SimpleDateFormat formatter = new SimpleDateFormat(parameter.getPattern());
							fieldValue = formatter.format(parameterValue);
						}
						nvps.add(new BasicNameValuePair(parameterName, fieldValue));
					}
				}
			}	
			HttpEntity httpEntity = postClient.openHttpEntityViaPost(url, nvps);
			// Any status of 300 or above, redirects included, counts as failure. This exception is
			// thrown inside the try, so the catch below wraps it as the cause of another
			// ServiceException.
			if (postClient.getLastStatus().getStatusCode() >= 300) {
				throw new ServiceException(postClient.getLastStatus() + " from " + url);
			}
			
			// Reads the whole response body into memory.
			return EntityUtils.toByteArray(httpEntity);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e);
		}
		
	}
	
}
