/*
 * Builds a string, SQL text per the class comment, by concatenating a list of JDOM elements in
 * order. Each element's name decides how its text becomes output. Constants are copied as text.
 * Each variable kind looks up its text as a property name in assayProperties and formats the value
 * as plain text, a quoted literal, a bare number or an in-list. Element names and property names
 * are matched without regard to case.
 */
package pelbetor.ri.asf.sa.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * UtilVarConstToString class resolve the configured constants and variables into the sql it converts them
 * to a String. The method ConvertVarAndConstToString matches the variable
 * names with the property names to find the values. NOTE: Case insensitive matching
 */
public class UtilVarConstToStringJdom {
	private Properties assayProperties; 
	public UtilVarConstToStringJdom() {
	}
	/**
	 * Variable lookups read these Properties. The no-argument constructor leaves them null, so
	 * only constant, FileSeparator and NewLine elements can then be used.
	 */
	public UtilVarConstToStringJdom(Properties assayProperties) {
		this.assayProperties = assayProperties;
	}

	/**
	 * An element with any other name adds nothing, and so does a variable with no matching
	 * property. Every property whose name matches case-insensitively is appended, so two names
	 * differing only in case both contribute.
	 */
	public String ConvertVarAndConstToString(List vectorWithVarAndConst) {
		String varConstString = "";
	    Iterator it=vectorWithVarAndConst.iterator();
	    while(it.hasNext()) {
	    	Element varConstElement = (Element)it.next();
	    	if ("constant".equalsIgnoreCase(varConstElement.getName())) {
                varConstString +=  varConstElement.getText();
	    	} else if ("variable".equalsIgnoreCase(varConstElement.getName())) {
	    		// FileSeparator and NewLine are reserved variable names, resolved before any
	    		// property lookup.
	    		if ("FileSeparator".equalsIgnoreCase(varConstElement.getText())) {
	    			varConstString +=  File.separator;
	    		}
	    		else if ("NewLine".equalsIgnoreCase(varConstElement.getText())) {
	    			varConstString +=  "\n";
	    		}
	    		else {//retrieve the value from the Properties
    				Enumeration propList = assayProperties.propertyNames();
    		    	while (propList.hasMoreElements()) {
    		    		String propName = propList.nextElement().toString();
    		    		if (propName.equalsIgnoreCase(varConstElement.getText())) {
    		    			varConstString += assayProperties.getProperty(propName);
    		    		} 
    		    	}
	    		}
	    	} else if ("variableDbSingleString".equalsIgnoreCase(varConstElement.getName())) {
				Enumeration propList = assayProperties.propertyNames();
		    	while (propList.hasMoreElements()) {
		    		String propName = propList.nextElement().toString();
		    		if (propName.equalsIgnoreCase(varConstElement.getText())) {
		    			String propValue = assayProperties.getProperty(propName);
		    			// Single quotes are doubled and the value is wrapped in quotes, so a value
		    			// a'b becomes 'a''b'.
		    			varConstString += "'"+ propValue.replace("'", "''")+ "'";
		    		} 
		    	}
	    	} else if ("variableDbString".equalsIgnoreCase(varConstElement.getName())) {
				Enumeration propList = assayProperties.propertyNames();
		    	while (propList.hasMoreElements()) {
		    		String propName = propList.nextElement().toString();
		    		if (propName.equalsIgnoreCase(varConstElement.getText())) {
		    			String propValue = assayProperties.getProperty(propName);
		    			// The in-list text is the return object of Util.makeInClause called with
		    			// string; variableDbNumber makes the same call with number.
		    			AppServerReturnObject asro = Util.makeInClause("string",propValue, "[\\W+;,]");
		    			String inClause = (String) asro.getReturnObject(); 
		    			varConstString += inClause;
		    		} 
		    	}
	    	} else if ("variableDbSingleNumber".equalsIgnoreCase(varConstElement.getName())) {
				Enumeration propList = assayProperties.propertyNames();
		    	while (propList.hasMoreElements()) {
		    		String propName = propList.nextElement().toString();
		    		if (propName.equalsIgnoreCase(varConstElement.getText())) {
		    			String propValue = assayProperties.getProperty(propName);
		    			varConstString += propValue;
		    		} 
		    	}
	    	} else if ("variableDbNumber".equalsIgnoreCase(varConstElement.getName())) {
				Enumeration propList = assayProperties.propertyNames();
		    	while (propList.hasMoreElements()) {
		    		String propName = propList.nextElement().toString();
		    		if (propName.equalsIgnoreCase(varConstElement.getText())) {
		    			String propValue = assayProperties.getProperty(propName);
		    			AppServerReturnObject asro = Util.makeInClause("number",propValue, "[\\W+;,]");
		    			String inClause = (String) asro.getReturnObject(); 
		    			varConstString += inClause;
		    		} 
		    	}
	    	}
	    	
	    }
	    
		return varConstString;
	}
}
