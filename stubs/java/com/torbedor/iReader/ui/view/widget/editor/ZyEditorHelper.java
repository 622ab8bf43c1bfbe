// Stands in for the host app's ZyEditorHelper: orientation and redraw callbacks for emoticon spans.
package com.torbedor.iReader.ui.view.widget.editor;

import android.content.res.Configuration;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;

public class ZyEditorHelper {
    public static boolean isLandscape() {
        return APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Lets the drawables of the text's emoticon spans redraw the view. */
    public static void initEmotDrawableCallback(CharSequence text, TextView tv) {
        if (!(text instanceof Spanned)) return;
        for (DynamicDrawableSpan span : ((Spanned) text).getSpans(0, text.length(), DynamicDrawableSpan.class)) {
            if (span.getDrawable() != null) span.getDrawable().setCallback(tv);
        }
    }
}
