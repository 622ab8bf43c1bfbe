// Stands in for the host app's title-bar Menu: supplies one menu view; TitleBar.addMenu gives it the context.
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class Menu<V extends View> {
    protected WeakReference<Context> mContextRef;
    protected View mView;

    public abstract V getMenuView();
}
