/**
 * Stand-in for the pay SDK's ClientSDKActivity (the real SDK is not available here): a payment
 * screen that never takes money. It reads the order the app sends and answers at once.
 */
package com.zalnolia.todayprice.pay_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ClientSDKActivity extends Activity {
    /**
     * The answer given: false (not paid) unless a test sets it itself. Nothing in the app sets it.
     */
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String payType = in.getStringExtra("payTye");
        int orderId = in.getIntExtra("orderId", -1);
        float orderAmount = in.getFloatExtra("orderAmount", 0f);
        Log.i("ClientSDKActivity", "order " + orderId + " amount " + orderAmount + " via " + payType + " paid=" + paid);
        setResult(RESULT_OK, new Intent().putExtra("success", paid));
        finish();
    }
}
