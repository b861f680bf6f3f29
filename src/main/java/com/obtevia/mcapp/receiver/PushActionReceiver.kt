/*
 * Logs result broadcasts from the push library. The "BUNDLE" string extra names the operation, and
 * the "RESULT" string extra is logged under that operation's label. Only ".REG_PUSHSERVICE" does
 * more: it asks the PushServiceManager singleton for the psId and logs it. Nothing is stored or
 * returned. The null-bundle check and the package check only log; neither stops processing.
 */
package com.obtevia.mcapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.obtevia.mcapp.util.Log

import push.lib.PushServiceManager

class PushActionReceiver: BroadcastReceiver() {
    private val TAG = PushActionReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent) {
        // The operation key includes a leading dot, for example ".REG_USER", and is matched
        // literally in the when below.
        val bundle = intent.getStringExtra("BUNDLE")
        Log.i(TAG, "onReceive: bundle:"+ bundle)
        // A null bundle matches none of the string branches and ends in the else branch.
        if (bundle == null) {
            Log.e(TAG, "onReceive: bundle is null")
        }

        var bSupportAction = false
        // contains on a null action yields null, and comparing with true turns that into false, so
        // a missing action counts as unsupported.
        if (intent.action?.contains(context.packageName) == true) {
            bSupportAction = true
        }
        if (!bSupportAction) {
            Log.e(TAG, "onReceive: Not Support Action packageName:"+ context.packageName)
        }

        // Matching is exact string equality, so a key without the leading dot, such as "REG_USER",
        // falls to else.
        when(bundle) {
            ".REG_USER" -> {
                // extras?. yields null when the intent has no extras, and getString yields null
                // for a missing key; either way the log shows "null".
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "REG_USER: result: "+ result)
            }
            ".REG_GROUP" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "REG_GROUP: result: "+ result)
            }
            ".INITBADGENO" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "INITBADGENO: result: "+ result)
            }
            ".IS_REGISTERED_SERVICE" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "IS_REGISTERED_SERVICE: result: "+ result)
            }
            ".REG_PUSHSERVICE" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "REG_PUSHSERVICE: result: "+ result)

                // PushServiceManager.getInstance()를 통해 psId를 가져올 수 있음.
                val pushServiceManager = PushServiceManager.getInstance()
                // The psId is read from the library's own state, not from this intent, right after
                // the registration result arrives.
                val psId = pushServiceManager.getPushPsid(context)
                Log.i(TAG, "REG_PUSHSERVICE: psId: "+ psId)
            }
            ".UPDATE_PUSHSERVICE_DATE" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "UPDATE_PUSHSERVICE_DATE: result: "+ result)
            }
            ".READ_CONFIRM" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "READ_CONFIRM: result: "+ result)
            }
            ".UNREG_PUSHSERVICE" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "UNREG_PUSHSERVICE: result: "+ result)
            }
            ".UNREG_GROUP" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "UNREG_GROUP: result: "+ result)
            }
            ".UNREG_USER" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "UNREG_USER: result: "+ result)
            }
            ".RECEIVE_CONFIRM" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "RECEIVE_CONFIRM: result: "+ result)
            }
            ".REG_SERVICE_AND_USER" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "REG_SERVICE_AND_USER: result: "+ result)
            }
            ".REG_SERVICE_AND_USER_FOR_CHANGE" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "REG_SERVICE_AND_USER_FOR_CHANGE: result: "+ result)
            }
            ".SEND_MESSAGE" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "SEND_MESSAGE: result: "+ result)
            }
            ".NETWORK_CHECK" -> {
                var result = intent.extras?.getString("RESULT")
                Log.i(TAG, "NETWORK_CHECK: result: "+ result)
            }
            else -> Log.i(TAG, "else:")
        }
    }
}
