/*
 * Checked exception that keeps its cause in a public field set by the constructor; the overridden
 * getCause returns that field, so callers see the wrapped Throwable passed at construction.
 */
package kr.co.solveza.ionepass.lib.spongycastle.x509.util;

public class StreamParsingException
    extends Exception
{
    public Throwable _e;

    public StreamParsingException(
        String message,
        Throwable e)
    {
        super(message);
        _e = e;
    }

    public Throwable getCause()
    {
        return _e;
    }
}
