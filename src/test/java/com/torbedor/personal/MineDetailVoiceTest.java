/*
 * Drives the streamer home page (MineDetailFragment) in Robolectric against a stub ApiServer fed
 * from home10.json. It checks the paged voice-work list with its retry footer, the audition button
 * in the list, and the float bar that mirrors and steers PluginRely's player. Each test opens the
 * page through Host, advances the paused main looper with idle and waits with Host.await before
 * asserting, so that asynchronous loads and player callbacks have landed. The drag and scrollToEnd
 * helpers create the touches and scrolls. The stopPlayer teardown stops playback after each test.
 */
package com.torbedor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.ClubPlayer;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.PlayStateTracker;
import com.torbedor.personal.widget.AuditionFloatView;
import com.torbedor.personal.widget.PlayButton;
import com.torbedor.stub.ApiServer;
import com.torbedor.stub.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/** The streamer's home page: voice works, the audition in the list and the float bar (host's audiobook player). */
@RunWith(RobolectricTestRunner.class)
public class MineDetailVoiceTest {
    /**
     * Served through Host.serveFile; the tests expect it to yield ten voice works on the first
     * page and twelve in all.
     */
    static final String DATA = "src/test/resources/home10.json";

    /**
     * Stops the player, waits for Host work and then sleeps, in that order, so the stop has been
     * handled before the next test opens a page.
     */
    @After
    public void stopPlayer() throws Exception {
        PluginRely.stop();
        Host.await();
        Thread.sleep(600);
    }

    /**
     * Advances Robolectric's main looper by that many seconds of fake time, running posted delayed
     * work, then waits on Host for the work it started; idle(30) is how the float bar's progress
     * moves without real waiting.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.await();
    }

    /**
     * Sends a horizontal swipe at half the view's height: DOWN at fromX, five MOVEs stepping
     * evenly toward toX 50 ms apart, then UP at toX 300 ms after DOWN. For fromX 100 and toX 0 the
     * moves land at 80, 60, 40, 20 and 0; equal fromX and toX give a press and release in place.
     */
    static void drag(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, toX, y, 0));
        Host.await();
    }

    /**
     * Jumps to the last adapter position and then scrolls a further 10000 px so the footer row is
     * fully in view; the tests rely on this to bring up the next page or the end text.
     */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 10000);
        Host.await();
    }

    @Test
    public void aStreamersPageListsTenVoiceWorksAPageWithRetry() throws Exception {
        ApiServer server = Host.serveFile(DATA, "vic");
        ActivityBase a = Host.open("MineDetailFragment?userName=sam", null);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // One header row, ten voice works and one footer row.
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());
        assertNotNull(Host.findText(list, "Ta的声音"));

        // Only the play-list endpoint fails, so the page-2 load fails and the footer shows the
        // retry text.
        server.setFailing("/zyuc/api/homepage/home/play", true);
        scrollToEnd(list);
        View retry = Host.findText(list, "加载失败，点击重试");
        // The failure is cleared before the click so the retry succeeds, giving twelve works and a
        // logged page=2 request with authorId=sam.
        server.setFailing(null, false);
        Host.click(retry);
        assertEquals(1 + 12 + 1, list.getAdapter().getItemCount());
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("/zyuc/api/homepage/home/play\\?.*authorId=sam.*") && r.contains("page=2")));
        scrollToEnd(list);
        assertNotNull(Host.findText(list, "没有更多内容了"));
    }

    @Test
    public void theRetryAfterAFailedFirstPageAsksThatPageAgain() throws Exception {
        ApiServer server = Host.serveFile(DATA, "vic");
        // Failing before the page opens makes the first page fail, so the footer retry must ask
        // for page 1 again and end with ten rows.
        server.setFailing("/zyuc/api/homepage/home/play", true);
        RecyclerView list = Host.open("MineDetailFragment?userName=sam", null).findViewById(R.id.recycler_view);
        View retry = Host.findText(list, "加载失败，点击重试");
        server.setFailing(null, false);
        Host.click(retry);
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());
        assertNotNull(Host.findText(list, "Ta的声音"));
    }

    @Test
    public void aPageRecreatedTwiceListsEachVoiceWorkOnce() throws Exception {
        Host.serveFile(DATA, "vic");
        scrollToEnd(Host.open("MineDetailFragment?userName=sam", null).findViewById(R.id.recycler_view));
        // Two recreations after every page has loaded must still count twelve works, not a copy of
        // the list per recreation.
        Host.recreate();
        RecyclerView list = Host.recreate().findViewById(R.id.recycler_view);
        assertEquals(1 + 12 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void auditionPlaysTheFirstChapterThroughTheHostAndATapPauses() throws Exception {
        Host.serveFile(DATA, "vic");
        ActivityBase a = Host.open("MineDetailFragment?userName=sam", null);
        PlayButton button = a.findViewById(R.id.id_audition_btn);
        button.performClick();
        // The button reports 5 right after the click. After one second of idle, the host plays
        // chapter 11 of book 3001, and the player and the button both report 3.
        assertEquals(5, button.getPlayState());
        idle(1);
        assertEquals(11, PluginRely.getCurPlayTaskerClub().getInt("mChapterId"));
        assertEquals(3, PluginRely.getPlayState(3001));
        assertEquals(3, button.getPlayState());

        // After the pause, a second tap must move the player's state for book 3001 to 4 and clear
        // the button's playing flag.
        Thread.sleep(600);
        Host.click(button);
        assertEquals(4, PluginRely.getPlayState(3001));
        assertFalse(button.isPlaying());
    }

    @Test
    public void theFloatBarFollowsThePlayerAndSteersIt() throws Exception {
        Host.serveFile(DATA, "vic");
        ActivityBase a = Host.open("MineDetailFragment?userName=sam", null);
        Host.click(a.findViewById(R.id.id_audition_btn));
        idle(1);
        AuditionFloatView bar = a.findViewById(R.id.id_voice_float_view);
        assertTrue(bar.isShown());
        assertEquals("夜航船", bar.bookNameText.getText().toString());
        int progress = bar.seekBar.getProgress();
        String left = bar.durationText.getText().toString();
        // After thirty seconds of looper time the seek bar must have advanced, and the duration
        // text must compare lower as a string than before, as a countdown would.
        idle(30);
        assertTrue(bar.seekBar.getProgress() > progress);
        assertTrue(left.compareTo(bar.durationText.getText().toString()) > 0);

        Host.click(bar.nextButton); // chapter 12 is not free: the host refuses it and stops
        idle(1);
        // The bar switches its chapter text to the second episode's title even though the host
        // refused chapter 12 and the club play state is 0.
        assertEquals("第二集 夜雾", bar.bookChapterText.getText().toString());
        assertEquals(12, ClubPlayer.get().refused.get(0).getInt("mChapterId"));
        assertEquals(0, PluginRely.getPlayStateClub());
        Thread.sleep(600);
        Host.click(bar.prevButton);
        idle(1);
        assertEquals(11, PluginRely.getCurPlayTaskerClub().getInt("mChapterId"));
        // A press and release at the seek bar's middle must seek to within 6000 of 90000, and the
        // last logged event must carry cli_res_type process.
        drag(bar.seekBar, bar.seekBar.getWidth() / 2f, bar.seekBar.getWidth() / 2f);
        assertEquals(90000, PluginRely.getCurPlayTaskerClub().getInt("mPosition"), 6000);
        assertTrue(PluginRely.events.get(PluginRely.events.size() - 1).data.contains("\"cli_res_type\":\"process\""));

        Thread.sleep(600);
        // Adding to the shelf must register book 3001 with the host and turn the label into the
        // already-on-shelf text.
        Host.click(bar.addToShelfText);
        assertTrue(PluginRely.isExistInBookshelf(26, 3001));
        assertEquals("已在书架", bar.addToShelfText.getText().toString());
        Thread.sleep(600);
        // The cover tap routes to the book-store detail page for 3001, which the stub records as
        // an unavailable URL.
        Host.click(bar.bookCover);
        assertTrue(PluginRely.lastUnavailableUrl.contains("BookStoreFragment?key=ch_readClub_detail&id=3001"));

        // Swiping from 90% to 10% of the bar's width makes the delete area clickable; tapping it
        // must stop playback and hide the bar.
        drag(bar, bar.getWidth() * 0.9f, bar.getWidth() * 0.1f);
        idle(1);
        assertTrue(bar.deleteLayout.isClickable());
        Thread.sleep(600);
        Host.click(bar.deleteLayout);
        idle(1);
        assertEquals(0, PluginRely.getPlayStateClub());
        assertFalse(bar.isShown());
    }

    @Test
    public void aStreamerWithoutVoiceWorksShowsTheEmptyRow() throws Exception {
        // Inline data holding only the user record, with no voice works, so the list shows the end
        // row and no section title.
        Host.serve("{\"users\":[{\"userName\":\"ann\",\"tagName\":\"主播\"}]}", "vic");
        View root = Host.open("MineDetailFragment?userName=ann", null).findViewById(R.id.recycler_view);
        assertNotNull(Host.findText(root, "没有更多内容了"));
        assertEquals(null, Host.findText(root, "Ta的声音"));
    }

    @Test
    public void auditionResumesTheRememberedChapterAndAFailedChapterListCancels() throws Exception {
        ApiServer server = Host.serveFile(DATA, "vic");
        // Playing and then stopping chapter 7 of book 3002 beforehand makes the audition in row 2
        // resume at chapter 7 instead of starting elsewhere.
        PluginRely.play(3002, "声音作品2", 7, "番外", 26);
        PluginRely.stop();
        RecyclerView list = Host.open("MineDetailFragment?userName=sam", null).findViewById(R.id.recycler_view);
        Host.click(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.id_audition_btn));
        idle(1);
        assertEquals(7, PluginRely.getCurPlayTaskerClub().getInt("mChapterId"));
        assertEquals(3, PluginRely.getPlayState(3002));

        // With the detail endpoint failing, the third row's audition must show the load-failed
        // toast and return its button to state 0.
        server.setFailing("/zybc/ting/detail", true);
        Thread.sleep(600);
        // Scrolling 300 px brings row 3 into binding so its view holder can be found.
        list.scrollBy(0, 300);
        Host.await();
        PlayButton third = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.id_audition_btn);
        Host.click(third);
        assertEquals("加载失败，请稍后再试", PluginRely.lastToast);
        assertEquals(0, third.getPlayState());
    }

    @Test
    public void belowHost7120000AStartedChapterIsBilledAndAnUnpaidOneStops() throws Exception {
        ApiServer server = Host.serveFile(DATA, "vic");
        Host.click(Host.open("MineDetailFragment?userName=sam", null).findViewById(R.id.id_audition_btn));
        idle(1);
        PluginRely.play(3001, "夜航船", 11, "第一集 起锚", 26);
        idle(1);
        // Reflection reaches the private static cached version code and the tracker's static
        // listener, so the test can pin a version and feed state changes straight to the listener.
        Field version = PersonalUtils.class.getDeclaredField("cachedVersionCode"), tracker = PlayStateTracker.class.getDeclaredField("playStateListener");
        version.setAccessible(true);
        tracker.setAccessible(true);
        PluginRely.OnPlayStateChangedListener listener = (PluginRely.OnPlayStateChangedListener) tracker.get(null);
        try {
            // With the version pinned at 7110000, a state-5 callback must send a BillingTemplate
            // request with action 3001_11_play and keep book 3001 playing. After playNext, the
            // same callback must show the buy-paid-chapter toast and stop the player.
            version.set(null, 7110000);
            listener.onPlayerStateChanged(PluginRely.getCurPlayTaskerClub(), 5);
            idle(2);
            assertTrue(server.requests().stream().anyMatch(r -> r.contains("BillingTemplate") && r.contains("action=3001_11_play")));
            assertEquals(3, PluginRely.getPlayState(3001));

            PluginRely.playNext();
            idle(1);
            listener.onPlayerStateChanged(PluginRely.getCurPlayTaskerClub(), 5);
            idle(2);
            assertEquals("播放已结束，请购买付费章节", PluginRely.lastToast);
            assertEquals(0, PluginRely.getPlayStateClub());
        } finally {
            // Reset inside finally so the pinned version does not outlast this test, even when an
            // assertion fails.
            version.set(null, 0);
        }
    }
}
