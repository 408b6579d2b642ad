package pelbetor.ri.asf.sa.util;

/**
 * MatlabUtil class is a collection of non business related static methods
 */
public class MatlabUtil {

	/**
	 * Unparsable text yields null. Only NumberFormatException is mapped that way.
	 */
	public static Double matlabNumVal2Double (String mlNumValueStr) {
		try {
			Double doubleValue = Double.valueOf(mlNumValueStr);
			return doubleValue;

		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * Normalises through Double, so "1" becomes "1.0" and "1e3" becomes "1000.0".
	 */
	public static String matlabNumVal2String (String mlNumValueStr) {
		try {
			Double doubleValue = Double.valueOf(mlNumValueStr);
			return doubleValue.toString();

		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * Rounds the fraction to three significant digits and keeps the integer part. Example:
	 * 1234.56789 gives 1234.568, and 5.001234 gives 5.00123.
	 */
	public static double ConvertDoubleToDouble(double doubleValue) {
		/*
		 * Splits the number into its integer part and its fraction, then rounds the
		 * fraction relative to the position of its leading significant digit.
		 * The sign is restored at the end.
		 */

		double num = doubleValue;
		boolean negativeflag = false;
		// The floor is taken of the magnitude, since on a negative number it would split off the
		// wrong fraction.
		if (num < 0) {
			num = -num;
			negativeflag = true;
		}
		double integerPart = Math.floor(num);
		double remainder = num - integerPart;
		// round the fractional part of the number
		if (remainder > 0) {
			double tmpAdj = Math.pow(10, 2 - Math.floor(Math.log(remainder)/Math.log(10)));
			remainder = Math.round(remainder * tmpAdj) / tmpAdj;
		}
		num = integerPart + remainder;
		if (negativeflag) {
			num = -num;
		}	      
		return num;
	}      
  
	public static void main(String[] args) {
		double d = ConvertDoubleToDouble(1.36);
		System.out.println("double: "+ d);
		System.out.println("vaL: "+ Double.toString(d));
	}


}
