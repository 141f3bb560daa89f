/*
 * Checked exception for metrics failures, built from a cause, a message, or both; it adds no state
 * of its own.
 */
package com.cydevia.maven.qcentre;

public class MetricsException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MetricsException(Exception e)
    {
        super(e);
    }

    public MetricsException(String message)
    {
        super(message);
    }

    public MetricsException(String message, Exception e)
    {
        super(message, e);
    }

}
