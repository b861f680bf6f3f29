/*
 * Contract for parsers that return decoded objects either one at a time or all at once.
 */
package kr.co.solveza.ionepass.lib.spongycastle.x509.util;

import java.util.Collection;

public interface StreamParser
{
    public Object read();

    public Collection readAll();
}
