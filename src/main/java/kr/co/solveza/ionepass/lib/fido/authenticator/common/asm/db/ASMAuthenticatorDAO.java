/*
 * Describes the SQLite table authenticatorinfotbl and reads its values. Column names are kept as
 * constants, shared by the DDL string and the cursor readers. Each static reader takes an Android
 * Cursor already moved to a row, looks up its column by name on every call and converts the stored
 * value to the Java type used by ASMAuthenticator. INTEGER flag columns become booleans by
 * comparing with 1. getDropTableStatement and getCreateStatement return SQL text only; the caller
 * executes them, dropping before creating when rebuilding the table.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db;

import android.database.Cursor;

public class ASMAuthenticatorDAO {

    /**
     * The register table's foreign key refers to this table as authenticatorInfotbl; SQLite
     * matches table names case-insensitively, so both spellings name the same table.
     */
    public static final String Table_Name = "authenticatorinfotbl";

    public static final String Col_AAID = "aaid";
    public static final String Col_AuthenticatorIndex = "authenticatorindex";
    public static final String Col_ASMVersions = "asmversions";
    public static final String Col_IsUserEnrolled = "isuserenrolled";
    public static final String Col_HasSettings = "hassettings";
    public static final String Col_AssertionScheme = "assertionscheme";
    public static final String Col_AuthenticationAlg = "authenticationalg";
    public static final String Col_AttestationTypes = "attestationtypes";
    public static final String Col_UserVerification = "userverification";
    public static final String Col_KeyProtection = "keyprotection";
    public static final String Col_MatcherProtection = "matcherprotection";
    public static final String Col_AttachmentHint = "attachmenthint";
    public static final String Col_IsSecondFactorOnly = "issecondfactoronly";
    public static final String Col_IsRoamingAuthenticator = "isroamingauthenticator";
    public static final String Col_SupportedExtensionIds = "supportedextensionids";
    public static final String Col_TCDisplay = "tcdisplay";
    public static final String Col_TCContentType = "tccontenttype";
    public static final String Col_TCPNGs = "tcpngs";
    public static final String Col_Title = "title";
    public static final String Col_Description = "description";
    public static final String Col_Icon = "icon";
    /**
     * This column is not among those produced by getCreateStatement, so getAuthenticatorType needs
     * a cursor whose query supplies a column with this name.
     */
    public static final String Col_AuthenticatorType = "authenticatortype";

    /**
     * Every reader resolves the column index by name each time, so the cursor's projection must
     * include that column and the cursor must be positioned on a valid row before the call.
     */
    public static String getAAID(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_AAID));
    }

    public static short getAuthenticatorIndex(Cursor cursor) { return cursor.getShort(cursor.getColumnIndex(Col_AuthenticatorIndex)); }

    public static String getASMVersions(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_ASMVersions));
    }

    /**
     * Only a stored 1 gives true, so 0, 2 or -1 all give false; writers must store exactly 1 for a
     * set flag.
     */
    public static boolean getIsUserEnrolled(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Col_IsUserEnrolled)) == 1;
    }

    public static boolean getHasSettings(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Col_HasSettings)) ==  1;
    }

    public static String getAssertionScheme(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_AssertionScheme));
    }

    public static short getAuthenticationAlg(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(Col_AuthenticationAlg));
    }

    public static String getAttestationTypes(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_AttestationTypes));
    }

    public static int getUserVerification(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Col_UserVerification));
    }

    public static short getKeyProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(Col_KeyProtection));
    }

    public static short getMatcherProtection(Cursor cursor) { return cursor.getShort(cursor.getColumnIndex(Col_MatcherProtection)); }

    /**
     * Returns short while ASMAuthenticator keeps attachmentHint as an int, so the value widens on
     * assignment.
     */
    public static short getAttachmentHint(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(Col_AttachmentHint));
    }

    public static boolean getIsSecondFactorOnly(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Col_IsSecondFactorOnly)) == 1;
    }

    public static boolean getIsRoamingAuthenticator(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Col_IsRoamingAuthenticator)) == 1;
    }

    public static String getSupportedExtensionIds(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_SupportedExtensionIds));
    }

    public static short getTCDisplay(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(Col_TCDisplay));
    }

    public static String getTCContentType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_TCContentType));
    }

    public static String getTCPNGs(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_TCPNGs));
    }

    public static String getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_Title));
    }

    public static String getDescription(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_Description));
    }

    public static String getIcon(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_Icon));
    }

    public static String getAuthenticatorType(Cursor cursor) { return cursor.getString(cursor.getColumnIndex(Col_AuthenticatorType)); }

    public static String getDropTableStatement() {
        // IF EXISTS makes the statement succeed even when the table has not been created yet.
        return "DROP TABLE IF EXISTS " + Table_Name;
    }

    /**
     * SHORT is not a SQLite storage class; by SQLite's affinity rules a declared type containing
     * none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity, so those
     * columns hold ordinary numbers. aaid is the primary key, so a second row with the same AAID
     * is rejected unless the insert names a conflict clause. Only supportedextensionids, the two
     * TC text columns, title, description and icon may be null.
     */
    public static String getCreateStatement() {
        return "CREATE TABLE " + Table_Name + " ( " +
                Col_AAID + " TEXT NOT NULL, " +
                Col_AuthenticatorIndex + " SHORT NOT NULL, " +
                Col_ASMVersions + " TEXT NOT NULL, " +
                Col_IsUserEnrolled + " INTEGER NOT NULL, " +
                Col_HasSettings + " INTEGER NOT NULL, " +
                Col_AssertionScheme + " TEXT NOT NULL, " +
                Col_AuthenticationAlg + " SHORT NOT NULL, " +
                Col_AttestationTypes + " TEXT NOT NULL, " +
                Col_UserVerification + " INTEGER NOT NULL, " +
                Col_KeyProtection + " SHORT NOT NULL, " +
                Col_MatcherProtection + " SHORT NOT NULL, " +
                Col_AttachmentHint + " SHORT NOT NULL, " +
                Col_IsSecondFactorOnly + " INTEGER NOT NULL, " +
                Col_IsRoamingAuthenticator + " INTEGER NOT NULL, " +
                Col_SupportedExtensionIds + " TEXT, " +
                Col_TCDisplay + " SHORT NOT NULL, " +
                Col_TCContentType + " TEXT, " +
                Col_TCPNGs + " TEXT, " +
                Col_Title + " TEXT, " +
                Col_Description + " TEXT, " +
                Col_Icon + " TEXT, " +
                "CONSTRAINT sqlite_autoindex_authenticatortbl_1 PRIMARY KEY (aaid));";
    }

}
