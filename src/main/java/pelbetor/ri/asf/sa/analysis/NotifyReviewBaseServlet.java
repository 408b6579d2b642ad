/*
 * Serves GET and POST requests that ask for an analysis to be sent for review or reported as an
 * error. It passes the request parameters to a new ReviewProcessor and writes back the string it
 * returns. A POST is handled exactly as a GET.
 */
package pelbetor.ri.asf.sa.analysis;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NotifyReviewBaseServlet extends HttpServlet {
		private static final String CONTENT_TYPE = "text";
		private static final String DOC_TYPE = null;

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{

		response.setContentType("text/text");
		String results = "";
		try {
			String sessionId = request.getParameter("analysisID");
			String session_user = request.getParameter("session_user");
			String type = request.getParameter("type");
			String analysis_name = request.getParameter("analysis_name");
            String repository_path=request.getParameter("repository_path");


			ReviewProcessor ca = new ReviewProcessor();
			// processRequest returns "true", "false" or null; ServletOutputStream.print writes
			// null as the text "null".
			results = ca.processRequest(repository_path, session_user, sessionId, type, analysis_name);


		} catch (Exception ex) {
			ex.printStackTrace();
			// When processing throws, the response is left with an empty body.
			return;
		}

		System.out.println("Result xml: "+results);
		response.getOutputStream().print(results);
		response.getOutputStream().flush();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		doGet(request,response);
	}
}
