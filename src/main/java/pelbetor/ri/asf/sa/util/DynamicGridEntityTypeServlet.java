/*
 * Returns, as plain text, the contents of a cache file named by the cache_fileName parameter,
 * limited to the JVM temporary directory; doPost gives the same result.
 */
package pelbetor.ri.asf.sa.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DynamicGridEntityTypeServlet extends HttpServlet {
	Logger            aigLogger    = Logger.getLogger("rg_service");
	  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
	      ServletException, IOException {
	    response.setContentType("text/plain");
	    String cache_fileName  = request.getParameter("cache_fileName");
	    System.out.println("Input to cache_fileName: "+ cache_fileName );
	    // the cache files lie in the temporary folder; a name leading out of it is refused
	    Path cacheDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile().toPath();
	    // Both paths are made canonical, which removes ".." parts and follows links before the
	    // check. A name such as "../x" therefore ends up outside the directory and gets a 403.
	    // Path.startsWith compares whole path elements, so a sibling such as /tmp2 does not pass
	    // as being inside /tmp.
	    Path cacheFile = cacheDir.resolve(cache_fileName).toFile().getCanonicalFile().toPath();
	    if (!cacheFile.startsWith(cacheDir)) {
	      response.sendError(HttpServletResponse.SC_FORBIDDEN);
	      return;
	    }
	    String results=FileUtil.readFileAsString(cacheFile.toString());
	    response.getWriter().write(results);
	    response.getWriter().flush();
	  }
	  
	  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
	      ServletException, IOException {
	    doGet(request, response);
	  }

	public void destroy() {

	}
}
