/*
 * Abstract source of window coefficients, looked up by integer index.
 */
package jp.pribevel.signal;

public abstract class Window
{
    public abstract double getValue(int i);
}
