/*
 * Static wrappers over android.util.Base64 for URL-safe Base64. Decoding uses flag 8 (URL_SAFE).
 * Encoding uses flag 11 (URL_SAFE | NO_WRAP | NO_PADDING), so the output is a single line with no
 * trailing '='.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.util;

import android.util.Base64;

public class Base64URLHelper {
  public static byte[] decode( byte[] input )
  {
    return Base64.decode( input, 8 );
  }
  
  public static byte[] encode( byte[] input )
  {
    return Base64.encode( input, 11 );
  }
  
  public static  String encodeToString( byte[] input )
  {
    return Base64.encodeToString( input, 11 );
  }
  
  public static byte[] decode( String text )
  {
    return Base64.decode( text, 8 );
  }
}
