/*
 * Adapts a String callback to TextWatcher: only onTextChanged forwards the current text, so action
 * runs on every edit.
 */
package com.symerix.version2.views

import android.text.Editable
import android.text.TextWatcher

class CustomTextWatcher(private val action: (s: String)->Unit): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        action(s.toString())
    }

    override fun afterTextChanged(s: Editable?) {}
}
