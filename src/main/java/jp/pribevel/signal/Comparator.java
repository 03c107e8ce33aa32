/*
 * Maps signals to two levels, high or 0, by testing one value against a threshold or by comparing
 * two inputs once either has reached it.
 */
package jp.pribevel.signal;

public class Comparator implements SignalProcessor 
{
    private double threshold = 0.0;
    private double high = 1.0;

    public Comparator() 
    {
        this(1.0, 0.0);
    }

    public Comparator(double threshold) 
    {
        this(1.0, threshold);
    }
        
    public Comparator(double high, double threshold) 
    {
        this.high = high;
        this.threshold = threshold;
    }

    public double[] apply(double[] input, double[] output) 
    {
        throw new UnsupportedOperationException();
    }

    public double apply(double v) 
    {
        // Strictly above: v equal to threshold gives 0, while the two-input forms use >=.
        return (v > threshold) ? high : 0.0;
    }

    public double apply(double in1, double in2) 
    {
        if (in1 >= threshold || in2 >= threshold) {
            return (in1 > in2) ? high : 0.0;
        }
        return 0.0;
    }

    public double[] apply(double[] in1, double[] in2, double[] out) 
    {
        // Until either input first reaches the threshold, out stays 0; after that, in1 > in2 gives
        // high, in1 < in2 gives 0 and a tie repeats the previous output. With threshold 0.5, in1
        // {0.1,0.6,0.6} and in2 {0.2,0.3,0.6} give {0, high, high}.
        double prev = 0.0;
        int i;

        for (i=0; i<in1.length; i++) {
            if (in1[i] >= threshold || in2[i] >= threshold) {
                System.out.println(i + ":  " + in1[i] + "  " + in2[i] + "  " + out[i]);
                break;
            }
            out[i] = prev;
        }
        for ( ; i<in1.length; i++) {
            if (in1[i] > in2[i]) {
                out[i] = high;
            } else if (in1[i] < in2[i]) {
                out[i] = 0.0;
            } else {
                out[i] = prev;
            }	
            prev = out[i];
        }
        return out;
    }
}
