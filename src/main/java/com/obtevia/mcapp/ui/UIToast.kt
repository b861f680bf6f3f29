package com.obtevia.mcapp.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.obtevia.mcapp.R

/**
 * Builds, but does not show, a Toast that uses the custom view_toast layout, with the given string
 * resource in its text1 view.
 */
class UIToast {
    public fun make(context: Context, stringId: Int, duration: Int): Toast {
        val toast: Toast
        val layout = LayoutInflater.from(context).inflate(R.layout.view_toast, null)
        // The cast throws if text1 in view_toast is not a TextView.
        val text = layout.findViewById(R.id.text1) as TextView
        text.setText(stringId)
        toast = Toast(context)
        toast.view = layout
        toast.duration = duration
        // The caller must call show() on the result.
        return toast
    }
}
