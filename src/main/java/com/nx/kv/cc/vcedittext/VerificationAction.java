package com.nx.kv.cc.vcedittext;

import android.support.annotation.ColorRes;

/**
 * What a verification code input offers its page.
 */
public interface VerificationAction {

    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    void setBottomSelectedColor(@ColorRes int bottomSelectedColor);

    interface OnVerificationCodeChangedListener {

        /**
         * The text changed (the arguments of TextWatcher.onTextChanged).
         */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /**
         * All the figures have been entered.
         */
        void onInputCompleted(CharSequence s);
    }
}
