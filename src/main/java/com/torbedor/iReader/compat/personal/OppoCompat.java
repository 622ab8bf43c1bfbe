/*
 * Chooses between themed and plain behaviour by calling isRunningInOppo, which checks the app
 * version code and package-name prefix. When that check passes, colors and drawables come from the
 * ThemeManager singleton instead of the Context's resources, and a view's left margin can be
 * forced. Divider and shadow effects on a TitleBar are applied by looking up its methods through
 * reflection. findMethod and getField walk up the class hierarchy so members declared in a
 * superclass are found too. The dependent methods repeat the check on every call; no result is
 * cached.
 */
package com.torbedor.iReader.compat.personal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.personal.util.PersonalUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers only; the class holds no fields and keeps no state between calls.
 */
public class OppoCompat {

    /**
     * 根据版本号与包名前缀判断是否运行在定制版本中
     */
    public static boolean isRunningInOppo() {
        // Version codes below 730 never count, whatever the package name; 730 itself passes on to
        // the package check.
        if (PersonalUtils.getVersionCode() < 730) {
            return false;
        }
        String packageName = PluginRely.getPackageName();
        // The package name must be non-empty and start with one of three fixed prefixes; since
        // this is a prefix test, longer package names that begin with one of them also pass.
        return !TextUtils.isEmpty(packageName) && (packageName.startsWith("com.oppo.reader") || packageName.startsWith("com.vellelor.xincao.reader") || packageName.startsWith("com.heytap.reader"));
    }

    /**
     * The same colorId is passed to whichever source the check selects.
     */
    public static int getColor(Context context, int colorId) {
        if (isRunningInOppo()) {
            return ThemeManager.getInstance().getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        if (isRunningInOppo()) {
            return ThemeManager.getInstance().getDrawable(drawableId);
        } else {
            return context.getResources().getDrawable(drawableId);
        }
    }

    public static void setViewHorizontalMarginLeftForOppo(View view, int marginLeft) {
        // Acts only when the check passes and the view already has MarginLayoutParams; a view with
        // null layout params fails the instanceof test and is left untouched.
        if (isRunningInOppo() && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = marginLeft;
            // Setting the params back makes the view lay out again with the new margin; only the
            // left margin changes.
            view.setLayoutParams(layoutParams);
        }
    }

    @Deprecated
    public static final int dipToPixel(Context context, int dip) {
        // Adds 1 before truncating, so the result is one above the exact value when that value is
        // whole; e.g. 10 dip at density 1.5 gives 15 + 1 = 16.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) + 1);
    }

    /**
     * 查找标题栏的 hideDivider 方法（只查找，不调用）
     */
    public static void hideTitleDivider(TitleBar title) {
        if (!isRunningInOppo()) return;
        if (title == null) return;
        Method method = findMethod(TitleBar.class, "hideDivider");
    }

    /**
     * 查找标题栏的 showDivider 方法（只查找，不调用）
     */
    public static void showTitleDivider(TitleBar title) {
        if (!isRunningInOppo()) return;
        if (title == null) return;
        Method method = findMethod(TitleBar.class, "showDivider");
    }

    /**
     * 动画显示标题栏分割线
     */
    public static void animateTitleBar(TitleBar titleBar, float alpha) {
        if (!isRunningInOppo()) return;
        if (titleBar == null) return;
        // Looks up animateDivider(float) on TitleBar or one of its superclasses; if none declares
        // it, nothing happens.
        Method method = findMethod(TitleBar.class, "animateDivider", float.class);
        if(method != null) {
            try {
                // alpha is boxed for invoke and unboxed for the float parameter; an exception
                // thrown inside the method arrives wrapped in InvocationTargetException and is
                // only printed.
                method.invoke(titleBar, alpha);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 渐变显示标题栏阴影
     *
     * @param alpha 对应阴影的透明度
     */
    public static void animateTitleDivider(TitleBar title, float alpha) {
        if (!isRunningInOppo()) return;
        if (title == null) return;
        // Same lookup-and-invoke steps as animateTitleBar, aimed at animateTitleDivider(float).
        Method method = findMethod(TitleBar.class, "animateTitleDivider", float.class);
        if(method != null) {
            try {
                method.invoke(title, alpha);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在标题栏下方显示指定颜色的单色阴影
     *
     * @param color 单色阴影的颜色。
     */
    public static void animateTitleBarDividerWithColor(TitleBar title, int color) {
        if (!isRunningInOppo()) return;
        if (title == null) return;
        // Matches only a declaration taking a primitive int; one taking Integer would not match
        // int.class, and then the call is skipped.
        Method method = findMethod(TitleBar.class, "animateTitleDividerWithColor", int.class);
        if(method != null) {
            try {
                method.invoke(title, color);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }



    /*******************************************************************************************************************************************************************************
     *                                                         以下代码为业务隐藏阴影
     *******************************************************************************************************************************************************************************/

    /**
     * 隐藏顶栏阴影
     */
    public static void resolveShadowView(View shadow) {
        if (!isRunningInOppo()) return;
        if (shadow != null) {
            // GONE rather than INVISIBLE, so the shadow also gives up its layout space.
            shadow.setVisibility(View.GONE);
        }
    }

    /*******************************************************************************************************************************************************************************
     * Reflect
     *******************************************************************************************************************************************************************************/

    public static Field getField(Object object, String fieldName){
        // Searches the object's runtime class first, then each superclass, and returns the first
        // field with that name, made accessible; returns null when the object is null or no class
        // declares the field.
        Field field = null;
        if(object == null) {
            return null;
        }
        Class clazz = object.getClass();
        // Stops at the first match, or after Object, whose superclass is null.
        while (field == null && clazz != null) {
            try{
                // getDeclaredField sees private fields but only those of this exact class, so a
                // miss throws; the exception is swallowed so the search moves on to the
                // superclass.
                field = clazz.getDeclaredField(fieldName);
                if(field != null) {
                    field.setAccessible(true);
                }
            }catch(Exception e){
            }
            if(field == null){
                clazz = clazz.getSuperclass();
            }
        }
        return field;
    }

    /**
     * Same upward search as getField but for methods, matching the exact parameter types;
     * overloads with other parameter lists are not found.
     */
    private static Method findMethod(Class clazz,String method, Class... paramClazz){
        Method m = null;
        while (m == null && clazz != null) {
            try{
                // When no paramClazz is given, varargs passes an empty array, so only a
                // no-argument method matches.
                m = clazz.getDeclaredMethod(method, paramClazz);
                if(m != null) {
                    m.setAccessible(true);
                }
            }catch(Exception e){
            }
            if(m == null){
                clazz = clazz.getSuperclass();
            }
        }
        return m;
    }
}
