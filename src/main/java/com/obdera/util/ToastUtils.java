/*
 * Shows short toasts, either as a new toast on each call or as one shared toast that is reused, so
 * rapid messages replace each other instead of queuing. The shared toast is created on first use
 * with that call's Context. Later calls update its text, duration and position, and cancelToast
 * hides it.
 */
package com.obdera.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showShortToast(Context context, String toastText){
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showShortToast(Context context, int toastRes){
        Toast toast = Toast.makeText(context, toastRes, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /* 静态：单例确保一个toast只被创建一次*/
    private static Toast cachedToast = null;

    public static void showStaticShortToast(Context context, String toastText){
        // Reusing the toast means a new message replaces the one on screen rather than waiting
        // behind it.
        if (cachedToast == null)
            cachedToast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
        else {
            cachedToast.setText(toastText);
            cachedToast.setDuration(Toast.LENGTH_SHORT);
        }
        // Gravity is reset on every call because showBottomStaticShortToast may have moved the
        // same toast to the bottom.
        cachedToast.setGravity(Gravity.CENTER, 0, 0);
        cachedToast.show();
    }

    public static void showStaticShortToast(Context context, int toastRes){
        if (cachedToast == null)
            cachedToast = Toast.makeText(context, toastRes, Toast.LENGTH_SHORT);
        else {
            cachedToast.setText(toastRes);
            cachedToast.setDuration(Toast.LENGTH_SHORT);
        }
        cachedToast.setGravity(Gravity.CENTER, 0, 0);
        cachedToast.show();
    }

    public static void showBottomStaticShortToast(Context context, int toastRes){
        if (cachedToast == null)
            cachedToast = Toast.makeText(context, toastRes, Toast.LENGTH_SHORT);
        else {
            cachedToast.setText(toastRes);
            cachedToast.setDuration(Toast.LENGTH_SHORT);
        }
        // Places the toast at the bottom, offset by AppUtils.dp2px(context, 40) pixels; the
        // centered methods undo this.
        cachedToast.setGravity(Gravity.BOTTOM, 0, AppUtils.dp2px(context, 40.0F));
        cachedToast.show();
    }

    /**
     * 及时取消连续点击留存的toast
     */
    public static void cancelToast(){
        // Does nothing if no shared toast exists yet; toasts from showShortToast are never
        // cancelled here.
        if (cachedToast == null)
            return;
        cachedToast.cancel();
    }

}
