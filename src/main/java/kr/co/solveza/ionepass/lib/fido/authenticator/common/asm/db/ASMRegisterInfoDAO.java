/*
 * Describes the SQLite table registerinfotbl and reads its rows. Column names are shared
 * constants, and the static readers look up each column by name on a Cursor positioned on a row.
 * The DDL methods return text only: the create statement must run before the two index statements,
 * because each index names this table. Each row references authenticatorinfotbl by aaid.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db;

import android.database.Cursor;

public class ASMRegisterInfoDAO {

    public static final String Table_Name = "registerinfotbl";

    public static final String Col_AAID = "aaid";
    /**
     * Unlike the other columns, this name and Col_UserSelectVerification are camel-cased, so SQL
     * written by hand must use these constants or the same spelling.
     */
    public static final String Col_CustomerCd = "customerCd";
    public static final String Col_UserSelectVerification = "userSelectVerification";
    public static final String Col_CallerId = "callerid";
    public static final String Col_PersonaId = "personaid";
    public static final String Col_AppId = "appid";
    public static final String Col_KeyHandle = "keyhandle";
    public static final String Col_KeyId = "keyid";
    public static final String Col_CurrentTimeStamp = "currenttimestamp";

    public static String getAAID(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_AAID));
    }

    public static String getCustomerCd(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_CustomerCd));
    }

    public static int getUserSelectVerification(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Col_UserSelectVerification));
    }

    public static String getCallerId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_CallerId));
    }

    public static String getPersonaId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_PersonaId));
    }

    public static String getAppId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_AppId));
    }

    public static String getKeyHandle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_KeyHandle));
    }

    public static String getKeyId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Col_KeyId));
    }

    public static long getCurrentTimeStamp(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(Col_CurrentTimeStamp));
    }

    public static String getDropTableStatement() {
        // SQLite drops a table's indexes together with the table, so the aaid and appid indexes go
        // away with this statement too.
        return "DROP TABLE IF EXISTS " + Table_Name;
    }

    public static String getCreateAAIDIndexStatement() {
        // Square brackets are SQLite identifier quoting, so this yields CREATE INDEX [aaid_idx] ON
        // [registerinfotbl] ([aaid]); the index is not UNIQUE, so one AAID may have many
        // registrations.
        return "CREATE INDEX [" + Col_AAID + "_idx] ON [" + Table_Name + "] ([" + Col_AAID + "]);";
    }

    public static String getCreateAppIdIndexStatement() {
        // Produces CREATE INDEX [appid_idx] ON [registerinfotbl] ([appid]); like the aaid index,
        // it allows duplicates, so several rows may share an appId.
        return "CREATE INDEX [" + Col_AppId + "_idx] ON [" + Table_Name + "] ([" + Col_AppId + "]);";
    }

    public static String getCreateStatement() {
        return "CREATE TABLE " + Table_Name + " ( " +
                Col_AAID + " TEXT NOT NULL CONSTRAINT aaid_foreignkey REFERENCES authenticatorInfotbl(aaid) " +
                "ON DELETE CASCADE, " +
                Col_CallerId + " TEXT NOT NULL, " +
                Col_CustomerCd + " TEXT NOT NULL, " +
                Col_UserSelectVerification + " INTEGER NOT NULL, " +
                Col_PersonaId + " TEXT NOT NULL, " +
                Col_AppId + " TEXT NOT NULL, " +
                Col_KeyHandle + " TEXT, " +
                Col_KeyId + " TEXT, " +
                Col_CurrentTimeStamp + " INTEGER NOT NULL);";
    }
}
