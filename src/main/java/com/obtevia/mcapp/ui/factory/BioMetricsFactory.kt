/*
 * Checks whether the device can use biometric authentication, returning true only when the
 * platform biometric check reports success, and logs the check result otherwise.
 */
package com.obtevia.mcapp.ui.factory

import android.content.Context
import androidx.biometric.BiometricManager
import com.obtevia.mcapp.util.Log

class BioMetricsFactory(private val context: Context) {
    private val TAG = "BioMetricsFactory"
    private val biometricManager = BiometricManager.from(this.context)
    fun isCanAuthentication(): Boolean {
        return if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            Log.i(TAG, "isCanAuthentication: BIOMETRIC_SUCCESS")
            true
        } else {
            Log.e(TAG, "isCanAuthentication: ${biometricManager.canAuthenticate()}")
            false
        }
    }
}
