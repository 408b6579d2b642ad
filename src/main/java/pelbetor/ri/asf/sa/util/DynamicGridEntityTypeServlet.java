package pelbetor.ri.asf.sa.util;

import java.io.IOException;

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
	    String results=FileUtil.readFileAsString(cache_fileName);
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
