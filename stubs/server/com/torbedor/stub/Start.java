// The start: does the host app's part and no more. It starts the web API server replacement on a
// data file, opens a plug-in URL in the host activity under Robolectric, runs the given steps, and
// after each prints the texts the screen shows and what reached the host (toasts, events, shares,
// chapters its player refused as not bought, pages not available here) and writes a PNG screenshot under target/start/.
//   mvn -q test-compile exec:exec@start -Dpage=<plugin url> -Ddata=<file> -Duser=<name> [-Dsteps=...] [-Dargs=k=v,...]
// Steps, separated by ';': tap:<shown text or content description>  id:<view id name>  scroll:<list id name>  open:<url>  back
//   touch:<view id name>,<from x %>,<to x %> (a finger across the view's middle, a tap when both are equal)
//   fail:<path prefix>|fail:all  ok (the server answers again)  wait[:seconds] (the clock runs on, 1 s by default)
//   menu:<n> (the title bar's n-th menu icon)  scrollby:<list id name>,<px> (scrolls the list by px, up when negative)
//   recreate (the host activity is recreated, as on a configuration change)
// -Dargs=key=value,... puts bundle keys the URL can't carry (true/false as booleans, else strings).
package com.torbedor.stub;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.plugin.ClubPlayer;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static int sharesShown, eventsShown, refusalsShown;

    @Test
    public void start() throws Exception {
        ApiServer server = Host.serveFile(System.getProperty("data"), System.getProperty("user"));
        String steps = System.getProperty("steps", "");
        Bundle args = new Bundle();
        for (String kv : System.getProperty("args", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq < 0) continue;
            String k = kv.substring(0, eq).trim(), v = kv.substring(eq + 1).trim();
            if (v.equals("true") || v.equals("false")) args.putBoolean(k, Boolean.parseBoolean(v));
            else args.putString(k, v);
        }
        Activity activity = Host.open(System.getProperty("page"), args.isEmpty() ? null : args);
        show(activity, 0, "open " + System.getProperty("page"));
        int n = 0;
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.substring(step.indexOf(':') + 1);
            Thread.sleep(700); // a person's steps lie further apart than the plug-in's quick-click guards (500-600 ms)
            View root = root(activity);
            if (step.startsWith("tap:")) {
                View view = Host.findText(root, arg);
                ArrayList<View> described = new ArrayList<>();
                if (view == null) root.findViewsWithText(described, arg, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (view == null && !described.isEmpty()) view = described.get(0);
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view == null) {
                    System.out.println("no shown text: " + arg);
                } else {
                    Host.click(view);
                }
            } else if (step.startsWith("scrollby:")) {
                String[] a = arg.split(",");
                ((RecyclerView) root.findViewById(activity.getResources().getIdentifier(a[0], "id", activity.getPackageName()))).scrollBy(0, Integer.parseInt(a[1]));
                Host.await();
            } else if (step.startsWith("id:") || step.startsWith("scroll:")) {
                View view = shown(root, activity.getResources().getIdentifier(arg, "id", activity.getPackageName()));
                if (view == null) {
                    System.out.println("no view with id " + arg);
                } else if (step.startsWith("id:")) {
                    Host.click(view);
                } else {
                    RecyclerView list = (RecyclerView) view;
                    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                    list.scrollBy(0, 10000);
                    Host.await();
                }
            } else if (step.startsWith("open:")) {
                PluginRely.startActivityOrFragment(activity, arg.contains("://") ? arg : Host.PLUGIN + arg, null);
                Host.await();
            } else if (step.startsWith("menu:")) {
                Host.click(((TitleBar) shown(root, activity.getResources().getIdentifier("title_bar", "id",
                        activity.getPackageName()))).getMenu().get(Integer.parseInt(arg)));
            } else if (step.startsWith("touch:")) {
                String[] a = arg.split(",");
                View view = shown(root, activity.getResources().getIdentifier(a[0], "id", activity.getPackageName()));
                float y = view.getHeight() / 2f, x0 = view.getWidth() * Float.parseFloat(a[1]) / 100, x1 = view.getWidth() * Float.parseFloat(a[2]) / 100;
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
                for (int i = 1; i <= 5; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y, 0));
                Host.await();
            } else if (step.equals("recreate")) {
                activity = Host.recreate();
            } else if (step.equals("back")) {
                activity.onBackPressed();
                Host.await();
            } else if (step.startsWith("fail:")) {
                server.setFailing("all".equals(arg) ? null : arg, true);
            } else if (step.equals("ok")) {
                server.setFailing(null, false);
            } else {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step.equals("wait") ? 1 : Long.parseLong(arg)));
                Host.await();
            }
            show(activity, ++n, step);
        }
    }

    /** The first shown view with this id (a page below the top one is hidden, not removed). */
    private static View shown(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = shown(((android.view.ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown dialog's window, else the activity's. */
    private static View root(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static void show(Activity activity, int n, String step) throws Exception {
        Activity current = PluginRely.getCurrActivity() != null ? PluginRely.getCurrActivity() : activity;
        View root = root(current);
        System.out.println("== " + n + ": " + step + " ==" + (root == current.getWindow().getDecorView() ? "" : " (dialog)"));
        for (String text : Host.texts(root)) {
            System.out.println("  " + text);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        for (; sharesShown < PluginRely.shares.size(); sharesShown++) {
            MessageReqImage share = PluginRely.shares.get(sharesShown);
            System.out.println("  (host) shared: " + String.valueOf(share).replace("\n", "\\n"));
            if (share.imagePath != null && new File(share.imagePath).isFile()) {
                File kept = new File("target/start", new File(share.imagePath).getName());
                kept.getParentFile().mkdirs();
                Files.copy(new File(share.imagePath).toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("  (host) shared image kept as " + kept);
            }
        }
        for (; eventsShown < PluginRely.events.size(); eventsShown++) {
            System.out.println("  (host) event: " + PluginRely.events.get(eventsShown));
        }
        for (; refusalsShown < ClubPlayer.get().refused.size(); refusalsShown++) {
            Bundle fee = ClubPlayer.get().refused.get(refusalsShown);
            System.out.println("  (host) player refused, not bought: " + fee.getString("mBookName") + " " + fee.getString("mChapterName")
                    + " (loadFeeTasker, album " + fee.getInt("mBookId") + " chapter " + fee.getInt("mChapterId") + ")");
        }
        if (PluginRely.lastUnavailableUrl != null) {
            System.out.println("  (host) not available here: " + PluginRely.lastUnavailableUrl);
        }
        System.out.println("  screenshot: " + Host.screenshot(root, new File("target/start/step-" + n + ".png")));
    }
}
