/*
 * Robolectric tests of the home page fragment for two users, driven through the Host stub. @Before
 * serves home8.json with ann as reader. open() appends the query to the fragment name, and an
 * empty query opens the reader's own page. texts collects the visible texts of the window, and
 * follows checks the server's follows array. tap and more wait 600 ms before clicking so the
 * page's quick-click guard does not drop the tap. Tests check header texts, failure and retry,
 * state restore, follow results, links, menus and recorded events.
 */
package com.torbedor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.personal.ui.MineDetailFragment;
import com.torbedor.personal.widget.DescTextView;
import com.torbedor.stub.ApiServer;
import com.torbedor.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The home page (MineDetailFragment) as the host opens it, on two users: ann follows ben. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineDetailFragmentTest {
    private ApiServer server;

    @Before
    public void serve() throws Exception {
        // Each test gets a fresh server holding the file's data, with ann as reader.
        server = Host.serveFile("src/test/resources/home8.json", "ann");
    }

    private static ActivityBase open(String query) {
        return Host.open("MineDetailFragment" + query, null);
    }

    private static List<String> texts(ActivityBase a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    private static void tap(ActivityBase a, int id) throws InterruptedException {
        Thread.sleep(600); // the page's quick-click guard
        Host.click(a.findViewById(id));
    }

    private static void more(ActivityBase a) throws InterruptedException {
        Thread.sleep(600);
        // Opens the title bar's first menu item, whose dialog the menu tests search with
        // dialogText.
        Host.click(((TitleBar) a.findViewById(R.id.title_bar)).getMenu().get(0));
    }

    private static View dialogText(String text) {
        // Searches the most recent dialog's window, so it must run after the dialog has opened.
        Dialog d = ShadowDialog.getLatestDialog();
        return Host.findText(d.getWindow().getDecorView(), text);
    }

    private boolean follows(String a, String b) {
        // Matches the pair as serialized, so the order of a and b matters.
        return server.data().getJSONArray("follows").toString().contains("[\"" + a + "\",\"" + b + "\"]");
    }

    @Test
    public void opensTheOwnersHeaderOrTheReadersOwnPage() {
        List<String> t = texts(open("?userName=ben"));
        assertTrue(t.toString(), t.containsAll(List.of("Ben", "已关注", "作者人气榜第1名")));
        // A count is the text right after its label, so indexOf + 1 reads it.
        assertEquals("1", t.get(t.indexOf("粉丝") + 1));
        // The un parameter also selects the user.
        t = texts(open("?un=ann"));
        assertTrue(t.toString(), t.containsAll(List.of("Ann", "编辑资料", "我在读")));
        assertFalse(t.contains("已关注"));
        // The same data is served again with ben as reader, so the empty query opens ben's own
        // page.
        Host.serve(server.data().toJSONString(), "ben");
        t = texts(open(""));
        assertTrue(t.toString(), t.contains("Ben") && t.contains("编辑资料"));
    }

    @Test
    public void aFailureWithNothingHeldShowsTheFailureStateAndATapRetries() {
        server.setFailing("/zyuc/api/homepage/home/index", true);
        ActivityBase a = open("?userName=ben");
        // With nothing cached, the failure text is the first text on the page.
        assertEquals(List.of("加载失败，点击重试"), texts(a).subList(0, 1));
        server.setFailing(null, false);
        Host.click(Host.findText(a.getWindow().getDecorView(), "加载失败，点击重试"));
        assertTrue(texts(a).containsAll(List.of("Ben", "已关注")));
        server.setFailing("/zyuc/api/homepage/home/index", true);
        assertTrue(texts(open("?userName=ben")).contains("Ben")); // the cached answer

        // Clearing the cache makes sure the next open cannot fall back to the stored answer.
        PluginRely.clearCache();
        PluginRely.offline = true; // a network error (event -1) fails the same way
        a = open("?userName=ben");
        assertEquals(List.of("加载失败，点击重试"), texts(a).subList(0, 1));
        PluginRely.offline = false;
        server.setFailing(null, false);
        Host.click(Host.findText(a.getWindow().getDecorView(), "加载失败，点击重试"));
        assertTrue(texts(a).contains("Ben"));
    }

    @Test
    public void resumeRefreshesAndARecreatedPageKeepsItsState() throws Exception {
        // The activity is built by hand so the test can later pause, stop and save it through the
        // controller.
        ActivityController<ActivityBase> c = Robolectric.buildActivity(ActivityBase.class).setup();
        PluginRely.startActivityOrFragment(c.get(), Host.PLUGIN + "MineDetailFragment?userName=ben", null);
        Host.await();
        // The nick is changed on the server before leaving the page; finishing the medal page
        // returns and refreshes it.
        server.data().getJSONArray("users").getJSONObject(1).put("nick", "Ben2");
        tap(c.get(), R.id.ll_medal_container);
        c.get().finishPage(c.get().topPage());
        Host.await();
        assertTrue(texts(c.get()).toString(), texts(c.get()).contains("Ben2"));
        Bundle out = new Bundle();
        // The saved state is written to a Parcel and read back, so only data that survives
        // parcelling reaches the new activity.
        c.pause().stop().saveInstanceState(out);
        Parcel p = Parcel.obtain();
        out.writeToParcel(p, 0);
        p.setDataPosition(0);
        Bundle in = p.readBundle(getClass().getClassLoader());
        ActivityBase b = Robolectric.buildActivity(ActivityBase.class).setup(in).get();
        Host.await();
        List<String> t = texts(b);
        assertTrue(t.toString(), t.containsAll(List.of("Ben2", "已关注")));
        // indexOf equals lastIndexOf, so the restored page shows this text once and not twice.
        assertEquals(t.indexOf("写作手记"), t.lastIndexOf("写作手记"));
    }

    @Test
    public void unfollowAndFollowAreStoredAndGoBackToTheCaller() throws Exception {
        ActivityBase a = open("?userName=ben");
        tap(a, R.id.follow_button_layout);
        // Unfollowing asks for confirmation, and only the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await();
        List<String> t = texts(a);
        assertEquals("关注", t.get(0));
        assertEquals("0", t.get(t.indexOf("粉丝") + 1));
        assertFalse(follows("ann", "ben"));
        MineDetailFragment f = (MineDetailFragment) a.topPage();
        // The fragment sets result code 100000 with the user name and the new follow status for
        // its caller.
        assertEquals(100000, f.getResultCode());
        assertEquals("ben", f.getResultData().getStringExtra("user_name"));
        assertFalse(f.getResultData().getBooleanExtra("follow_status", true));
        // Following again needs no dialog and updates the same result data.
        tap(a, R.id.follow_button_layout);
        assertTrue(follows("ann", "ben"));
        assertTrue(f.getResultData().getBooleanExtra("follow_status", false));
        // A newly opened page reads the stored follow back from the server.
        t = texts(open("?userName=ben"));
        assertEquals("已关注", t.get(0));
        assertEquals("1", t.get(t.indexOf("粉丝") + 1));
    }

    @Test
    public void aFailedFollowShowsOneToastAndChangesNothing() throws Exception {
        // With ben as reader, the test opens ann's page, whose follow request fails.
        Host.serve(server.data().toJSONString(), "ben");
        server.setFailing("/zyuc/api/user/follow", true);
        ActivityBase a = open("?userName=ann");
        tap(a, R.id.follow_button_layout);
        // A failed follow shows exactly one toast, leaves the button unchanged and sets no result
        // data.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("关注失败", ShadowToast.getTextOfLatestToast());
        assertEquals("关注", texts(a).get(0));
        assertFalse(follows("ben", "ann"));
        assertNull(((MineDetailFragment) a.topPage()).getResultData());
    }

    @Test
    public void aLoggedOutFollowLogsInFirstThenFollows() throws Exception {
        // An empty reader name means no one is logged in, so the follow tap first asks the host to
        // log in.
        Host.serve(server.data().toJSONString(), "");
        ActivityBase a = open("?userName=ann");
        tap(a, R.id.follow_button_layout);
        assertEquals(a.topPage(), PluginRely.loginRequester);
        // The new reader is set before the login result arrives, so the resumed follow is stored
        // as ben following ann.
        System.setProperty("personal.user", "ben");
        a.topPage().onActivityResult(PluginRely.loginRequestCode, Activity.RESULT_OK, null);
        Host.await();
        assertTrue(follows("ben", "ann"));
        assertEquals("已关注", texts(a).get(0));
    }

    @Test
    public void theHeaderLinksOpenTheirPages() throws Exception {
        // A profile this long makes the bio collapsible, so taps toggle its max lines between
        // Integer.MAX_VALUE and 2.
        server.data().getJSONArray("users").getJSONObject(0).put("profile", "很长的简介。".repeat(40));
        ActivityBase a = open("");
        tap(a, R.id.fans_view);
        assertTrue(PluginRely.lastUnavailableUrl.endsWith("/h5/fans?un=ann"));
        tap(a, R.id.ranking_view);
        assertEquals("RankingFragment", a.topPage().getClass().getSimpleName());
        a.finishPage(a.topPage());
        tap(a, R.id.ll_medal_container);
        assertEquals("MultiShapeHolderFragment", a.topPage().getClass().getSimpleName());
        assertEquals("medal", a.topPage().getArguments().getString("pageType"));
        assertEquals("ann", a.topPage().getArguments().getString("visitorName"));
        a.finishPage(a.topPage());
        Host.await();
        DescTextView bio = a.findViewById(R.id.desc_text_view);
        tap(a, R.id.desc_text_view);
        assertEquals(Integer.MAX_VALUE, bio.getMaxLines());
        tap(a, R.id.desc_text_view);
        assertEquals(2, bio.getMaxLines());
        // The header icon opens different targets on the reader's own page and on ben's page.
        tap(a, R.id.header_icon);
        assertTrue(PluginRely.lastUnavailableUrl.contains("ImageDetailFragment"));
        a = open("?userName=ben");
        tap(a, R.id.tv_author_rank_content);
        assertTrue(PluginRely.lastUnavailableUrl.endsWith("/h5/authorrank"));
        tap(a, R.id.header_icon);
        assertEquals("plugin://pluginwebdiff_live/AudienceLiveRoomFragment", PluginRely.lastUnavailableUrl);
    }

    @Test
    public void theMoreMenuReportsOthersAndOpensOwnPrivacySettings() throws Exception {
        ActivityBase a = open("?userName=ben");
        // On another user's page the menu offers a report link; on the reader's own page it offers
        // privacy settings.
        more(a);
        Host.click(dialogText("举报"));
        assertTrue(PluginRely.lastUnavailableUrl.endsWith("/h5/report?un=ben"));
        a = open("");
        more(a);
        Host.click(dialogText("隐私设置"));
        assertEquals("PrivacySettingFragment", a.topPage().getClass().getSimpleName());
    }

    @Test
    public void theRedPacketFloatOpensItsUrlAndIsDismissed() throws Exception {
        ActivityBase a = open("");
        Host.click(a.findViewById(R.id.float_pic));
        assertTrue(PluginRely.lastUnavailableUrl.endsWith("/h5/redpacket"));
        Host.click(a.findViewById(R.id.float_delete));
        // Looper time advances one second before checking, so the float's removal has finished.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(a.findViewById(R.id.float_pic));
        // A newly opened page for ben shows no float either.
        assertNull(open("?userName=ben").findViewById(R.id.float_pic));
    }

    @Test
    public void theShowAndClickEventsReachTheHostWithTheirData() throws Exception {
        ActivityBase a = open("");
        // The first event is the page's show event, carrying the page key ann and the user tag in
        // ext.
        PluginRely.Event show = PluginRely.events.get(0);
        assertEquals("show", show.kind);
        assertEquals(JSON.parseObject("{'page_type':'personal','page_name':'个人中心','page_key':'ann','cli_res_type':'show','ext':{'usertag':'normal'}}"), JSON.parseObject(show.data));
        int n = PluginRely.events.size();
        tap(a, R.id.ranking_view);
        // A tap records the click event and then the show event of the page it opens.
        assertEquals("click", PluginRely.events.get(n).kind);
        assertEquals(Map.of("page_type", "personal", "page_name", "个人中心", "page_key", "ann", "cli_res_type", "read_rank"), PluginRely.events.get(n).fields);
        assertEquals(Map.of("page_type", "read_rank", "page_name", "阅读排行榜", "cli_res_type", "show"), PluginRely.events.get(n + 1).fields);
    }

    @Test
    public void backLeavesThePage() {
        ActivityBase a = open("?userName=ben");
        // Back on the only page removes it and finishes the activity.
        a.onBackPressed();
        Host.await();
        assertNull(a.topPage());
        assertTrue(a.isFinishing());
    }
}
