// Stands in for the host app's side of a run under Robolectric: it starts the web API server
// replacement, opens a plug-in URL in the host activity the way the app does, waits for the
// page's requests, and reads what the screen shows. Used by the start (Start) and the tests.
package com.torbedor.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.ClubPlayer;
import com.torbedor.iReader.plugin.PluginRely;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Host {
    public static final String PLUGIN = "plugin://pluginwebdiff_personal/";
    private static ApiServer server;
    private static long lastClick;
    private static ActivityController<ActivityBase> opened;

    private Host() {
    }

    /** Starts the server on this data (or loads it into the running one) and logs in as user. */
    public static ApiServer serve(String dataJson, String user) {
        if (server == null) {
            server = ApiServer.start(dataJson);
            System.setProperty("personal.api.url", server.url());
        } else {
            server.reset(dataJson);
        }
        System.setProperty("personal.user", user == null ? "" : user);
        PluginRely.clearCache();
        ClubPlayer.get().reset();
        PluginRely.offline = false;
        PluginRely.mobile = false;
        PluginRely.lastUnavailableUrl = null;
        PluginRely.lastToast = null;
        PluginRely.events.clear();
        PluginRely.shares.clear();
        return server;
    }

    public static ApiServer serveFile(String path, String user) throws Exception {
        return serve(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), user);
    }

    /** Opens a plug-in page (a bare fragment name is taken as a page of this plug-in). */
    public static ActivityBase open(String url, Bundle bundle) {
        opened = Robolectric.buildActivity(ActivityBase.class).setup();
        PluginRely.startActivityOrFragment(opened.get(), url.contains("://") ? url : PLUGIN + url, bundle);
        await();
        return opened.get();
    }

    /** Recreates the host activity last opened, as on a configuration change; answers the new one. */
    public static ActivityBase recreate() {
        opened.recreate();
        await();
        return opened.get();
    }

    /** Lets the main looper and the requests in flight settle (10 s at most). */
    public static void await() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (PluginRely.pendingRequests() == 0) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps as a person would: not within the 500 ms (wall clock) double-tap guards of the last tap. */
    public static void click(View view) {
        try {
            Thread.sleep(Math.max(0, lastClick + 550 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            return;
        }
        lastClick = System.currentTimeMillis();
        view.performClick();
        await();
    }

    /** The first shown view whose text is this, or null. */
    public static View findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown views, in drawing order; a checkable view shows as [x] or [ ]. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Checkable) {
            out.add(((Checkable) view).isChecked() ? "[x]" : "[ ]");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static File screenshot(View root, File out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
