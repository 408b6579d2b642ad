package pelbetor.ri.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;

import pelbetor.ri.security.FASFEncrypter;
import pelbetor.ri.security.FASFIdentity;

/**
 * HTTP client (Apache HttpClient 4) for the calls made on behalf of a user: the cookies added
 * (security tokens) are sent with every request this client makes, and the service account of
 * the properties resource (properties "username" and "password") answers authentication challenges.
 */
public class ExtNet {

	/** Cookie name of the FASF identity token. */
	private static final String FASF_IDENTITY_COOKIE = "FASF_SESSION_IDENTITY";

	/**
	 * Sent as one Cookie header built anew for every request, so cookies added later also go out.
	 */
	private final List<Cookie> cookies = new ArrayList<Cookie>();
	private final Properties serviceAccount = new Properties();
	private int connectionTimeout = -1;
	private int socketTimeout = -1;
	private StatusLine lastStatus;

	/**
	 * Makes a client with the service account read from the classpath resource at the path.
	 * @param serviceAccountPropertiesPath classpath resource path; null or a missing resource means no service account
	 */
	public ExtNet(String serviceAccountPropertiesPath) {
		if (serviceAccountPropertiesPath != null) {
			try (InputStream in = ExtNet.class.getResourceAsStream(serviceAccountPropertiesPath)) {
				if (in != null) {
					serviceAccount.load(in);
				}
			} catch (IOException e) {
				System.out.println("Unable to read service account properties " + serviceAccountPropertiesPath + ": " + e);
			}
		}
	}

	/**
	 * Adds the FASF identity token (the encrypted identity, URL-encoded) as the cookie FASF_SESSION_IDENTITY.
	 */
	public void addFASFIdentityToken(FASFIdentity identity) {
		try {
			// The encrypted identity is URL-encoded to fit in a cookie value. Any failure is only
			// printed, and no cookie is added.
			String token = URLEncoder.encode(new FASFEncrypter().encryptFASFIdentity(identity), "UTF-8");
			BasicClientCookie cookie = new BasicClientCookie(FASF_IDENTITY_COOKIE, token);
			// The path is kept with the cookie, but prepare() sends only the name and value.
			cookie.setPath("/");
			addCookie(cookie);
		} catch (Exception e) {
			System.out.println("Unable to add the FASF identity token: " + e);
		}
	}

	/**
	 * Adds a cookie to send with the requests.
	 */
	public void addCookie(Cookie cookie) {
		cookies.add(cookie);
	}

	/**
	 * Sets the connection timeout (milliseconds; -1 for the default).
	 */
	public void setConnectionTimeout(int millis) {
		connectionTimeout = millis;
	}

	/**
	 * Sets the socket (read) timeout (milliseconds; -1 for the default).
	 */
	public void setSocketTimeout(int millis) {
		socketTimeout = millis;
	}

	/**
	 * Requests the URL (GET) and returns the status line of the response.
	 */
	public StatusLine testHttpEntity(URL url) throws IOException {
		// A new client is made for each request, and both client and response are closed before
		// returning.
		try (CloseableHttpClient client = createClient();
				CloseableHttpResponse response = client.execute(prepare(new HttpGet(toURI(url))))) {
			lastStatus = response.getStatusLine();
			// The body is read and discarded so that the connection is released.
			EntityUtils.consume(response.getEntity());
			return lastStatus;
		}
	}

	/**
	 * Requests the URL (GET) and returns the response body.
	 * @throws IOException on a connection error or an error status (300 and above)
	 */
	public byte[] openHttp2Bytes(URL url) throws IOException {
		try (CloseableHttpClient client = createClient();
				CloseableHttpResponse response = client.execute(prepare(new HttpGet(toURI(url))))) {
			lastStatus = response.getStatusLine();
			HttpEntity entity = response.getEntity();
			// The body is read before the status check, so it is fully consumed even when an error
			// is thrown.
			byte[] bytes = (entity == null ? new byte[0] : EntityUtils.toByteArray(entity));
			if (lastStatus.getStatusCode() >= 300) {
				throw new IOException(lastStatus + " from " + url);
			}
			return bytes;
		}
	}

	/**
	 * Posts the parameters (form-encoded, UTF-8) to the URL and returns the response body,
	 * whatever the status (see getLastStatus()).
	 */
	public HttpEntity openHttpEntityViaPost(URL url, List<NameValuePair> parameters) throws IOException {
		HttpPost post = new HttpPost(toURI(url));
		post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
		try (CloseableHttpClient client = createClient();
				CloseableHttpResponse response = client.execute(prepare(post))) {
			lastStatus = response.getStatusLine();
			HttpEntity entity = response.getEntity();
			// Buffered so that the body stays readable after the response and client are closed.
			return (entity == null ? null : new BufferedHttpEntity(entity));
		}
	}

	/**
	 * Returns the status line of the last response, null before the first.
	 */
	public StatusLine getLastStatus() {
		return lastStatus;
	}

	private CloseableHttpClient createClient() {
		// The wait for a pooled connection uses the connect timeout too. A value of -1 keeps the
		// library default.
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(connectionTimeout)
				.setConnectionRequestTimeout(connectionTimeout)
				.setSocketTimeout(socketTimeout)
				.build();
		CredentialsProvider credentials = new BasicCredentialsProvider();
		String username = serviceAccount.getProperty("username");
		// Without a username no credentials are offered. With AuthScope.ANY they are offered to
		// any host that challenges.
		if (username != null) {
			credentials.setCredentials(AuthScope.ANY,
					new UsernamePasswordCredentials(username, serviceAccount.getProperty("password")));
		}
		// the cookies go in the request header (prepare()), not through the client's cookie store
		return HttpClients.custom()
				.setDefaultRequestConfig(config)
				.setDefaultCredentialsProvider(credentials)
				.disableCookieManagement()
				.build();
	}

	private HttpRequestBase prepare(HttpRequestBase request) {
		StringBuilder header = new StringBuilder();
		Date now = new Date();
		for (Cookie cookie : cookies) {
			// Expired cookies are skipped when sending rather than removed.
			if (!cookie.isExpired(now)) {
				if (header.length() > 0) {
					header.append("; ");
				}
				// A null value is sent as the name followed by '=' and nothing after it.
				header.append(cookie.getName()).append('=').append(cookie.getValue() == null ? "" : cookie.getValue());
			}
		}
		// No Cookie header at all when no cookie is valid.
		if (header.length() > 0) {
			request.setHeader("Cookie", header.toString());
		}
		return request;
	}

	private static java.net.URI toURI(URL url) throws IOException {
		try {
			// Fails for URLs that are not valid URIs, for example ones with unescaped spaces.
			return url.toURI();
		} catch (URISyntaxException e) {
			throw new IOException("Invalid URL " + url, e);
		}
	}
}
