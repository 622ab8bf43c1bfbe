/*
 * Tests the book and chapter pickers of an author talk against sync_pickers.json. It covers
 * listing only the user's books, moving to the chosen book's chapters with its arguments, paging
 * chapters newest first, and completing with a broadcast that closes both pickers. It also covers
 * failure, offline, retry and empty states. Pickers are opened through Host with argument Bundles,
 * and the current fragment is read with topPage.
 */
package com.torbedor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.ui.SelectSyncChapterFragment;
import com.torbedor.stub.ApiServer;
import com.torbedor.stub.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The book and chapter pickers of an author talk (jobs D1-D5), on src/test/resources/sync_pickers.json. */
@RunWith(RobolectricTestRunner.class)
public class SyncPickerTest {
    /**
     * Robolectric property that one test sets to true, so a receiver registered without an export
     * flag throws; tearDown clears it.
     */
    private static final String VALIDATE = "robolectric.validateReceiverExportFlags";

    /**
     * Loads the data from the classpath; try-with-resources closes the stream.
     */
    private static ApiServer serve(String user) throws Exception {
        try (InputStream in = SyncPickerTest.class.getResourceAsStream("/sync_pickers.json")) {
            return Host.serve(new String(in.readAllBytes(), StandardCharsets.UTF_8), user);
        }
    }

    private static View root(ActivityBase a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Finds the text and climbs to its first clickable ancestor before clicking; a missing text
     * throws.
     */
    private static void tap(ActivityBase a, String text) {
        View v = Host.findText(root(a), text);
        while (!v.isClickable()) v = (View) v.getParent();
        Host.click(v);
    }

    private static ActivityBase openBooks() {
        Bundle b = new Bundle();
        b.putBoolean("talkIsHasBook", true);
        return Host.open("SelectSyncBookFragment", b);
    }

    private static ActivityBase openChapters(String bookId) {
        Bundle b = new Bundle();
        b.putString("bookid", bookId);
        return Host.open("SelectSyncChapterFragment", b);
    }

    private static void scrollToEnd(ActivityBase a) {
        RecyclerView list = a.topPage().getView().findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 10000);
        Host.await();
    }

    /**
     * The adapter count minus the footer row.
     */
    private static int rows(ActivityBase a) {
        RecyclerView list = a.topPage().getView().findViewById(R.id.recycler_view);
        return list.getAdapter().getItemCount() - 1; // the footer
    }

    /**
     * Clears the validation property and the offline flag so later tests start online and without
     * the check.
     */
    @After
    public void tearDown() {
        System.clearProperty(VALIDATE);
        PluginRely.offline = false;
    }

    @Test
    public void listsMyBooksAndNextOpensTheChosenBooksChapters() throws Exception {
        serve("carol");
        ActivityBase a = openBooks();
        List<String> texts = Host.texts(root(a));
        assertTrue(texts.containsAll(List.of("山城旧事", "海边的灯塔", "北风")));
        // Books by other authors must not be listed.
        assertFalse(texts.contains("别人的书"));

        tap(a, "北风");
        tap(a, "下一步");
        assertTrue(a.topPage() instanceof SelectSyncChapterFragment);
        Bundle args = a.topPage().getArguments();
        // Next passes the chosen book's id, name and talkIsHasBook flag on to the chapter picker.
        assertEquals("2003", args.getString("bookid"));
        assertEquals("北风", args.getString("bookName"));
        assertTrue(args.getBoolean("talkIsHasBook"));
        assertTrue(Host.texts(root(a)).containsAll(List.of("第8章", "第1章")));
    }

    @Test
    public void chaptersPageNewestFirstToTheEnd() throws Exception {
        ApiServer server = serve("carol");
        ActivityBase a = openChapters("2001");
        // The first page holds 50 chapters, newest first, so chapter 120 is the third visible
        // text.
        assertEquals(50, rows(a));
        assertEquals("第120章", Host.texts(root(a)).get(2));
        // Two more scrolls load pages 2 and 3: 50 + 50 + 20 = 120 rows. A further scroll shows
        // chapter 1 and the end text, and the third request must ask for page 3, size 50,
        // reversed.
        scrollToEnd(a);
        scrollToEnd(a);
        assertEquals(120, rows(a));
        scrollToEnd(a);
        assertTrue(Host.texts(root(a)).containsAll(List.of("第1章", "没有更多内容了")));
        assertTrue(server.requests().get(2).contains("bookId=2001&page=3&pageSize=50&isReverse=1"));
    }

    @Test
    public void completeBroadcastsTheChoiceAndClosesBothPickers() throws Exception {
        System.setProperty(VALIDATE, "true"); // as Android 14 does: no export flag throws from targetSdk 34
        serve("carol");
        ActivityBase a = openBooks();
        // With no book tapped, next goes to the chapters of book 2001.
        tap(a, "下一步");
        tap(a, "第119章");
        Thread.sleep(600);
        tap(a, "完成");

        // The newest broadcast carries the talk action and the chosen book and chapter. Afterwards
        // no page is left on top and the activity is finishing.
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Bundle extras = sent.get(sent.size() - 1).getExtras();
        assertEquals("com.torbedor.iReader.send.talk", sent.get(sent.size() - 1).getAction());
        assertEquals("2001", extras.getString("talkBookId"));
        assertEquals("山城旧事", extras.getString("talkBookName"));
        assertEquals("119", extras.getString("talkChapterId"));
        assertEquals("第119章", extras.getString("talkChapterName"));
        assertTrue(extras.getBoolean("talkIsHasBook"));
        assertNull(a.topPage());
        assertTrue(a.isFinishing());
    }

    @Test
    public void failuresShowTheirStateAndRetryLoadsAgain() throws Exception {
        ApiServer server = serve("carol");
        openBooks();
        server.setFailing("/zyuc/api/homepage/authorbooks", true);
        assertTrue(Host.texts(root(openBooks())).contains("山城旧事")); // the cached books stay
        server.setFailing(null, false);
        // Offline, a fresh open shows the retry without any server failure; back online, the tap
        // loads the books.
        PluginRely.offline = true;
        ActivityBase a = openBooks();
        View retry = Host.findText(root(a), "加载失败，点击重试");
        PluginRely.offline = false;
        Host.click(retry);
        assertTrue(Host.texts(root(a)).contains("山城旧事"));

        a = openChapters("2001");
        // A failing chapter list stops paging at 50 rows, and the retry then loads page 2 for 100.
        server.setFailing("/zybk/api/book/chapter/list", true);
        scrollToEnd(a);
        assertEquals(50, rows(a));
        server.setFailing(null, false);
        Host.click(Host.findText(root(a), "加载失败，点击重试"));
        assertEquals(100, rows(a));

        serve("dave"); // a book with no chapters: "no records", not a spinner left up
        server.data().getJSONArray("books").getJSONObject(3).put("chapterCount", 0);
        // Book 2004 with no chapters must show the no-records text.
        a = openChapters("2004");
        assertTrue(Host.texts(root(a)).contains("暂无记录"));
    }
}
