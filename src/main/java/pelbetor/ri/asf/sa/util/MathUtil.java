/*
 * Approximates the standard normal distribution. normp maps a z value to its cumulative
 * probability, and xnormi maps a probability back to a z value. Both are static functions that
 * keep no state, so the order of calls does not matter.
 */
package pelbetor.ri.asf.sa.util;

public class MathUtil {

  /**
   * computes an approximation of the cumulative normal distribution (CDF)
   */
  public static double normp ( double z )
  {
    double p0, p1, p2, p3, p4, p5, p6;
    double q0, q1, q2, q3, q4, q5, q6, q7;
    double cutoff = 7.071;
    double root2pi = 2.506628274631001;

    double zabs = z, expntl, pdf, p;

    // The p and q coefficients are the numerator and denominator polynomials of the rational
    // approximation used below the cutoff. Both polynomials are evaluated in nested form.
    p0 = 220.2068679123761;
    p1 = 221.2135961699311;
    p2 = 112.0792914978709;
    p3 = 33.91286607838300;
    p4 = 6.37396220353165;
    p5 = 0.7003830644436881;
    p6 = 0.03526249659989109;

    q0 = 440.4137358247522;
    q1 = 793.8265125199484;
    q2 = 637.3336333788311;
    q3 = 296.5642487796737;
    q4 = 86.78073220294608;
    q5 = 16.06417757920695;
    q6 = 1.755667163182642;
    q7 = 0.08838834764831845;

    // Values beyond plus or minus 37 are clamped to exactly 1 or 0.
    if (z > 37.0)
    {
      return 1.0;
    }

    if (z < -37.0)
    {
      return 0.0;
    }

    zabs = Math.abs (z);

    expntl = Math.exp ( -0.5 * zabs * zabs);

    pdf = expntl / root2pi;

    // Both branches compute the upper-tail area beyond zabs. For example, z = 0 gives expntl = 1
    // and p = p0 / q0 = 0.5.
    if (zabs < cutoff)
    {
      p =
   expntl *
        (
          (
            (
              (
                (
                  (p6 * zabs + p5) * zabs
                  + p4
                )
                  * zabs + p3)
              * zabs
              + p2
            )
              * zabs + p1)
          * zabs
          + p0
          ) /
        (
          (
            (
              (
                (
                  (
                    (q7 * zabs + q6) * zabs
                    + q5
                  )
                    * zabs + q4)
                * zabs
                + q3
              )
                * zabs + q2)
            * zabs
            + q1
            ) * zabs
          + q0);
    } else
    {
      // At or above the cutoff, a continued fraction over the density replaces the polynomial
      // ratio.
      p = pdf / (zabs +
        1.0 / (zabs +
        2.0 / (zabs +
        3.0 / (zabs +
        4.0 / (zabs + 0.65)))));
    }

    // Symmetry turns the upper-tail area into the CDF. A negative z keeps p as it is, and a
    // non-negative z takes 1 - p, so normp(0) returns 0.5.
    if (z < 0)
    {
      return p;
    } else
    {
      p = 1.0 - p;
      return p;
    }
  }

  /**
   * this function computes the inverse of the normal cumulative distribution
   * function (CDF).
   * It returns the value for which the cdf would be equal to the specified
   * value
   */
  public static double xnormi ( double p )
  {

    double[] c = {2.515517, 0.802853, 0.010328}; // temp. constants
    double[] d = {1.432788, 0.189269, 0.001308}; // temp. constants

    double t, t2, t3, arg, pc, qinvp, xnum, xden;

    // p must lie strictly between 0 and 1, because the logarithm of p or of 1 - p is taken. Both
    // branches share one tail formula and the lower branch negates it, so p = 0.5 gives a value
    // close to 0.
    if (p > 0.5) // then use upper.
    {
      pc = 1.0 - p;
      arg = -2.0 * Math.log (pc);
      t = Math.sqrt (arg);
      t2 = t * t;
      t3 = t2 * t;
      xnum = c[0] + c[1] * t + c[2] * t2;
      xden = 1.0 + d[0] * t + d[1] * t2 + d[2] * t3;
      qinvp = t - xnum / xden;
      return qinvp;
    } else
    { //then use lower
      arg = -2.0 * Math.log (p);
      t = Math.sqrt (arg);
      t2 = t * t;
      t3 = t2 * t;
      xnum = c[0] + c[1] * t + c[2] * t2;
      xden = 1.0 + d[0] * t + d[1] * t2 + d[2] * t3;
      qinvp = t - xnum / xden;
      return -qinvp;
    }
  }
  
  public static void main(String[] args) {
			  try {
				  System.out.println("CDF: "+ normp(1));
				  
				  System.out.println(Math.sqrt(4.0));
			  }
			  catch (Exception e) { e.printStackTrace();};
  }

}
