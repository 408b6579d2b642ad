/*
 * Builds an HTML page that shows a curve-fit graph image under a two-row header taken from request
 * parameters. doGet adds filePath to the image URL and splits displayText into header cells. It
 * escapes every value with escapeHtml and assembles the page by string concatenation before
 * writing it as text/html. doPost hands off to doGet.
 */
package pelbetor.ri.asf.sa.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GraphDisplayServlet extends HttpServlet {
	 
	 public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		
		 String imgPath     = request.getParameter("imgPath");  //E.g /aig/graph.do?type=scatter&id=1207773523141
		 String displayText = request.getParameter("displayText"); //"Graph;2 4 PL;R^2;Fo/Fc;\u0023params"
		 String filePath    = request.getParameter("filePath"); 
		 // filePath is added to the image URL as one more query parameter, without any encoding;
		 // "graph.do?type=scatter&id=1" with "a.png" becomes
		 // "graph.do?type=scatter&id=1&filePath=a.png".
		 imgPath = imgPath +"&filePath="+filePath;
		 
		 String d1 = "";
		 String d2 = "";
		 String d3 = "";
		 String d4 = "";
		 
		 // Only the first four semicolon-separated pieces are used, and any missing ones stay
		 // empty. For example "Graph;2 4 PL;R^2;Fo/Fc;params" fills d1 to d4 with the first four
		 // pieces and drops "params".
		 String[] displayTexts = Util.split(";", displayText );
		 for( int i=0;i<displayTexts.length; i++ ){
			 if( i==0 )
				 d1 = displayTexts[i];
			 if( i==1 )
				 d2 = displayTexts[i];
			 if( i==2 )
				 d3 = displayTexts[i];
			 if( i==3 )
				 d4 = displayTexts[i];
		 }
		 System.out.println(imgPath);
		 System.out.println( displayText);
		 String HTMLoutput  = "";
		     HTMLoutput += "<html>";
		 HTMLoutput += "<head>";
		     HTMLoutput += "<base href=\"{$html_base}\"/>";
		     HTMLoutput += "<link type=\"text/css\" rel=\"stylesheet\" href=\"css/asf_ri.css\"/>";
		     HTMLoutput += "<title>Curve Fit</title>";
		 HTMLoutput += "</head>";
		 HTMLoutput += "<body>";
				 HTMLoutput += "<table class=\"gtablestyle\">";
				 HTMLoutput += "<tr>";
				     HTMLoutput += "<th align=\"left\"><font color=\"white\">Results</font></th>" ;
				     HTMLoutput += "<th align=\"left\" >"+escapeHtml(d1)+"</th>";
				     HTMLoutput += "<th align=\"left\" >"+escapeHtml(d2)+"</th>";
				 HTMLoutput += "</tr>";
				 HTMLoutput += "<tr>"	;
				 HTMLoutput += "<th align=\"left\"><font color=\"white\">DISPLAY</font></th>";
				 HTMLoutput += "<th align=\"left\" >"+escapeHtml(d3)+"</th>";
				 HTMLoutput += "<th align=\"left\" >"+escapeHtml(d4)+"</th>";
				 HTMLoutput += "</tr>";
				 HTMLoutput += "<tr>";
				 HTMLoutput += "<td align=\"left\" colspan=\"3\">";
				 // The URL goes inside a double-quoted attribute, so escaping turns & into &amp;,
				 // which the browser decodes back when it reads the attribute.
				 HTMLoutput += "<img src=\""+escapeHtml(imgPath)+"\"/>";
				 HTMLoutput += "</td>";
				 HTMLoutput += "</tr>";
				 HTMLoutput += "</table>";
		 HTMLoutput += "</body>";
		 HTMLoutput += "</html>";
		 System.out.println(HTMLoutput);
		 response.setContentType("text/html");
		 PrintWriter out = response.getWriter();
		 
		 out.write(HTMLoutput);
		 out.flush();
	 }
	 
	  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
	      ServletException, IOException {
	    doGet(request, response);
	  }

	 // Escapes request supplied text before it is placed into the HTML page
	 private static String escapeHtml(String text) {
		 // A null value comes back as null, and the string concatenation above then prints it as
		 // the word "null".
		 if (text == null)
			 return null;
		 StringBuilder sb = new StringBuilder(text.length());
		 for (int i = 0; i < text.length(); i++) {
			 char c = text.charAt(i);
			 // Replacing these five characters keeps the text from closing a tag or ending a
			 // quoted attribute, whether it uses single or double quotes.
			 switch (c) {
			 case '<': sb.append("&lt;"); break;
			 case '>': sb.append("&gt;"); break;
			 case '&': sb.append("&amp;"); break;
			 case '"': sb.append("&quot;"); break;
			 case '\'': sb.append("&#39;"); break;
			 default: sb.append(c);
			 }
		 }
		 return sb.toString();
	 }
}
