/*
 * Stand-in for the CustomIntent library's maes.tech.intentanim.CustomIntent (not served by any
 * registry here): a small working replacement with the one member the app calls. It applies the
 * named transition to the activity that has just started another one.
 */
package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;

public class CustomIntent {

    public static void customType(Context context, String animType) {
        if ("fadein-to-fadeout".equals(animType)) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
