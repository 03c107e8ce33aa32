/*
 * Declares single-value, two-value and array forms of one signal operation.
 */
package jp.pribevel.signal;

public interface SignalProcessor 
{
    public double[] apply(double[] input, double[] output); 
    public double apply(double v); 
    public double apply(double v1, double v2); 
    public double[] apply(double[] in1, double[] in2, double[] out); 
}
