/*
 * Serves combo-box option lists as XML. doGet looks up the query definition element for the
 * queryType parameter through XMLUtil. It reads that element's allOption, noneOption and dbName
 * attributes and turns its child elements into a query string, filled from the request properties
 * by UtilVarConstToStringJdom. It then passes all of this, together with the addBeginStuff and
 * addStuff parameters, to performRequest. performRequest runs the query through
 * StandardDbInfo.getPairValue and writes a Service/Selection tree of Option elements, each holding
 * a Label and a Value.
 */
package pelbetor.ri.asf.sa.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 
 *The servlet is used to compute data for the sources for combo box
 *
 */
public class DataSourceServlet
    extends HttpServlet {
  
    public void init() throws ServletException {
    }
    /**
     * Each servlet instance gets its own logger; performRequest logs every failure here together
     * with the query text.
     */
    Logger            aigLogger    = Logger.getLogger("rg_service");
    private static final String CONTENT_TYPE = "text/xml";
    private static final String DOC_TYPE = null;

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws
        ServletException, IOException {

       PrintWriter out = response.getWriter();
         response.setContentType(CONTENT_TYPE);

         // The XML declaration is printed by hand here, which is why the outputter in
         // performRequest is told to leave its own out.
         out.println("<?xml version=\"1.0\"?>");

         String queryType = request.getParameter("queryType");
         Properties p  = Util.getProperties(request);

         AppServerReturnObject asro = XMLUtil.findQueryForType(queryType,null);
         Element queryTypeElement = (Element) asro.getReturnObject();
         
         // Boolean.valueOf(null) is false, so a missing allOption attribute counts as false.
         boolean allOption = Boolean.valueOf(queryTypeElement.getAttributeValue("allOption")).booleanValue();
         boolean noneOption = false;
         // noneOption is read only when the attribute is present and otherwise stays false.
         if(queryTypeElement.getAttributeValue("noneOption")!=null)
           noneOption =  Boolean.valueOf(queryTypeElement.getAttributeValue("noneOption")).booleanValue();
          String addStuff= request.getParameter("addStuff");
          String addBeginStuff= request.getParameter("addBeginStuff");
          
          List varConstList = queryTypeElement.getChildren();
          UtilVarConstToStringJdom uvs = new UtilVarConstToStringJdom(p);
          // The child elements of the query definition become the query text, with their variables
          // filled from the request properties in p.
          String query = uvs.ConvertVarAndConstToString(varConstList);

          aigLogger.info(query);              
          String dbName = queryTypeElement.getAttributeValue("dbName");
         
          performRequest(query, dbName,allOption,noneOption,addStuff,addBeginStuff,response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws
        ServletException, IOException {
      doGet(request,response);
    }
  /**
   * Runs the query and writes the resulting label/value pairs as a Service/Selection
   * XML document, with the comma separated addBeginStuff and addStuff entries
   * added before and after the query results.
   */

    protected void performRequest(String query, String dbName,boolean allOption,boolean noneOption,String addStuff,String addBeginStuff,
      
                                        HttpServletResponse response) throws IOException {
  try{
      StandardDbInfo sdinfo = new StandardDbInfo();

      // The pair lookup is given the allOption and noneOption flags and an empty final argument.
      AppServerReturnObject asro =  sdinfo.getPairValue(query,dbName,allOption,noneOption,"");
     HashMap results = new HashMap();
      // The result map is read through two entries: "keys", an ArrayList that sets the order of
      // the labels, and "values", a map from each label to its value.
      if(asro.isCallSucceed() == true) {
         results = (HashMap)asro.getReturnObject();
      }
      ArrayList keys = (ArrayList)results.get("keys");
      HashMap values = (HashMap) results.get("values");
        
         
         Element serviceElement = new Element("Service");
					Element selectionElement = new Element("Selection");
					serviceElement.addContent(selectionElement);
					
					// Extra entries are comma separated, and each piece serves as both label and
					// value; for example "All,Other" adds two options ahead of the query rows. The
					// literal text "undefined" is treated the same as no entries.
					if(addBeginStuff!=null && addBeginStuff.length()>0 && !addBeginStuff.equalsIgnoreCase("undefined")) {
						String[] stuff = addBeginStuff.split("[,]");
	          for(int i=0;i<stuff.length;i++) {
	            String keyName = stuff[i];
	            String keyvalue = stuff[i];
							Element option = new Element("Option");
					    	selectionElement.addContent(option);
							Element label = new Element("Label");
					    	option.addContent(label);
					    	
							label.setText(keyName);
	
							Element value = new Element("Value");
					    	option.addContent(value);
					    	
							value.setText(keyvalue);
						}
					}
					
					// Query rows follow the order of the keys list, and each row's value is looked
					// up by its label.
					for(int i=0;i<keys.size();i++) {
	            String keyName = (String)keys.get(i);
	            String keyvalue = (String)values.get(keyName);
	            
							Element option = new Element("Option");
					    	selectionElement.addContent(option);
							
							Element label = new Element("Label");
					    	option.addContent(label);
					    	
							label.setText(keyName);

							Element value = new Element("Value");
					    	option.addContent(value);
					    	
							value.setText(keyvalue);
							
						}
					
					// Same handling as addBeginStuff, except these entries come after the query
					// rows.
					if(addStuff!=null && addStuff.length()>0 && !addStuff.equalsIgnoreCase("undefined")) {
						String[] stuff = addStuff.split("[,]");
	          for(int i=0;i<stuff.length;i++) {
	            String keyName = stuff[i];
	            String keyvalue = stuff[i];
	            
							Element option = new Element("Option");
					    	selectionElement.addContent(option);
	            
							Element label = new Element("Label");
					    	option.addContent(label);
					    	
							label.setText(keyName);

							Element value = new Element("Value");
					    	option.addContent(value);
					    	
							value.setText(keyvalue);
							
						}
					}
				

				 Document document = new Document(serviceElement);
				 Format compactFormat = Format.getCompactFormat();
			   // The declaration is left out because doGet has already printed it to the same
			   // writer.
			   compactFormat.setOmitDeclaration(true);
				 XMLOutputter outputter = new XMLOutputter(compactFormat);

				 outputter.output(document,response.getWriter());

  }catch(Exception e){
      aigLogger.error("Error in " + query, e);
      // Any exception is logged with the query and reported to the client as a 500 status.
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
  }
  }

    public void destroy() {
    }
}
