/*
 * Styles a name label and a VIP badge from a string type flag. An empty flag or "1" gives the
 * plain look, and any other value gives the highlight color or shows the badge image loaded
 * through VolleyLoader. Both methods ignore a null view.
 */
package com.torbedor.personal.util;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.personal.R;

public class ViewStyleHelper {
    /**
     * A type of "1", null or empty uses normalColor; any other value switches to the fixed color
     * #FFE8554d.
     */
    public static void setTextHighLight(TextView textView, String type, int normalColor) {
        if (textView != null && !TextUtils.isEmpty(type)) {
            if (!type.equals("1")) {
                textView.setTextColor(Color.parseColor("#FFE8554d"));
            } else {
                textView.setTextColor(normalColor);
            }
        } else if (textView != null) {
            textView.setTextColor(normalColor);
        }
    }

    /**
     * Any non-empty type other than "1" shows the vip_avatar bitmap. "1", an empty type, or a view
     * that is not an ImageView hides it.
     */
    public static void setVipIcon(View vipIconView, String type) {
        if (vipIconView != null && !TextUtils.isEmpty(type) && vipIconView instanceof ImageView) {
            if (!type.equals("1")) {
                vipIconView.setVisibility(View.VISIBLE);
                ((ImageView) vipIconView).setImageBitmap(
                        VolleyLoader.getInstance().get(
                                vipIconView.getContext(), R.drawable.vip_avatar));
            } else {
                vipIconView.setVisibility(View.GONE);
            }
        } else if (vipIconView != null) {
            vipIconView.setVisibility(View.GONE);

        }
    }
}
