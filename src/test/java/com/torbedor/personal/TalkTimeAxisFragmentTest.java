/*
 * Robolectric tests that drive the talk timeline page end to end. Each test starts a stub API
 * server over a JSON fixture for one acting user, opens the page through Host with a Bundle of
 * arguments, then taps views, feeds activity results or sends broadcasts. The tests check the
 * list, the server's stored data, and what the PluginRely stub recorded in its static fields:
 * toasts, opened URLs, login requests and JS commands. The static server field is set by open()
 * and read afterwards by the like tests.
 */
package com.torbedor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.ui.TalkTimeAxisFragment;
import com.torbedor.stub.ApiServer;
import com.torbedor.stub.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TalkTimeAxisFragmentTest {
    /**
     * Fixture that every server in these tests serves; the user passed with it is the account the
     * tests act as, and open("") is the logged-out case in the write test.
     */
    private static final String DATA = "src/test/resources/talks.json";

    /**
     * Replaced by each open() call, so a test reads the server behind the page it just opened; the
     * offline test starts its own server and leaves this field alone.
     */
    private static ApiServer server;

    /**
     * user_name "writer" is the timeline's owner, which is kept apart from the acting user given
     * as the argument.
     */
    private static ActivityBase open(String user) throws Exception {
        server = Host.serveFile(DATA, user);
        Bundle args = new Bundle();
        args.putString("user_name", "writer");
        args.putBoolean("talkIsHasBook", true);
        args.putBoolean("isTalkBtnShow", true);
        return Host.open("TalkTimeAxisFragment", args);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    /** Taps a view of a row (row 0 is talk 215, the newest) after the quick-click window. */
    private static void tap(Activity a, int row, int id) throws Exception {
        // Sleeping before every tap lets two taps in a row, as in the like test, both be handled
        // instead of the second being dropped.
        Thread.sleep(600);
        Host.click(list(a).getChildAt(row).findViewById(id));
    }

    /**
     * Jumps to the last item, then drags 10000 pixels past it to reach the end of the list, and
     * waits for the load that this starts.
     */
    private static void scroll(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 10000);
        Host.await();
    }

    /**
     * A hidden count reads as "", so a talk with no likes gives "" rather than "0".
     */
    private static String likes(Activity a, int row) {
        TextView num = list(a).getChildAt(row).findViewById(R.id.id_card_talk_fans_num);
        return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
    }

    @Test
    public void listsTenTalksThenTheRestOnScroll() throws Exception {
        ActivityBase a = open("reader");
        // After the first load the adapter holds 11 items; after two end-of-list scrolls it holds
        // 16, and the no-more-content text is shown.
        assertEquals(11, list(a).getAdapter().getItemCount());
        View root = a.getWindow().getDecorView();
        assertNotNull(Host.findText(root, "2023-11-30 06:13"));
        assertNotNull(Host.findText(root, "1人互动"));
        scroll(list(a));
        scroll(list(a));
        assertEquals(16, list(a).getAdapter().getItemCount());
        assertTrue(Host.texts(root).contains("没有更多内容了"));
    }

    @Test
    public void anOfflineOpenShowsRetryAndTheRetryLoads() throws Exception {
        Host.serveFile(DATA, "reader");
        // Set before opening, so the first load fails and the retry text appears; it is cleared
        // before the retry so that the second load succeeds.
        PluginRely.offline = true;
        Bundle args = new Bundle();
        args.putString("user_name", "writer");
        ActivityBase a = Host.open("TalkTimeAxisFragment", args);
        View retry = Host.findText(a.getWindow().getDecorView(), "加载失败，点击重试");
        PluginRely.offline = false;
        while (!retry.isClickable()) retry = (View) retry.getParent();
        Host.click(retry);
        assertEquals(11, list(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list(a).getVisibility());
    }

    @Test
    public void likeAndUnlikeChangeTheCountBothWays() throws Exception {
        ActivityBase a = open("reader");
        // Row 0 starts liked by "reader" (the failing test still shows "1" after its tap), so the
        // first tap unlikes: the count hides and the likes list empties. The second tap likes it
        // again and stores [215,"reader"].
        tap(a, 0, R.id.id_card_talk_fans_layout);
        assertEquals("", likes(a, 0));
        assertEquals("[]", server.data().getJSONArray("likes").toJSONString());
        tap(a, 0, R.id.id_card_talk_fans_layout);
        assertEquals("1", likes(a, 0));
        assertEquals("[[215,\"reader\"]]", server.data().getJSONArray("likes").toJSONString());
    }

    @Test
    public void aFailedLikeOrUnlikeToastsAndKeepsTheRow() throws Exception {
        ActivityBase a = open("reader");
        // One failing path covers both directions: the unlike on row 0 toasts vote_cancel_fail and
        // keeps "1", and the like on row 1 toasts vote_fail and keeps "".
        server.setFailing("/zyuc/api/homepage/talk/like", true);
        tap(a, 0, R.id.id_card_talk_fans_layout);
        assertEquals(a.getString(R.string.vote_cancel_fail), PluginRely.lastToast);
        assertEquals("1", likes(a, 0));
        tap(a, 1, R.id.id_card_talk_fans_layout);
        assertEquals(a.getString(R.string.vote_fail), PluginRely.lastToast);
        assertEquals("", likes(a, 1));
    }

    @Test
    public void aTapOpensTheTalkAndTheCommentAreaOpensItWithTheBox() throws Exception {
        ActivityBase a = open("reader");
        // A plain click on row 1 opens talk 214 with no sleep, because it is the first click; the
        // comment area of row 0 adds showBox=1.
        Host.click(list(a).getChildAt(1));
        assertTrue(PluginRely.lastUnavailableUrl.endsWith("/h5/talk?id=214"));
        tap(a, 0, R.id.id_card_talk_comment_layout);
        assertTrue(PluginRely.lastUnavailableUrl.endsWith("/h5/talk?id=215&showBox=1"));
    }

    @Test
    public void writeSendsALoggedOutUserToLoginThenChecksAndOpensTheSendPage() throws Exception {
        ActivityBase a = open("");
        TalkTimeAxisFragment page = (TalkTimeAxisFragment) a.topPage();
        Host.click(Host.findText(a.getWindow().getDecorView(), "写说说"));
        assertSame(page, PluginRely.loginRequester);
        assertEquals(28672, PluginRely.loginRequestCode);
        System.setProperty("personal.user", "reader");
        Thread.sleep(600);
        // The acting user becomes "reader" before RESULT_OK is fed back with request code 28672,
        // so the page runs the account check and then opens the send page.
        page.onActivityResult(28672, Activity.RESULT_OK, null);
        Host.await();
        assertEquals("plugin://pluginwebdiff_bookdetail/BookCommentFragmentNew", PluginRely.lastUnavailableUrl);
    }

    /**
     * Opens the page as the given user, waits out the click window, taps write, and returns
     * whichever dialog Robolectric saw last.
     */
    private static AlertDialog refusal(String user) throws Exception {
        ActivityBase a = open(user);
        Thread.sleep(600);
        Host.click(Host.findText(a.getWindow().getDecorView(), "写说说"));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void theAccountCheckRefusalsShowTheirDialogsAndActions() throws Exception {
        // Three refusals: "novice" gets the level dialog, whose positive button opens /h5/level;
        // "nophone" gets a dialog whose positive button sends a bindPhone JS command; "stranger"
        // gets a login request. jsCommands is cleared first so that index 0 is the command from
        // this click, and loginRunnable is nulled so that a non-null value proves it was set.
        AlertDialog level = refusal("novice");
        assertEquals("等级不足，升到3级才能发说说", ((TextView) level.findViewById(android.R.id.message)).getText().toString());
        Host.click(level.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(PluginRely.lastUnavailableUrl.endsWith("/h5/level"));

        PluginRely.jsCommands.clear();
        Host.click(refusal("nophone").getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("{\"Action\":\"bindPhone\",\"Data\":{\"loginFromBindPhone\":true}}", PluginRely.jsCommands.get(0));

        PluginRely.loginRunnable = null;
        refusal("stranger");
        assertNotNull(PluginRely.loginRunnable);
        assertEquals("login", PluginRely.lastUnavailableUrl);
    }

    @Test
    public void aFailedAccountCheckToastsNetError() throws Exception {
        ActivityBase a = open("reader");
        // With the account-check path failing, tapping write toasts net_error.
        server.setFailing("/zysns/", true);
        Thread.sleep(600);
        Host.click(Host.findText(a.getWindow().getDecorView(), "写说说"));
        assertEquals(a.getString(R.string.net_error), PluginRely.lastToast);
    }

    @Test
    public void aSentTalkClosesTheTimeline() throws Exception {
        ActivityBase a = open("reader");
        TalkTimeAxisFragment page = (TalkTimeAxisFragment) a.topPage();
        // A send-talk broadcast must remove the page and unregister its receiver; the stream check
        // looks for any receiver still listening for that action.
        a.sendBroadcast(new Intent("com.torbedor.iReader.send.talk"));
        Host.await();
        assertFalse(page.isAdded());
        assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("com.torbedor.iReader.send.talk")));
    }
}
