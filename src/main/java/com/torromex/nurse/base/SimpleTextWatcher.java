/*
 * Supplies empty afterTextChanged and beforeTextChanged bodies, so a subclass of this abstract
 * TextWatcher only has to implement onTextChanged.
 */
package com.torromex.nurse.base;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                  int after) {
    }
}
