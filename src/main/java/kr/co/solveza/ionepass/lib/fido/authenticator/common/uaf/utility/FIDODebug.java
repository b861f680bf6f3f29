/*
 * Static debugging helpers: a compact timestamp string, a readable dump of a two-level byte array,
 * and equality checks that tolerate null for arrays, boxed numbers and strings. The byte[][] check
 * compares row by row through the byte[] overload. compareToString compares the toString text of
 * two objects, ignoring case.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FIDODebug {
	public static boolean Debug = true;

	public static String getDateTimeString() {
		String datestr = "";
		// 현재시간을 구한다.
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		// 시간을 나타내는 포맷을 정한다.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyMMdd_HHmmss");
		// The pattern gives a 13-character string in the default time zone: two-digit year, month
		// and day, an underscore, then 24-hour hours, minutes and seconds.
		datestr = sdfNow.format(date);

		return datestr;
	}

	/**
	 * Every row is followed by ", ", the last one included, so {{1,2},{3}} gives "[ [1, 2], [3],
	 * ]". A null row prints as null, and a null outer array gives "null".
	 */
	public static String toString( byte[][] bar ) {
		StringBuffer sb = new StringBuffer();
		
		if ( bar != null )
		{
			sb.append( "[ " );
			for ( int i = 0; i < bar.length; ++i )
			{
				sb.append( Arrays.toString(bar[i]) );
				sb.append( ", " );
			}
			sb.append( "]" );
			return sb.toString();
		} else
		{
			return "null";
		}
	}
	
	public static boolean equal( byte[] b1, byte[] b2 )
	{
		return Arrays.equals( b1, b2 );
	}
	
	/**
	 * Elements are compared by the text Arrays.toString makes from them, not by equals. A null o2
	 * against a non-null o1 compares "null" with a bracketed list, so the result is false.
	 */
	public static boolean equal( Object[] o1, Object[] o2 )
	{
		if ( o1 == null )
		{
			return o2 == null;
		}
		
		String s1 = Arrays.toString( o1 );
		String s2 = Arrays.toString( o2 );
		
		return s1.equals( s2 );
	}
	
	public static boolean equal( Byte b1, Byte b2 )
	{
		if ( b1 == null )
		{
			return b2 == null;
		}
		
		return b1.equals( b2 );
	}
	
	public static boolean equal( Short s1, Short s2 )
	{
		if ( s1 == null )
		{
			return s2 == null;
		}

		return s1.equals( s2 );
	}
	
	public static boolean equal( String s1, String s2 )
	{
		if ( s1 == null )
		{
			return s2 == null;
		}
		
		return s1.equals( s2 );
	}
	
	public static boolean equal(Integer i1,Integer i2)
	{
		if ( i1 == null )
		{
			return i2 == null;
		}
		
		return i1.equals(i2);
	}
	/**
	 * Rows go through Arrays.equals, so two null rows at the same index count as equal.
	 */
	public static boolean equal( byte[][] b1, byte[][] b2 )
	{
		if ( b1 == null )
		{
			return b2 == null;
		}
		
		if ( b2 == null || b1.length != b2.length )
		{
			return false;
		}
		
		for(int i = 0; i < b1.length; ++i)
		{
			if( ! FIDODebug.equal(b1[i], b2[i]) )
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Two nulls match and a single null does not. Otherwise the texts are compared ignoring case,
	 * so "ABC" and "abc" match.
	 */
	public static boolean compareToString(Object obj1,Object obj2)
	{
		boolean check = false;
		if(obj1 == null &&  obj2 == null){
			check = true;
		}else if(obj1 !=null &&  obj2 != null){
			check = obj1.toString().equalsIgnoreCase(obj2.toString());
		}
		return check;
	}
}
