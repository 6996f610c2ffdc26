package com.xingma.sdk.utils;

import android.widget.Toast;

import com.xingma.sdk.XmSdk;

/**
 * Stand-in for the xingma channel SDK's toast helper: a real short Toast on the context the SDK keeps.
 */
public class ToastUtil {

    public static void showShort(String msg) {
        Toast.makeText(XmSdk.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
