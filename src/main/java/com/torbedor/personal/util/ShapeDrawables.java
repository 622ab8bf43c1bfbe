/*
 * Creates backgrounds and tints: pressed/normal StateListDrawables, rounded rectangle
 * GradientDrawables and ColorStateLists applied to a SwitchCompat thumb and track.
 * getStateListDrawable builds both of its states through getShapeRoundBg; the class holds no state
 * and every call creates new drawables.
 */
package com.torbedor.personal.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * Drawable
 */
public class ShapeDrawables {


    /**
     * Both arguments are color resource ids resolved through the app context. StateListDrawable
     * uses the first matching entry, and the empty state set matches everything, so the pressed
     * entry has to be added first.
     */
    public static Drawable getPressedBackground(int pressedColor, int normalColor) {
        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(pressedColor)));
        drawable.addState(new int[]{}, new ColorDrawable(PluginRely.getAppContext().getResources().getColor(normalColor)));
        return drawable;
    }


    /**
     * Unlike getPressedBackground, the colors here are ARGB values, not resource ids; csize is one
     * radius in pixels for all four corners and stroke is the border width in pixels.
     */
    public static Drawable getShapeRoundBg(int stroke, int strokeColor, float csize, int bcolor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(csize);
        gradientDrawable.setColor(bcolor);
        gradientDrawable.setStroke(stroke, strokeColor);
        return gradientDrawable;
    }


    /**
     * setCornerRadii takes eight values, an x and y radius for each corner in the order top-left,
     * top-right, bottom-right, bottom-left.
     */
    public static Drawable getShapeRoundBg(int stroke, int strokeColor, float[] csize, int bcolor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(csize);
        gradientDrawable.setColor(bcolor);
        gradientDrawable.setStroke(stroke, strokeColor);
        return gradientDrawable;
    }

    /***
     * 设置按压，非按压背景样式
     *
     * @param context
     * @param stroke
     * @param cornerRadius
     * @param strokeColor
     * @param pressedColor
     * @param noPressedColor
     * @return
     */
    public static StateListDrawable getStateListDrawable(Context context, int stroke, int strokeColor, float cornerRadius, int pressedColor, int noPressedColor) {
        // The two color arguments are resource ids, and both shapes share the same stroke.
        Drawable normalShape = getShapeRoundBg(stroke, strokeColor, cornerRadius, context.getResources().getColor(noPressedColor));
        Drawable pressedShape = getShapeRoundBg(stroke, strokeColor, cornerRadius, context.getResources().getColor(pressedColor));

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
        // The negated attribute matches only when the view is not pressed.
        drawable.addState(new int[]{-android.R.attr.state_pressed}, normalShape);
        return drawable;
    }

    /**
     * Colors are ARGB values; the checked entry comes first so it wins, and the empty set covers
     * every other state. The tint goes onto the thumb drawable the switch holds at call time.
     */
    public static void setSwitchCompatThumb(SwitchCompat switchCompat, int checkedColor, int uncheckedColor) {
        ColorStateList innerColor = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        }, new int[]{
                checkedColor,
                uncheckedColor
        });
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), innerColor);
    }

    /**
     * Same state order as the thumb method, applied to the track drawable.
     */
    public static void setSwitchCompatTrack(SwitchCompat switchCompat, int checkedColor, int uncheckedColor) {
        ColorStateList innerColor = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        }, new int[]{
                checkedColor,
                uncheckedColor
        });
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(), innerColor);
    }


}
