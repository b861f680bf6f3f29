/*
 * Defines configtbl and builds its SQL. There are static readers for an Android Cursor row, the
 * drop and create statements, and an insert that seeds the asmtoken column with freshly generated
 * random bytes. The table has no key column, and nothing here limits it to one row. Executing the
 * insert is left to the caller.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db;

import android.database.Cursor;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;

public class ASMConfigDAO {

    public static final String Table_Name = "configtbl";
    public static final String Col_AsmToken = "asmtoken";
    public static final String Col_AuthIndex = "authindex";
    public static final String Col_UVToken = "uvtoken";

    public static byte[] getAsmToken(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(Col_AsmToken));
    }

    public static short getAuthIndex(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(Col_AuthIndex));
    }

    public static byte[] getUVToken(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(Col_UVToken));
    }

    public static String getDropTableStatement() {
        return "DROP TABLE IF EXISTS " + Table_Name;
    }

    public static String getCreateStatement() {
        // authindex defaults to 1 when an insert omits it, as getInsertASMTokenSQL does. SQLite
        // ignores the 32 in BLOB(32), so it does not limit the stored length.
        return "CREATE TABLE " + Table_Name + " ( " +
                Col_AsmToken + " BLOB(32), " +
                Col_AuthIndex + " INTEGER DEFAULT 1, " +
                Col_UVToken + " BLOB);";
    }

    /**
     * Fills a 32-byte array with CryptoHelper.generateRandom and embeds it as a SQLite x'...' blob
     * literal. This literal has to be hexadecimal text, so the helper's output is spliced in
     * unquoted. If generation throws AuthException the method returns null rather than SQL, so
     * callers must check for null before executing the result.
     */
    public static String getInsertASMTokenSQL() {
        byte[] asmToken = new byte[32];
        try {
            //Create Token (32byte)
            CryptoHelper.generateRandom(asmToken);
        } catch (AuthException e) {
            return null;
        }
        return "INSERT INTO " + Table_Name + " (asmtoken) VALUES (x'" + ByteHelper.byteArrayToHexString(asmToken) + "');";
    }

}
