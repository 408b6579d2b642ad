/*
 * Writes the contents of Properties, Vector, Hashtable and HashMap collections to standard output,
 * one line per entry. Some methods add start and end lines that carry the caller's label. The
 * methods keep no state. Map and property entries come out in the collection's own iteration
 * order, which is not sorted.
 */
package pelbetor.ri.asf.sa.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * PrintUtil class is a collection of useful printing of non business related static methods
 */
public class PrintUtil {
    
   /**
    * Uses propertyNames, so keys inherited from default Properties are printed as well.
    */
   public static void printProperties(Properties p) {
    	Enumeration keys = p.propertyNames();
    	while (keys.hasMoreElements()) {
    		String key = (String)keys.nextElement();
    		System.out.println(key+": "+   p.getProperty(key) );
    	}
    }
    
    
    public static void printProperties(Properties p, String beforeAfter) {
        System.out.println("Properties start : " + beforeAfter);
        PrintUtil.printProperties(p);
        System.out.println("Properties End : " + beforeAfter);
    }
   
    /**
     * Each element must be non-null, since toString is called on it.
     */
    public static void printVectorOfStrings(Vector vectorOfStrings, String printWith) {
    	for (int i = 0; i < vectorOfStrings.size(); i++) {
			System.out.println(printWith + ": " + vectorOfStrings.elementAt(i).toString());
		}
    }

    public static void printHashtableOfStrings(Hashtable hashtableOfStrings, String printWith) {
        Enumeration e = hashtableOfStrings.keys();
        System.out.println("Start: " + printWith);
    	while(e.hasMoreElements()){
    		String key = e.nextElement().toString();
    		System.out.println(key + " : " + hashtableOfStrings.get(key));
    	}
        System.out.println("End: " + printWith);
    }

    /**
     * Prints in the same format as printHashtableOfStrings, but walks the key set with an Iterator
     * instead of an Enumeration.
     */
    public static void printHashMapOfStrings(HashMap hashtableOfStrings, String printWith) {
        Iterator e = hashtableOfStrings.keySet().iterator();
        System.out.println("Start: " + printWith);
    	while(e.hasNext()){
    		String key = e.next().toString();
    		System.out.println(key + " : " + hashtableOfStrings.get(key));
    	}
        System.out.println("End: " + printWith);
    }

}
