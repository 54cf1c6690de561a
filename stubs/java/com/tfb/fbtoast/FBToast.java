// Stand-in replacement for the FBToast library (com.tfb.fbtoast): shows the message as a plain
// android.widget.Toast.
package com.tfb.fbtoast;

import android.content.Context;
import android.widget.Toast;

public class FBToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

    public static void successToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void errorToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void warningToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
