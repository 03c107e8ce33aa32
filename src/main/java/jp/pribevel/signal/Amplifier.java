/*
 * Scales samples by a fixed coefficient and clamps each product to [lower, upper], for single
 * values or whole arrays; the two-input forms throw.
 */
package jp.pribevel.signal;

public class Amplifier implements SignalProcessor 
{
    private double coefficient;
    private double upper;
    private double lower;

    public Amplifier(double coefficient) 
    {
        // These bounds clip only an overflow: a product that reaches infinity becomes
        // Double.MAX_VALUE.
        this(coefficient, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public Amplifier(double coefficient, double lower, double upper) 
    {
        this.coefficient = coefficient;
        this.lower = lower;
        this.upper = upper;
    }
        
    private double limitter(double v) 
    {
        if (v >= upper) {
            return upper;
        }
        if (v <= lower) {
            return lower;
        }
        return v;
    }
        
    public double[] apply(double[] input, double[] output) 
    {
        // output must be at least as long as input; it is filled and returned.
        for (int i=0; i<input.length; i++) {
            output[i] = limitter(coefficient * input[i]); 
        }
        return output;	
    }

    public double apply(double v) 
    {
        return limitter(coefficient * v);
    }

    public double apply(double in1, double in2) 
    {
        throw new UnsupportedOperationException();
    }

    public double[] apply(double[] in1, double[] in2, double[] out) {
        throw new UnsupportedOperationException();
    }
}
