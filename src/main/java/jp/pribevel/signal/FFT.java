/*
 * Computes a radix-2 fast Fourier transform of 2^rank real samples, optionally weighted by a
 * window chosen at construction. The constructor fills the twiddle table and window once. apply()
 * windows and zero-pads a slice of the input into the real buffer, reorders it by bit reversal and
 * runs the butterfly stages in place. getSpectrum() reads magnitudes from those same shared
 * buffers, so it reflects only the most recent apply.
 */
package jp.pribevel.signal;

import java.util.Arrays;

public final class FFT 
{

    public static final int WINDOW_NULL     = 0;
    public static final int WINDOW_HANNING  = 1;
    public static final int WINDOW_HAMMING  = 2;
    public static final int WINDOW_BLACKMAN = 3;
    public static final int WINDOW_BLACKMAN_HARRIS = 4;
    public static final int WINDOW_BARTLETT = 5;


    private int     rank;
    private int     number;
    /**
     * The first half holds cos(2πi/N) and the second half -sin(2πi/N), so tri[j] and tri[j+N/2]
     * are the real and imaginary parts of e^(-2πij/N).
     */
    private double  tri[];

    private double  real[];
    private double  image[];

    private double  window[];


    public FFT(int rank)
    {
        this(rank, WINDOW_NULL);
    }

    public FFT(int rank, int windowKind)
    {
        this.rank = rank; 
        this.number = (int) Math.pow(2.0, rank);

        tri = new double[number];

        real = new double[number];
        image = new double[number];
        
        window = new double[number];

        for (int i=0; i<number/2; i++)  {
            double cc = Math.cos(2.0*i*Math.PI / number);
            double ss = -1.0*Math.sin(2.0*i*Math.PI / number);
            tri[i] = cc;
            tri[i+number/2] = ss;   
        }

        switch (windowKind) {
        case WINDOW_NULL:
            for (int i=0; i<number; i++) {
                window[i] = 1.0;
            }
            break;
        case WINDOW_HANNING:
            for (int i=0; i<number; i++) {
                window[i] = 0.5 * (1.0 - Math.cos(2.0*Math.PI*i / (number-1)));
            }
            break;	
        case WINDOW_HAMMING:
            for (int i=0; i<number; i++) {
                window[i] = 0.54 - 0.46 * Math.cos(2.0*Math.PI*i / (number-1));
            }
            break;	
        case WINDOW_BLACKMAN:
            for (int i=0; i<number; i++) {
                window[i] = 0.42 - 0.5 * Math.cos(2.0*Math.PI*i / (number-1))
                                + 0.08 * Math.cos(4.0*Math.PI*i / (number-1));
            }
            break;	
        case WINDOW_BLACKMAN_HARRIS:
            {
                double a0 = 0.35875;
                double a1 = 0.48829;
                double a2 = 0.14128;
                double a3 = 0.01168;
                for (int i=0; i<number; i++) {
                    window[i] = a0 - a1 * Math.cos(2.0*Math.PI*(i+0.5)/number)
                                   + a2 * Math.cos(4.0*Math.PI*(i+0.5)/number)
                                   - a3 * Math.cos(6.0*Math.PI*(i+0.5)/number);
                }
                break;	
            }
        case WINDOW_BARTLETT:
            for (int i=0; i<=(number-1)/2; i++) {
                window[i] = 2.0 * i / (number-1);
            }
            // Both loops write index (number-1)/2, so that point keeps the falling-side value.
            for (int i=(number-1)/2; i<number; i++) {
                window[i] = 2.0 - 2.0 * i / (number-1);
            }
            break;	
        default:
            throw new RuntimeException("invalid window");
        }
    }
			
    private void swap(double a[], int x, int y)
    {
        double t;
        t=a[x];
        a[x]=a[y];
        a[y]=t;
    }

    /**
     * apply FFT.
     * If the input array ends before the buffer is full,
     * the rest of the buffer is filled with 0.
     */	
    public void apply(double[] input, int pt)
    {
        double p1, p2;
        double cc, ss, bb, dd;

        int d, g, k, f;
        int h;

        // Fewer than number samples remain after pt: copies what is left and zero-fills the rest
        // of the buffer.
        if (pt+number > input.length) {
            for (int i=0; i<input.length-pt; i++) {
                real[i] = input[i+pt] * window[i];
            }
            Arrays.fill(real, input.length-pt, number, 0.0);
        } else {
            for (int i=0; i<number; i++) {
                real[i] = input[i+pt] * window[i];
            }
        }
        // The input is real, so the imaginary part restarts at 0 on every call.
        Arrays.fill(image, 0.0);

        // f tracks the bit-reversed value of i, and swapping only when i < f exchanges each pair
        // once; for number 8 this swaps 1 with 4 and 3 with 6. The last index is all ones and maps
        // to itself, so the loop stops at number-2.
        f=0;
        for (int i=0; i<=number-2; i++) {
            if (i<f) {
                swap(real, i, f);
                swap(image, i, f);
            }

            k=number/2;

            while (k <= f) {
                f=f-k;
                k=k/2;
            }

            f=f+k;
        }

        for (int i=1; i<=rank; i++) {
            d=(int) Math.pow(2.0, i);
            h=d/2;

            for (int j=0; j<h; j++) {
                // A stage of span d needs e^(-2πij/d), found at j*(number/d) in tri; for number 8
                // and d 4, j 1 reads tri[2] = 0 and tri[6] = -1, that is -i.
                bb = tri[j*(number/d)];	
                dd = tri[j*(number/d)+number/2];	

                for (k=j; k<number; k=k+d) {
                    g=k+h;
                    cc = real[g] * bb - image[g] * dd;
                    ss = real[g] * dd + image[g] * bb;
                    // p1 and p2 hold the new k values so the old k values are still intact when g
                    // is written.
                    p1=real[k]+cc;

                    real[g] = real[k]-cc;
                    real[k]=p1;

                    p2=image[k]+ss;

                    image[g]=image[k]-ss;
                    image[k]=p2;	
                }
            }
        }
    }

    /**
     * Unnormalized magnitudes for all number bins; result needs at least number entries.
     */
    public void getSpectrum(double result[])
    {
        for (int i=0; i<number; i++) {
            result[i] = Math.sqrt(
                real[i]*real[i] + image[i]*image[i]
            );
        }
    }


    public static void main(String arg[])
    {
        int     n = 65536;
        int     r = 16;

        double  test[] = new double[n*10];
        double  result[] = new double[n];
        double  ave[] = new double[n];
        FFT      myfft = new FFT(r, WINDOW_HAMMING);

        double  fs = 1.0;
        // fm is one bin width, so the tones fall exactly on bins 10, 20 and 30.
        double  fm = fs/n;

        for (int i=0; i<n*5; i++) {
            test[i] = Math.sin(2.0*Math.PI*10.0*fm*(i/fs)) +
                      0.5 * Math.sin(2.0*Math.PI*20.0*fm*(i/fs));
        }
        for (int i=n*5; i<n*10; i++) {
            test[i] = Math.sin(2.0*Math.PI*10.0*fm*(i/fs)) +
                      0.5 * Math.sin(2.0*Math.PI*30.0*fm*(i/fs));
        }
        Arrays.fill(ave, 0);

        // Transforms ten consecutive frames and sums their magnitudes into ave.
        for (int j=0; j<10; j++) {
            myfft.apply(test, j*n);
            myfft.getSpectrum(result);
            for (int i=0; i<n; i++) {
                ave[i] += result[i];
            }
        }

    }
}
