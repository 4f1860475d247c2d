/*
 * Shows short toasts with the custom toast_mesg layout. toastShow2 builds a new toast on every
 * call. toastShow keeps one toast in a field and ignores calls while that toast exists; the field
 * is cleared when the toast's view leaves the window, which lets the next call show.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belsato.hapseemate.R;

public class ToastMesg {
    /**
     * Instance field, so createToastConfig caches a second instance per object it is called on.
     */
    private ToastMesg toastCommom = null;
    private Toast toast;

    public ToastMesg createToastConfig() {
        if (toastCommom == null) {
            toastCommom = new ToastMesg();
        }
        return toastCommom;
    }

    public void toastShow2(Context context, ViewGroup group, String str) {
        View toastView = LayoutInflater.from(context).inflate(R.layout.toast_mesg, group);
        TextView tv_toast_mesg = toastView.findViewById(R.id.tv_toast_mesg);
        tv_toast_mesg.setText(str);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }


    public void toastShow(Context context, ViewGroup group, String str) {
        // Example: two calls in quick succession show only the first text; the second is dropped,
        // not queued.
        if (toast == null) {
            View toastView = LayoutInflater.from(context).inflate(R.layout.toast_mesg, group);
            TextView tv_toast_mesg = toastView.findViewById(R.id.tv_toast_mesg);
            tv_toast_mesg.setText(str);
            toast = new Toast(context);
            toast.setView(toastView);
            toastView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Clearing the field here is what lets toastShow show again after the toast
                    // disappears.
                    toast = null;
                }
            });
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
