/*
 * Handles HTTP requests that start an analysis. The request parameters become Properties, are
 * logged under the local host name, and drive a new CreateAnalysisID. Its process result, an XML
 * fragment holding the analysis ID, is written back as the response body.
 */
package pelbetor.ri.asf.sa.analysis;

import pelbetor.ri.asf.sa.util.PrintUtil;
import pelbetor.ri.asf.sa.util.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet creating an analysis ID and saving the converted input file
 * 
 * 
 **************************************************************************************/
public class CreateAnalysisIDServlet extends HttpServlet {
	Logger aigLogger = Logger.getLogger("rg_service");

	/**************************************************************************************************************************
	 * 
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 *             , IOException
	 * 
	 **************************************************************************************************************************/
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		//Constructing user input
		response.setContentType("text/plain");
		// Each request gets its own Properties and its own CreateAnalysisID, so no analysis state
		// is shared between requests.
		Properties p = Util.getProperties(request);		
	
		//printing user input
		InetAddress addr = InetAddress.getLocalHost();
		String hostName = addr.getHostName();		
		PrintUtil.printProperties(p,"User input for AnalysisID from "+hostName);		
		
		CreateAnalysisID caid = new CreateAnalysisID(p);
        // process answers with the analysis ID even when setting up the analysis failed; a failure
        // shows up only in that analysis's feedback.txt.
        byte[] results = caid.process();	
		response.getOutputStream().write(results);
		response.getOutputStream().flush();		
	}
	
    public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {     
       // POST is handled exactly like GET.
       doGet( request, response );
    } 

	@Override
	public void destroy() {
	}
}
