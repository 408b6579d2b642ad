/*
 * Sends one of a fixed set of help documents (Excel templates or a zip of raw-data templates),
 * chosen by request parameters, to the browser. doPost hands off to doGet. doGet calls
 * getFilePath, which sets the content type and disposition headers and returns a path relative to
 * the web application root. doGet then reads that file from under getRealPath("/") into memory and
 * writes it out. Any failure is printed and rethrown as a ServletException.
 */
package pelbetor.ri.asf.sa.util;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BinaryDisplayServlet extends HttpServlet {
	 
    /**
     * 
     * Servlet to display the binary contents on the browser for E.g Excel, ZIP files
     * 
     */
    public void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException{
    	 try {
    		 // getFilePath must run before anything is written, because it sets headers that
    		 // cannot change once the response body has started.
    		 String filePath = getFilePath( request, response);
             System.out.println( "Filepath:\n" + filePath );
             try (FileInputStream fstream = new FileInputStream( getServletContext().getRealPath("/") + filePath )) {
                 System.out.println(getServletContext().getRealPath("/") + filePath);
                 // available() sizes both the buffer and the Content-Length, so the whole file
                 // goes out in a single write.
                 int length = fstream.available();
                 byte b[]   = new byte[length];
                 fstream.read(b);
                 response.setContentLength(length);
                 response.getOutputStream().write(b);
             }
         } catch (Exception e){
             System.out.println("cannot obtain file ");
             e.printStackTrace();
             throw new ServletException("cannot obtain file", e);
         }
     }
    /**
     * Sets the content type and disposition header for the requested help document
     * and returns its path relative to the web application root.
     */
    public String getFilePath(HttpServletRequest request,HttpServletResponse response ){
    	String file_path   = "";   //E.g. /helpdocs/cast/Immunoassay_14.xls 
    	String helpdocs_type = request.getParameter("helpdocs_type");
    	// Only the "cast" type is recognised, and every comparison ignores case; for example
    	// cast/Bioassay/RAW_PLATEMAP gives application/zip and /helpdocs/cast/Bioassay_1.zip.
    	if( helpdocs_type.equalsIgnoreCase("cast")){
    		String group     = request.getParameter("group");
    		String file_type = request.getParameter("file_type"); 
    		if( group.equalsIgnoreCase("Immunoassay") && file_type.equalsIgnoreCase("TEMPLATE")){
    			response.setContentType("application/x-excel");
    			response.setHeader("Content-Disposition", "filename=Excel_Template_Immunoassay_14.xls");
    			file_path = File.separator + "helpdocs" + File.separator +"cast"+ File.separator +"Immunoassay_14.xls";
    		}else if( group.equalsIgnoreCase("Bioassay") && file_type.equalsIgnoreCase("TEMPLATE")){
    			response.setContentType("application/x-excel");
    			response.setHeader("Content-Disposition", "filename=Excel_Template_Bioassay_1.xls");
    			file_path = File.separator + "helpdocs" + File.separator +"cast"+ File.separator +"Bioassay_1.xls";
    		}else if( group.equalsIgnoreCase("Bioassay") && file_type.equalsIgnoreCase("RAW_PLATEMAP")){
    			response.setContentType("application/zip");
    			response.setHeader("Content-Disposition", "filename=RawData_Template_Bioassay_1.zip");
    			file_path = File.separator + "helpdocs" + File.separator +"cast"+ File.separator +"Bioassay_1.zip";
    		}
    	}
    	// A combination that matches nothing returns the empty string and sets no headers.
    	return file_path;
    }
    
    public void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException{
         doGet( request, response );
    }
}
