/*
 * Shows a full-screen, non-cancelable dialog with a single confirm button. Pressing it dismisses
 * the dialog and then reports "Y" to the PermissionDlgIf callback, if one is set. The view binding
 * lives only from onCreateView to onDestroyView. onResume restyles the window to fill the screen
 * with a transparent background and no dimming.
 */
package com.obtevia.mcapp.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.obtevia.mcapp.databinding.DialogFragmentPermissionBinding
import com.obtevia.mcapp.util.Log

class PermissionDialogFragment: DialogFragment() {
    private val TAG = PermissionDialogFragment::class.java.simpleName

    private var _binding: DialogFragmentPermissionBinding? = null
    /**
     * The non-null accessor throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Being a plain field, the callback is not kept if the system recreates the fragment; clicks
     * then reach no one.
     */
    var mPermissionDlgIf: PermissionDlgIf ?= null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.i(TAG, "onCreateView:")

        _binding = DialogFragmentPermissionBinding.inflate(inflater, container, false)
        val view = binding.root
        // Back presses and outside touches cannot close the dialog, so the confirm button is the
        // only way out.
        this.isCancelable = false

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume")

        // This runs on every resume, so the full-screen, transparent, undimmed window is restored
        // each time the dialog comes back.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated:")

        binding.btnPermissionConfirm.setOnClickListener {
            // Dismiss is requested before the callback runs, the reverse of the order in
            // PushDialogFragment.
            dismiss()
            mPermissionDlgIf?.onClick("Y")
        }
    }

    fun setPermissionDlgIf(permissionDlgIf: PermissionDlgIf) {
        mPermissionDlgIf = permissionDlgIf
    }

    interface PermissionDlgIf {
        fun onClick (result: String)
    }
}
