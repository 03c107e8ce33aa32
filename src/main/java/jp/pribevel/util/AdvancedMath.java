/*
 * Static double helpers: a truncated series for the zeroth-order modified Bessel function, plus
 * two normalized sinc variants.
 */
package jp.pribevel.util;

/**
 * double型の計算のみに対応。
 */
public class AdvancedMath {
    /**
     * 変形0次ベッセル関数を計算する。
     */
    public static double besseli(double x, int rank) {
       if (rank != 0) {
		   throw new RuntimeException("Unsupported rank");
	   }

	   double value = 1.0;
	   double numerator = 1.0;
	   double denominator = 1.0;
	   // Adds 20 terms ((x/2)^k/k!)^2 to the leading 1; for x=2 this gives 1+1+0.25+…
	   for (int i=1; i<=20; i++) {
		   numerator *= x/2.0;
		   denominator *= i;
		   value += Math.pow(numerator/denominator, 2.0);
	   }

	   return value;
    }

    /**
     * 正規化sinc関数を計算する。
     */
    public static double sinc(double x) {
    	if (x== 0.0) {
    		return 1.0;
    	} else {
    		return Math.sin(Math.PI*x)/(Math.PI*x);
    	}
    }

    /**
     * 正規化sinc関数を計算する。
     * ただし高さ係数を指定可。
     */
    public static double sinc2(double c, double x) {
    	// At x=0 the limit of sin(πcx)/(πx) is c, so c is returned instead of dividing by zero.
    	if (x== 0.0) {
    		return c;
    	} else {
    		return Math.sin(Math.PI*x*c)/(Math.PI*x);
    	}
    }

}
