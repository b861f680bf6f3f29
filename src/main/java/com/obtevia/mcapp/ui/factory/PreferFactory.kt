/*
 * Exposes one private SharedPreferences file as typed properties. Each getter reads its key and
 * falls back to an empty string, false, 0 or 0L when the key is absent. Each setter writes through
 * apply(). loginStatus builds a LoginStatus from the pushCustNo, pushCustName and autoLogin
 * properties and writes it back through the same three.
 */
package com.obtevia.mcapp.ui.factory

import android.content.Context
import com.obtevia.mcapp.Api.LoginStatus

/**
 * The context is only used to open the preferences file and is not kept as a field.
 */
class PreferFactory(context: Context) {

    private val PREFS_FILENAME = "Shoppingnt_Prefs"
    private val KEY_TOKEN = "GCMToken"
    private val KEY_PUSH_ON = "SetPushOn"
    private val KEY_PUSH_URL = "pushURL"
    private val KEY_APP_VERSION = "appVersion"
    private val KEY_PUSH_CUSTNO = "PUSHcustno"
    private val KEY_PUSH_CUSTNAME = "PUSHcustname"
    private val KEY_PERMISSION_UI = "SetPermissionOn"
    private val KEY_PUSH_UI = "PushUI"
    /**
     * Renaming any of these key strings makes previously stored values unreachable, since reads
     * then hit the fallback.
     */
    private val KEY_UUID = "AppUUID"
    private val KEY_LOGIN_AUTO_YN = "AutoLoginYN"
    private val KEY_BIO_AUTH = "BioAuth"
    private val KEY_BIO_CUSTNO = "BIOcustno"
    private val KEY_BIO_CUSTNAME = "BIOcustname"
    private val KEY_DEEPLINK_URL = "deeplinkURL"
    private val KEY_PUSH_AGREE_DATE = "pushAgreeDate"
    private val KEY_OVERLAY_UI = "OverlayUI"
    private val KEY_UPDATE_SHOW_DATE = "updateShowDate"

    /**
     * Mode 0 is MODE_PRIVATE. Instances opened with the same file name in one process share the
     * same in-memory preferences.
     */
    private val sp = context.getSharedPreferences(PREFS_FILENAME, 0)
    var token : String
        /**
         * toString() turns the platform String? into a non-null String, and an absent key reads as
         * the "" default.
         */
        get () = sp.getString(KEY_TOKEN, "").toString()
        /**
         * apply() updates the in-memory map at once and writes to disk in the background, so a
         * read right after a set already sees the new value.
         */
        set (token) = sp.edit().putString(KEY_TOKEN, token).apply()

    var pushOn : Boolean
        get () = sp.getBoolean(KEY_PUSH_ON, false)
        set (value) = sp.edit().putBoolean(KEY_PUSH_ON, value).apply()

    var pushURL : String
        get () = sp.getString(KEY_PUSH_URL, "").toString()
        set (strUrl) = sp.edit().putString(KEY_PUSH_URL, strUrl).apply()

    var appVersion : Int
        get () = sp.getInt(KEY_APP_VERSION, 0)
        set (value) = sp.edit().putInt(KEY_APP_VERSION, value).apply()

    var pushCustNo : String
        get () = sp.getString(KEY_PUSH_CUSTNO, "").toString()
        set (custNo) = sp.edit().putString(KEY_PUSH_CUSTNO, custNo).apply()

    var pushCustName : String
        get () = sp.getString(KEY_PUSH_CUSTNAME, "").toString()
        set (custName) = sp.edit().putString(KEY_PUSH_CUSTNAME, custName).apply()

    var permissionUI : Boolean
        get () = sp.getBoolean(KEY_PERMISSION_UI, false)
        set (value) = sp.edit().putBoolean(KEY_PERMISSION_UI, value).apply()

    var pushUI : Boolean
        get () = sp.getBoolean(KEY_PUSH_UI, false)
        set (value) = sp.edit().putBoolean(KEY_PUSH_UI, value).apply()

    /**
     * Nothing here generates a value, so uuid reads "" until some caller sets it.
     */
    var uuid : String
        get () = sp.getString(KEY_UUID, "").toString()
        set (uuid) = sp.edit().putString(KEY_UUID, uuid).apply()

    var autoLogin : Boolean
        get () = sp.getBoolean(KEY_LOGIN_AUTO_YN, false)
        set (value) = sp.edit().putBoolean(KEY_LOGIN_AUTO_YN, value).apply()

    var bioAuth : String
        get () = sp.getString(KEY_BIO_AUTH, "").toString()
        set (strAuth) = sp.edit().putString(KEY_BIO_AUTH, strAuth).apply()

    var bioCustNo : String
        get () = sp.getString(KEY_BIO_CUSTNO, "").toString()
        set (custNo) = sp.edit().putString(KEY_BIO_CUSTNO, custNo).apply()

    var bioCustName : String
        get () = sp.getString(KEY_BIO_CUSTNAME, "").toString()
        set (custName) = sp.edit().putString(KEY_BIO_CUSTNAME, custName).apply()

    var deepLinkURL : String
        get () = sp.getString(KEY_DEEPLINK_URL, "").toString()
        set (strUrl) = sp.edit().putString(KEY_DEEPLINK_URL, strUrl).apply()

    var pushAgreeDate : Long
        /**
         * 0L stands for "never stored".
         */
        get () = sp.getLong(KEY_PUSH_AGREE_DATE, 0L)
        set (value) = sp.edit().putLong(KEY_PUSH_AGREE_DATE, value).apply()

    var overlayUI : Boolean
        get () = sp.getBoolean(KEY_OVERLAY_UI, false)
        set (value) = sp.edit().putBoolean(KEY_OVERLAY_UI, value).apply()

    var updateShowDate : String
        get () = sp.getString(KEY_UPDATE_SHOW_DATE, "").toString()
        set (date) = sp.edit().putString(KEY_UPDATE_SHOW_DATE, date).apply()


    /**
     * The login state as SettingActivity reads it (customer number and name, auto-login); setting
     * null clears them (logout). snsInfoYn is not kept by the app and reads 0.
     */
    var loginStatus : LoginStatus?
        get () = LoginStatus().apply {
            custNo = pushCustNo
            custName = pushCustName
            // Derived from the customer number; after loginStatus = null, pushCustNo is "", so
            // loginYn reads 0.
            loginYn = if (pushCustNo.isEmpty()) 0 else 1
            iAutoLogin = if (autoLogin) 1 else 0
        }
        set (value) {
            // A null value clears both customer fields to "" and turns autoLogin off.
            pushCustNo = value?.custNo ?: ""
            pushCustName = value?.custName ?: ""
            // Only exactly 1 turns auto-login on; for example 2 stores false and later reads back
            // as 0.
            autoLogin = value?.iAutoLogin == 1
        }
}
