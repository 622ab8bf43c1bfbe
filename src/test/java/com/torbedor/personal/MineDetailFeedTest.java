/*
 * Robolectric tests of the feed on a user's home page, as seen by another reader or by its owner.
 * open() serves home_feed.json as the reader, opens the owner's page and keeps the server and list
 * for the helpers. The helpers scroll until a text shows, climb to a clickable ancestor or to the
 * list row, read adapter view types and filter the stub server's request log for feed pages.
 * opened() reads and clears the last URL handed to the host. Tests tap blocks, cards and spans,
 * then check opened paths, recorded events, server data and item counts.
 */
package com.torbedor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.ui.MineDetailFragment;
import com.torbedor.personal.ui.TalkTimeAxisFragment;
import com.torbedor.personal.widget.AuthorTalkLayout;
import com.torbedor.stub.ApiServer;
import com.torbedor.stub.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home page's feed, blocks and cards: wen (an author with 14 feed cards) seen by li, or by wen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the note card lays out its excerpt's lines when drawn
public class MineDetailFeedTest {
    /**
     * The user names passed to open() select the reader, whose name the server answers for.
     */
    private static final String DATA = "src/test/resources/home_feed.json";
    private ApiServer server;
    private RecyclerView list;

    /**
     * Sets the server and list fields that every other helper reads, so each test calls it before
     * using them.
     */
    private ActivityBase open(String reader, String owner) throws Exception {
        server = Host.serveFile(DATA, reader);
        ActivityBase activity = Host.open("MineDetailFragment?userName=" + owner, null);
        list = activity.findViewById(R.id.recycler_view);
        return activity;
    }

    /** Scrolls down until a view shows this text; returns its nearest clickable ancestor (or itself). */
    private View show(String text) {
        View v = Host.findText(list, text);
        // Scrolls at most 60 times, 150 px at a time, while the text is missing or its view's
        // bottom is below the list's visible height. Scrolling to the footer can also load more
        // feed pages.
        for (int i = 0; i < 60 && (v == null || v.getBottom() > list.getHeight()); i++) {
            list.scrollBy(0, 150);
            Host.await();
            v = Host.findText(list, text);
        }
        // Fails with the searched text as the message when 60 scrolls never reveal it.
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View && v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    private View row(View v) {
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    private static void tapSpan(TextView view, String text) {
        Spanned s = (Spanned) view.getText();
        int at = s.toString().indexOf(text);
        // Clicks the first ClickableSpan covering the text, then waits for the work that the click
        // posts.
        s.getSpans(at, at + text.length(), ClickableSpan.class)[0].onClick(view);
        Host.await();
    }

    private List<Integer> rowTypes(int n) {
        List<Integer> out = new ArrayList<>();
        // Positions start at 1, so the item at position 0 is left out of the result.
        for (int i = 1; i <= n; i++) out.add(list.getAdapter().getItemViewType(i));
        return out;
    }

    private List<String> feedRequests() {
        List<String> out = new ArrayList<>();
        // Keeps only feed page requests, in the order the server received them.
        for (String r : server.requests()) if (r.startsWith("/zyuc/api/homepage/home/line")) out.add(r);
        return out;
    }

    private static String opened() {
        String url = PluginRely.lastUnavailableUrl;
        PluginRely.lastUnavailableUrl = null;
        return url == null ? null : url.replaceFirst("^http://127\\.0\\.0\\.1:\\d+", "");
    }

    private static void pause() throws InterruptedException {
        Thread.sleep(600); // the quick-click guards drop a second tap within 500 ms
    }

    @Test
    public void feedShowsTenCardsOfEachTypeThenTheRestThenTheEnd() throws Exception {
        open("li", "wen");
        // talk, books5, works, gifts, then the 10 newest cards of 7 types, the footer
        assertEquals(16, list.getAdapter().getItemCount());
        // The first four rows are the talk, books, works and gifts blocks, followed by the ten
        // card types listed in the comment above.
        assertEquals(Arrays.asList(26, 13, 27, 25, 10, 9, 4, 3, 0, 1, 2, 10, 9, 4), rowTypes(14));
        show("圈子帖14：周末去爬山");
        show("远山·第10章");
        show("第8章 山门");
        show("没有更多内容了");
        // Reaching the footer loads the next page, raising the count from 16 to 20.
        assertEquals(20, list.getAdapter().getItemCount());
        show("长文1：山里的一天");
        List<String> lines = feedRequests();
        // One initial request and two more as scrolling reaches the footer; each later request
        // carries the lastTs value asserted for it.
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).contains("lastTs=1700018000"));
        assertTrue(lines.get(2).contains("lastTs=1700003600"));
    }

    @Test
    public void aFailedPageShowsRetryInTheFooterAndTheTapLoadsIt() throws Exception {
        open("li", "wen");
        // Failing the feed path before scrolling makes the next page request fail, so the footer
        // shows the retry text and the count stays at 16.
        server.setFailing("/zyuc/api/homepage/home/line", true);
        View retry = show("加载失败，点击重试");
        assertEquals(16, list.getAdapter().getItemCount());
        // A null path with false stops all failing, so the retry tap succeeds.
        server.setFailing(null, false);
        Host.click(retry);
        assertEquals(20, list.getAdapter().getItemCount());
        List<String> lines = feedRequests();
        // The retry sends the same lastTs as the first next-page request in the test above, so no
        // page is skipped.
        assertTrue(lines.get(lines.size() - 1).contains("lastTs=1700018000"));
    }

    @Test
    public void aHiddenFeedShowsTheHintAndAnEmptyFeedSaysSo() throws Exception {
        server = Host.serveFile(DATA, "li");
        // The privacy entry closes wen's feed before the page opens, so the first feed answer
        // hides it.
        server.data().put("privacy", JSON.parseObject("{\"wen\":{\"feed\":\"closed\"}}"));
        list = Host.open("MineDetailFragment?userName=wen", null).findViewById(R.id.recycler_view);
        assertEquals(1, feedRequests().size()); // answered 53002
        show("TA隐藏了动态");
        // Only six items remain when the feed is hidden.
        assertEquals(6, list.getAdapter().getItemCount());

        // Opening the reader's own page shows the empty-feed text after a single feed request.
        open("li", "li");
        show("暂无动态");
        assertEquals(1, feedRequests().size());
    }

    @Test
    public void blocksOpenTheirBooksAndLinksAndKeepTheirOrderOnReturn() throws Exception {
        ActivityBase activity = open("li", "wen");
        View books5 = show("全部5本");
        Host.click(books5);
        assertEquals("/h5/readbooks?un=wen", opened());
        // The second tap would otherwise fall within the quick-click guard and be dropped.
        pause();
        // the third cover (children: cover, spacer, cover, ...)
        Host.click(((ViewGroup) ((ViewGroup) row(books5)).getChildAt(1)).getChildAt(4));
        assertEquals("/h5/book?id=1003", opened());
        // The last recorded event names the block the tap came from.
        assertEquals("read_book", PluginRely.events.get(PluginRely.events.size() - 1).fields.get("block_type"));
        pause();
        Host.click(show("潮汐"));
        assertEquals("/h5/book?id=2002", opened());
        assertEquals("my_work", PluginRely.events.get(PluginRely.events.size() - 1).fields.get("block_type"));
        pause();
        Host.click(show("去书圈讨论"));
        assertEquals("/h5/sns?bid=2001", opened());
        pause();
        Host.click(show("查看全部"));
        assertEquals("/h5/works?un=wen", opened());

        // back from another page the header and blocks are bound again: gifts stay after the works,
        // and the covers follow a changed reading list
        server.data().getJSONArray("users").getJSONObject(0).put("readBooks", JSON.parseArray("[1005,1004,1003,1002,1001]"));
        list.scrollToPosition(0);
        long loads = server.requests().stream().filter(r -> r.startsWith("/zyuc/api/homepage/home/index")).count();
        PluginRely.startActivityOrFragment(activity, Host.PLUGIN + "RankingRuleFragment", null);
        Host.await();
        activity.onBackPressed();
        Host.await();
        // Leaving for another page and pressing back triggers exactly one more index load.
        assertEquals(loads + 1, server.requests().stream().filter(r -> r.startsWith("/zyuc/api/homepage/home/index")).count());
        // After the reload, the block rows keep their order, with gifts still after the works.
        assertEquals(Arrays.asList(26, 13, 27, 25, 10), rowTypes(5));
        pause();
        // The first cover now follows the changed list and opens book 1005.
        Host.click(((ViewGroup) ((ViewGroup) row(show("全部5本"))).getChildAt(1)).getChildAt(0));
        assertEquals("/h5/book?id=1005", opened());
    }

    @Test
    public void giftsCardSendsAGiftAndOpensRecordsRankAndTheGiftedWork() throws Exception {
        open("li", "wen");
        // Both spans sit in this one description, and tapSpan finds each by its text.
        TextView desc = (TextView) show("《远山》  等2本书籍收到礼物送礼物");
        tapSpan(desc, "送礼物");
        assertEquals("plugin://pluginwebdiff_bookstore2/SendGiftDialogFragment", opened());
        tapSpan(desc, "《远山》");
        // The book URL carries the reader's name as usr.
        assertEquals("/h5/book?id=2001&usr=li", opened());
        pause();
        Host.click(show("礼物记录"));
        assertEquals("/h5/gifts?un=wen", opened());
        Host.click(show("礼物榜"));
        assertEquals("/h5/giftrank", opened());
    }

    @Test
    public void talkCardLikesThroughTheServerOpensTheTalkAndAllTalks() throws Exception {
        ActivityBase activity = open("li", "wen");
        AuthorTalkLayout talk = activity.findViewById(R.id.author_talk_layout);
        // A reader who is not the owner sees the count and no write button.
        assertEquals("2", talk.fansNum.getText().toString());
        assertFalse(talk.writeButton.isShown());
        Host.click(talk.fansLayout);
        // A like raises the count and stores [302,"li"] on the server; the next tap removes it
        // again.
        assertEquals("3", talk.fansNum.getText().toString());
        assertEquals("3人互动", talk.fansLabel.getText().toString());
        assertTrue(server.data().getJSONArray("likes").toString().contains("[302,\"li\"]"));
        pause();
        Host.click(talk.fansLayout);
        assertEquals("2", talk.fansNum.getText().toString());
        assertFalse(server.data().getJSONArray("likes").toString().contains("\"li\""));
        pause();
        // A failed like request leaves the count at 2 and shows a toast.
        server.setFailing("/zyuc/api/homepage/talk/like", true);
        Host.click(talk.fansLayout);
        assertEquals("点赞失败", PluginRely.lastToast);
        assertEquals("2", talk.fansNum.getText().toString());

        Host.click(talk);
        assertEquals("/h5/talk?id=302", opened());
        // The more arrow opens the talk timeline for the owner, with the talk button hidden for a
        // non-owner.
        Host.click(talk.titleLayout.moreArrowLayout);
        assertTrue(activity.topPage() instanceof TalkTimeAxisFragment);
        assertEquals("wen", activity.topPage().getArguments().getString("user_name"));
        assertFalse(activity.topPage().getArguments().getBoolean("isTalkBtnShow"));
    }

    @Test
    public void theOwnerWritesATalkAfterTheAccountCheck() throws Exception {
        ActivityBase activity = open("wen", "wen");
        AuthorTalkLayout talk = activity.findViewById(R.id.author_talk_layout);
        Host.click(talk.writeButton);
        // The owner's write tap asks the server for the privilege check before opening the comment
        // page.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("ca=Topic.CheckUserPrivilegeClient")));
        assertEquals("plugin://pluginwebdiff_bookdetail/BookCommentFragmentNew", opened());
    }

    @Test
    public void aCardOpensItsDetailAndTheFollowChangeThereComesBack() throws Exception {
        ActivityBase activity = open("li", "wen");
        TextView follow = activity.findViewById(R.id.follow_button_text);
        assertEquals("已关注", follow.getText().toString());
        Host.click(show("长文9：山里的一天"));
        assertEquals("/h5/feed?id=f9&source=mine&usr=li", opened());
        pause();
        Host.click(show("《远山》更新3")); // a card without url opens nothing
        assertNull(opened());
        // the detail page hands its result back as the host does for request 100001
        activity.topPage().onActivityResult(100001, Activity.RESULT_OK, new Intent().putExtra("follow_status", false));
        // The follow button text follows the follow_status handed back with the result.
        assertEquals("关注", follow.getText().toString());
    }

    @Test
    public void theNoteCardOpensTheBookAndAuthorAndTogglesTheExcerpt() throws Exception {
        open("li", "wen");
        // The note card's row is the scope for finding the excerpt, book and author views.
        View card = row(show("笔记13：这一段很动人。"));
        TextView excerpt = (TextView) Host.findText(card, "信纸发黄了，字还清楚。信纸发黄了，字还清楚。信纸发黄了，字还清楚。信纸发黄了，字还清楚。");
        Host.click(Host.findText(card, "旧信"));
        assertEquals("/h5/book?id=1003&usr=li", opened());
        Host.click(Host.findText(card, "Mo"));
        assertEquals("/h5/user?un=mo", opened());
        Host.screenshot(card, new java.io.File("target/note.png")); // a draw pass shows the expand icon
        // The excerpt toggles between 2 lines and 99 lines, and the tap opens no URL.
        assertEquals(2, excerpt.getMaxLines());
        Host.click(excerpt);
        assertEquals(99, excerpt.getMaxLines());
        Host.click(excerpt);
        assertEquals(2, excerpt.getMaxLines());
        assertNull(opened());
    }
}
