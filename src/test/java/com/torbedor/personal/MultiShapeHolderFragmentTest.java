/*
 * Checks the medal wall and profile-image pages of MultiShapeHolderFragment against
 * medal-wall.json on a tall 360x1400 dp screen. It covers earned and unearned sections, cached
 * data after a network failure, the error state and its retry, the empty wall, the medal detail
 * pager, host URL routing with its events, and share pictures written to the cache. Pages are
 * opened through Host, with visitorName either in the route or in a Bundle. Assertions read the
 * decor view's visible texts as an ordered list, so layout order matters.
 */
package com.torbedor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.stub.ApiServer;
import com.torbedor.stub.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MultiShapeHolderFragmentTest {
    /**
     * Route prefix; each test appends the visitor name.
     */
    private static final String WALL = "MultiShapeHolderFragment?visitorName=";
    private static final String RETRY = "加载失败，点击重试";

    private static ApiServer serve(String user) throws Exception {
        return Host.serveFile("src/test/resources/medal-wall.json", user);
    }

    private static List<String> texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /**
     * Waits 600 ms, finds the view showing the text, then climbs its parents until one is
     * clickable, because the text view itself need not take the click; a missing text leaves v
     * null and the loop throws.
     */
    private static void tap(Activity a, String text) throws Exception {
        Thread.sleep(600);
        View v = Host.findText(a.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        Host.click(v);
    }

    @Test
    public void theWallShowsEarnedAndUnearnedMedalsUnderTheirTitlesAndTheAd() throws Exception {
        serve("mia");
        Activity a = Host.open(WALL + "mia", null);
        String shown = String.join("|", texts(a));
        // The joined order checks the medal count, the section titles, and each earned medal
        // followed by its date, then the unearned medals.
        assertTrue(shown, shown.contains("2枚|我的勋章|已获得|阅读者 I|2024-03-01|话痨|2024-04-02|未获得|夜猫子|早起鸟|评论家"));
        assertTrue(a.findViewById(R.id.iv_medal_banner).isShown());
    }

    @Test
    public void aFailedNetworkAnswerAfterTheCachedWallOffersTheFooterRetry() throws Exception {
        ApiServer server = serve("mia");
        Host.open(WALL + "mia", null);
        // With every request failing, the second open still shows the cached wall plus the footer
        // retry; after the retry the footer text is gone and more than three requests are logged.
        server.setFailing(null, true);
        Activity a = Host.open(WALL + "mia", null);
        assertTrue(texts(a).contains("阅读者 I"));
        server.setFailing(null, false);
        tap(a, RETRY);
        assertFalse(texts(a).contains(RETRY));
        assertTrue(server.requests().size() > 3);
    }

    @Test
    public void anErrorAnswerShowsTheFailureStateAndItsRetryLoadsTheWall() throws Exception {
        ApiServer server = serve("mia");
        // Visitor zed has no user record, so the page shows only the retry and the title. The test
        // then adds a zed record to the live data, and the retry loads the empty-wall placeholder.
        Activity a = Host.open(WALL + "zed", null);
        assertEquals(List.of(RETRY, "我的勋章"), texts(a));
        assertFalse(texts(a).contains("已获得"));
        server.data().getJSONArray("users").add(com.alibaba.fastjson.JSON.parseObject("{\"userName\":\"zed\"}"));
        tap(a, RETRY);
        assertTrue(texts(a).contains("未获得勋章"));
    }

    @Test
    public void theEmptyWallShowsNoMedalAndOnlyThePlaceholder() throws Exception {
        // Inline data with a user record but no medals gives only the placeholder, the unearned
        // title and the page title.
        Host.serve("{\"users\":[{\"userName\":\"zoe\"}]}", "zoe");
        Activity a = Host.open(WALL + "zoe", null);
        assertEquals(List.of("未获得勋章", "未获得", "我的勋章"), texts(a));
    }

    @Test
    public void aTappedMedalOpensThePagerOfItsLevelsAndTheButtonOpensItsUrl() throws Exception {
        serve("mia");
        Activity a = Host.open(WALL + "mia", null);
        // Tapping an earned medal opens the detail dialog. Its pager has one page per level, and
        // the second page shows the unearned level with its goal and button but no share view.
        tap(a, "阅读者 I");
        View dialog = a.findViewById(R.id.medal_detail_root);
        assertTrue(Host.texts(dialog).containsAll(List.of("阅读者 I", "2024-03-01", "已获得", "累计阅读\n10小时")));
        ViewPager pager = firstPager((ViewGroup) dialog);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        Host.await();
        assertTrue(Host.texts(dialog).containsAll(List.of("阅读者 II", "未获得", "累计阅读100小时可获得", "去获得")));
        assertFalse(a.findViewById(R.id.medal_detail_share).isShown());
        // The button's URL goes through the host; back closes the dialog and leaves the wall
        // showing.
        tap(a, "去获得");
        assertTrue(PluginRely.lastUnavailableUrl.contains("/h5/medal?id=r2"));
        a.onBackPressed();
        assertFalse(dialog.isShown());
        assertTrue(texts(a).contains("话痨"));
    }

    @Test
    public void theRightsTagAndTheAdOpenTheirUrlThroughTheHost() throws Exception {
        serve("ned");
        Activity a = Host.open(WALL + "ned", null);
        Thread.sleep(600);
        Host.click(a.findViewById(R.id.tv_medal_rights));
        assertTrue(PluginRely.lastUnavailableUrl.endsWith("/h5/rights"));
        Thread.sleep(600);
        Host.click(a.findViewById(R.id.iv_medal_banner));
        assertTrue(PluginRely.lastUnavailableUrl.endsWith("/h5/ad?id=ad1"));
        // Each of the two clicks must log exactly one event, one tagged legal_right and one
        // medal_banner.
        assertEquals(2, PluginRely.events.stream().filter(e -> e.toString().contains("legal_right") || e.toString().contains("medal_banner")).count());
    }

    @Test
    public void theImagePageShowsTheProfile() throws Exception {
        serve("mia");
        Bundle args = new Bundle();
        args.putString("pageType", "image");
        args.putString("visitorName", "mia");
        Activity a = Host.open("MultiShapeHolderFragment", args);
        assertTrue(texts(a).containsAll(List.of("Mia", "累计启动", "120次", "本周5次", "累计阅读", "10小时", "读过", "2本", "分享")));
    }

    @Test
    public void bothSharesWriteThePictureAndHandTheShareToTheHost() throws Exception {
        serve("mia");
        Activity a = Host.open(WALL + "mia", null);
        tap(a, "话痨");
        tap(a, "分享");
        // The share command's Data.picUrl names the picture. The file sits at the cache dir plus
        // that name's hashCode and must be non-empty; on the profile-image page the name is
        // share_profile_image.
        String pic = new JSONObject(last()).getJSONObject("Data").getString("picUrl");
        assertTrue(new File(PluginRely.getCacheDir() + pic.hashCode()).length() > 0);
        Bundle args = new Bundle();
        args.putString("pageType", "image");
        a = Host.open("MultiShapeHolderFragment", args);
        tap(a, "分享");
        assertTrue(new File(PluginRely.getCacheDir() + "share_profile_image".hashCode()).length() > 0);
        assertTrue(last().contains("\"picUrl\":\"share_profile_image\""));
    }

    /**
     * The newest JS command handed to the host; throws if none was sent.
     */
    private static String last() {
        return PluginRely.jsCommands.get(PluginRely.jsCommands.size() - 1);
    }

    /**
     * Depth-first search for the first ViewPager under the group, null when there is none. When a
     * child group holds one, the search runs again to return it.
     */
    private static ViewPager firstPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewPager) return (ViewPager) v;
            if (v instanceof ViewGroup && firstPager((ViewGroup) v) != null) return firstPager((ViewGroup) v);
        }
        return null;
    }
}
