package jp.pribevel.signal;

/**
 * Normalizer implements the signal processor interface.
 * This scales an input signal array linearly into the range between lower and upper.
 */
public class Normalizer implements SignalProcessor 
{
    private double upper;
    private double lower;

    /**
     * constructor.
     * @param upper upper value.
     * @param lower lower value.
     */
    public Normalizer(double upper, double lower) 
    {
        this.upper = upper;					
        this.lower = lower;					
    }
		
    /**
     * normalizes input.
     * @param input signal array.
     * @param output resultant signal array.
     * @return resultant signal array.
     */
    public double[] apply(double[] input, double[] output) 
    {
        // Finds the input's range so it can be mapped onto lower to upper.
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (int i=0; i<input.length; i++) {
            if (input[i] > max) {
                max = input[i];
            }
            if (input[i] < min) {
                min = input[i];
            }
        }
        // A constant input makes max-min zero, so coeff is infinite and the output is NaN; empty
        // input leaves coeff NaN with nothing written.
        double coeff = (upper - lower) / (max - min);
        for (int i=0; i<input.length; i++) {
            // Maps min to lower and max to upper; with lower 0, upper 1 and input 2 to 6, input 4
            // gives 0.5.
            output[i] = coeff * (input[i] - min) + lower; 
        }
        return output;	
    }
		
    /**
     * normalizes input.
     * @param input signal array.
     * @return resultant signal array.
     */
    public double[] apply(double[] input) 
    { 
        return apply(input, new double[input.length]);
    }

    public double apply(double v) 
    {
        return v;
    }

    public double apply(double in1, double in2) 
    {
        throw new UnsupportedOperationException();
    }

    public double[] apply(double[] in1, double[] in2, double[] out) 
    {
        throw new UnsupportedOperationException();
    }
}
