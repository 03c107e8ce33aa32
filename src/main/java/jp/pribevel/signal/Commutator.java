/*
 * Rectifies a signal. With sign POSITIVE it keeps values at or above zero and turns negatives into
 * 0; with any other sign it keeps values at or below zero instead. The two-input forms throw.
 */
package jp.pribevel.signal;

public class Commutator implements SignalProcessor 
{
    public static final int POSITIVE = 1;
    public static final int NEGATIVE = 2;

    private int sign;

    public Commutator(int sign) 
    {
        this.sign = sign;
    }

    public double[] apply(double[] input, double[] output) 
    {
        for (int i=0; i<input.length; i++) {
            // Any value other than POSITIVE, not only NEGATIVE, takes the else branch.
            if (sign == POSITIVE) {
                output[i] = (input[i] >= 0.0) ? input[i] : 0.0;
            } else {
                output[i] = (input[i] <= 0.0) ? input[i] : 0.0;
            }
        }
        return output;	
    }

    public double apply(double v) 
    {
        if (sign == POSITIVE) {
            return (v >= 0.0) ? v : 0.0;
        }
        return (v <= 0.0) ? v : 0.0;
    }

    public double apply(double in1, double in2) 
    {
        throw new UnsupportedOperationException();
    }

    public double[] apply(double[] in1, double[] in2, double[] out) {
        throw new UnsupportedOperationException();
    }
}
