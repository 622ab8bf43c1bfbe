// Stands in for the host app's ActivityBase: the activity that shows plug-in pages (fragments) on a stack.
package com.torbedor.iReader.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;

public class ActivityBase extends FragmentActivity {
    public static final String EXTRA_URL = "pluginUrl", EXTRA_ARGS = "pluginArgs";
    private static ActivityBase sResumed;
    private final ArrayList<Page> pages = new ArrayList<>();

    private static class Page {
        final BaseFragment fragment;
        final Fragment caller;
        final int requestCode;

        Page(BaseFragment fragment, Fragment caller, int requestCode) {
            this.fragment = fragment;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** An intent that opens this plug-in URL with these arguments in a new host activity. */
    public static Intent intent(Context c, String url, Bundle args) {
        return new Intent(c, ActivityBase.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_ARGS, args);
    }

    /** The host activity last resumed and not yet destroyed. */
    public static ActivityBase resumed() {
        return sResumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof BaseFragment) pages.add(new Page((BaseFragment) f, null, 0));
            }
        } else if (getIntent().getStringExtra(EXTRA_URL) != null) {
            PluginRely.startActivityOrFragment(this, getIntent().getStringExtra(EXTRA_URL), getIntent().getBundleExtra(EXTRA_ARGS));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sResumed = this;
    }

    @Override
    protected void onDestroy() {
        if (sResumed == this) sResumed = null;
        super.onDestroy();
    }

    public BaseFragment topPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1).fragment;
    }

    /** Shows the page over the current one; its result goes to caller.onActivityResult when it finishes. */
    public void showPage(BaseFragment page, Fragment caller, int requestCode) {
        if (getSupportFragmentManager().isDestroyed()) return;
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        BaseFragment top = topPage();
        if (top != null) t.hide(top).setMaxLifecycle(top, Lifecycle.State.STARTED);
        t.add(android.R.id.content, page).commitAllowingStateLoss();
        pages.add(new Page(page, caller, requestCode));
    }

    /** Closes the page, shows the one below, and hands the page's result to its caller. */
    public void finishPage(BaseFragment page) {
        int i = 0;
        while (i < pages.size() && pages.get(i).fragment != page) i++;
        if (i == pages.size()) return;
        Page p = pages.remove(i);
        if (getSupportFragmentManager().isDestroyed()) return;
        FragmentTransaction t = getSupportFragmentManager().beginTransaction().remove(page);
        BaseFragment top = topPage();
        if (i == pages.size() && top != null) t.show(top).setMaxLifecycle(top, Lifecycle.State.RESUMED);
        t.commitAllowingStateLoss();
        if (p.caller != null) p.caller.onActivityResult(p.requestCode, page.getResultCode(), page.getResultData());
        if (pages.isEmpty()) finish();
    }

    @Override
    public void onBackPressed() {
        BaseFragment top = topPage();
        if (top == null) super.onBackPressed();
        else if (!top.onBackPress()) top.finish();
    }
}
