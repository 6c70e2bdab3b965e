/*
 * TextWatcher with empty beforeTextChanged and afterTextChanged, leaving onTextChanged for
 * subclasses to implement.
 */
package cn.com.torromex.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 用来处理输入框文本变化实现类
 * 子类只需实现 onTextChanged 进行文本变化监听
 */

public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
