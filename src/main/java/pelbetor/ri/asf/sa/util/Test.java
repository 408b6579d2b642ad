/*
 * Prints a start message plus the first command-line argument, if any.
 */
package pelbetor.ri.asf.sa.util;

public class Test {

	
	public Test(){}
	
	public static void main(String[] args) {
		System.out.println("Start new loading" + (args.length > 0 ? args[0] : ""));

	}
	
}
