/*
 * Drives a verification-code countdown on a text view. Each tick disables the view and shows the
 * whole seconds left; finishing restores its label, background and clickability.
 */
package com.zalnolia.todayprice.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalnolia.todayprice.R;

/**
 * 获取验证码倒计时
 */
public class MyCountTimer extends CountDownTimer{

    private TextView textView;

    public MyCountTimer(long millisInFuture, long countDownInterval,TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(textView != null){
            textView.setBackgroundResource(R.drawable.button_focused);
            textView.setClickable(false);
            // Integer division truncates, so 59,800 ms left shows "59".
            textView.setText(millisUntilFinished/1000 + "");
        }
    }

    @Override
    public void onFinish() {
        textView.setText("获取验证码");
        textView.setClickable(true);
        textView.setBackgroundResource(R.drawable.button);
    }

}
