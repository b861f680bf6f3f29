/*
 * Shows a full-screen, non-cancelable dialog asking a yes-or-no question. The cancel button
 * reports "N" and the confirm button reports "Y" to the PushDlgIf callback, if one is set, and
 * each then dismisses the dialog. The binding is valid only between onCreateView and
 * onDestroyView. onResume widens the window to the full screen with a transparent, undimmed
 * background.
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

import com.obtevia.mcapp.databinding.DialogFragmentPushBinding
import com.obtevia.mcapp.util.Log

class PushDialogFragment: DialogFragment() {
    private val TAG = PushDialogFragment::class.java.simpleName

    private var _binding: DialogFragmentPushBinding? = null
    /**
     * Throws if touched outside the view's lifetime, so use it only from onViewCreated until
     * onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Not saved with the fragment state, so after the system recreates the fragment both buttons
     * just dismiss.
     */
    var mPushDlgIf: PushDlgIf ?= null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.i(TAG, "onCreateView:")

        _binding = DialogFragmentPushBinding.inflate(inflater, container, false)
        val view = binding.root
        // With cancel disabled, back or outside touches never close the dialog, so the caller
        // always gets "Y" or "N" unless the dialog is removed another way.
        this.isCancelable = false

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume")

        // Repeated on each resume so the window keeps filling the screen with no dim behind it.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated:")

        binding.btnPushCancel.setOnClickListener {
            // The callback runs before dismiss, so the receiver sees the answer while the dialog
            // is still attached.
            mPushDlgIf?.onClick("N")
            dismiss()
        }

        binding.btnPushConfirm.setOnClickListener {
            mPushDlgIf?.onClick("Y")
            dismiss()
        }
    }

    fun setPushDlgIf(pushDlgIf: PushDlgIf) {
        mPushDlgIf = pushDlgIf
    }

    interface PushDlgIf {
        fun onClick (result: String)
    }
}
