package jp.pribevel.signal;

/**
 * base class of filters.
 */
public abstract class Filter implements SignalProcessor 
{
    /**
     * low pass: passes frequency components equal to or less than fCutoff.
     */
    public static final int LOW_PASS   = 1;

    /**
     * high pass: passes frequency components equal to or greater than fCutoff.
     */
    public static final int HIGH_PASS  = 2;
	
    /**
     * band pass: passes frequency components between fLow and fHigh.
     */
    public static final int BAND_PASS  = 3;

    /**
     * band stop: passes frequency components less than fLow and greater than fHigh.
     */
    public static final int BAND_STOP  = 4;

}
