/*
 * Designs and runs a windowed-sinc FIR filter with 2*filterTaps+1 coefficients indexed from
 * -filterTaps to filterTaps. The constructor picks low or high pass, or band pass or stop, then
 * builds the window and, from it, the coefficients, so calculateWindow must run before
 * calculateParameters. Array input is filtered with no memory of earlier calls, while
 * apply(double) keeps a circular buffer of recent samples between calls.
 */
package jp.pribevel.signal;

import java.util.Arrays;

import jp.pribevel.util.AdvancedMath;

public class FIRFilter extends Filter 
{
    public static final int WINDOW_NULL     = 0;
    public static final int WINDOW_KAISER   = 1;
    public static final int WINDOW_HANNING  = 2;
    public static final int WINDOW_HAMMING  = 3;
    public static final int WINDOW_BLACKMAN = 4;

    private int     filterKind;
    private double  fSampling;
    private double  fCutoff;
    private double  fLow;
    private double  fHigh;
    private int     filterTaps;
    private double  window[];
    private double  kaiser_alpha;
    private double  parameter[];
    private double  buffer[];
    private int     current;

    public FIRFilter(int filterKind, double fCutoff, double fSampling, int windowKind, int filterTaps, double attenuation) 
    {
        if (filterKind != LOW_PASS && filterKind != HIGH_PASS) {
            throw new RuntimeException("invalid filter kind");
        } else {
            this.filterKind = filterKind;

            this.filterTaps = filterTaps;
            this.fSampling = fSampling;

            if (filterKind == LOW_PASS) {
                this.fCutoff = fCutoff;
            } else {
                // A high pass starts as a low pass with cutoff fs/2 - fCutoff; the (-1)^i factor
                // later moves it up by fs/2. With fs 8000 and fCutoff 1000, the prototype cutoff
                // is 3000 and the passband becomes 1000 to 4000.
                this.fCutoff = (fSampling / 2.0) - fCutoff;
            }

            buffer = new double[2*filterTaps+1];
            Arrays.fill(buffer, 0.0);
            // Starts at -1 so the first apply(double) writes index 0; the zero-filled buffer makes
            // earlier samples count as 0.
            current = -1;

            calculateWindow(windowKind, attenuation);
            calculateParameters();
        }
    }
        
    public FIRFilter(int filterKind, double fLow, double fHigh, double fSampling, int windowKind, int filterTaps, double attenuation) {
        if (filterKind != BAND_PASS && filterKind != BAND_STOP) {
            throw new RuntimeException("invalid filter kind");
        } else {
            this.filterKind = filterKind;

            this.filterTaps = filterTaps;
            this.fSampling = fSampling;

            // A band filter starts as a low pass of half the band width, later shifted to the band
            // centre (fLow+fHigh)/2.
            fCutoff = (fHigh - fLow)/2.0;
            this.fLow = fLow;
            this.fHigh= fHigh;

            buffer = new double[2*filterTaps+1];
            Arrays.fill(buffer, 0.0);
            current = -1;

            calculateWindow(windowKind, attenuation);
            calculateParameters();
        }
    }

    private void calculateWindow(int windowKind, double attenuation) {
        switch (windowKind) {
        case WINDOW_NULL:
            window = new double[2*filterTaps+1];
            for (int i=-filterTaps; i<=filterTaps; i++) {
                window[i+filterTaps] = 1.0;
            }
            break;
        case WINDOW_KAISER:
            // Kaiser's empirical rule for the shape parameter from the attenuation in dB: 60 gives
            // 0.1102*51.3 ≈ 5.65, 40 gives about 3.40, and 21 or less gives 0.
            if (attenuation >= 50.0) {
                kaiser_alpha = 0.1102 * (attenuation - 8.7);
            } else if (attenuation > 21.0) {
                kaiser_alpha = 0.5842 * Math.pow(attenuation - 21.0, 0.4) + 0.07886 * (attenuation - 21.0);
            } else {
                kaiser_alpha = 0.0;
            }
            window = new double[2*filterTaps+1];
            for (int i=-filterTaps; i<=filterTaps; i++) {
                // At i = ±filterTaps the square root is 0, so the edge values are
                // besseli(0,0)/besseli(kaiser_alpha,0).
                window[i+filterTaps] = AdvancedMath.besseli(kaiser_alpha * Math.sqrt(1.0-Math.pow((double) i/filterTaps, 2.0)), 0) / AdvancedMath.besseli(kaiser_alpha, 0);
            }
            break;
        case WINDOW_HANNING:
        case WINDOW_HAMMING:
        case WINDOW_BLACKMAN:
            throw new UnsupportedOperationException("unsupported window kind");
        default:
            throw new RuntimeException("invalid window");
        }

    }

    private double getWindowValue(int index) 
    {
        return (Math.abs(index) <= filterTaps) ? window[index + filterTaps] : 0.0;
    }

    private void calculateParameters() 
    {
        parameter = new double[2*filterTaps+1];
        for (int i=-filterTaps; i<=filterTaps; i++) {
            parameter[i+filterTaps] = AdvancedMath.sinc2(2.0*fCutoff/fSampling, i)*getWindowValue(i);
            if (filterKind == HIGH_PASS) {
                parameter[i+filterTaps] *= Math.pow(-1.0, i);
            } else if (filterKind == BAND_PASS) {
                // Multiplying by 2cos places two copies of the low pass at ±(fLow+fHigh)/2.
                parameter[i+filterTaps] *= 2.0 * Math.cos(i*(fLow+fHigh)*Math.PI/fSampling);
            } else if (filterKind == BAND_STOP) {
                if (i == 0) {
                    // A band stop is a unit impulse minus the band pass: the centre tap becomes 1
                    // - 2p because cos(0) is 1, and the other taps are negated.
                    parameter[i+filterTaps] = 1.0 - 2.0 * parameter[i+filterTaps] 
                            * Math.cos(i*(fLow+fHigh)*Math.PI/fSampling);
                } else {
                    parameter[i+filterTaps] *= -2.0 * Math.cos(i*(fLow+fHigh)*Math.PI/fSampling);
                }
            }
        }
    }

    private double getParameter(int index) 
    {
        return (Math.abs(index) <= filterTaps) ? parameter[index + filterTaps] : 0.0;
    }
		
    public double[] apply(double[] input, double[] output) 
    {
        for (int i=0; i<input.length; i++) {
            double sum = 0.0;

            // Caps j at i so input[i-j] stays in range; the first 2*filterTaps outputs use fewer
            // terms, as if earlier samples were 0.
            for (int j=0; j<Math.min(i+1, 2*filterTaps+1); j++) {
                sum += getParameter(j-filterTaps) * input[i-j];
            }
            output[i] = sum;
        }
        return output;
    }
        
    public double apply(double v) 
    {
        double sum = 0.0;

        // Advances the circular write index, overwriting the oldest sample.
        current = (current + 1) % buffer.length;
        buffer[current] = v;

        for (int j=0; j<2*filterTaps+1; j++) {
            // Pairs coefficient j-filterTaps with the sample j steps back, so the output is
            // delayed by filterTaps samples against the centred response.
            sum += getParameter(j-filterTaps) * buffer[(current+buffer.length-j)%buffer.length];
        }
        return sum;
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
