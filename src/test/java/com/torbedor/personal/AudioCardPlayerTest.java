/*
 * Robolectric tests that play a home page's audio card through the shared PlayerManager singleton.
 * They check play states, notification extras and toasts recorded by the PluginRely stub. openCard
 * serves DATA as reader "sam" and builds the card's audio URL on that server. open() then takes
 * the singleton, opens the page and scrolls to the card. Because the singleton outlives a test,
 * stopPlayer stops it, clears its tasks and unregisters its receiver after each test.
 */
package com.torbedor.personal;

import static com.torbedor.personal.MineDetailVoiceTest.DATA;
import static com.torbedor.personal.MineDetailVoiceTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.broadcast.PlaySyncReceiver;
import com.torbedor.personal.util.FileUtils;
import com.torbedor.player.PlayNotifier;
import com.torbedor.player.PlayerManager;
import com.torbedor.stub.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** A feed audio card played through the plug-in's own player (PlayerManager, AacPlayerController). */
@RunWith(RobolectricTestRunner.class)
public class AudioCardPlayerTest {
    /**
     * Set by open(); it stays null when a test fails before opening, and stopPlayer then does
     * nothing.
     */
    private PlayerManager player;
    private String url;

    @After
    public void stopPlayer() {
        if (player == null) return;
        player.stop();
        player.broadCastStop();
        // Both the manager's task and the inner player's task are cleared, so the next test does
        // not start with this test's audio.
        player.currentTasker = null;
        player.player.setTasker(null);
        player.unRegisterReceiver();
        // Lets the work posted by the stop and unregister calls run before the next test.
        Host.await();
    }

    private View openCard() throws Exception {
        // The URL must match what the card plays, so isPlaying(url) and getPlayState(url) check
        // the card's own audio.
        url = Host.serveFile(DATA, "sam").url() + "/media/feed-a1.wav";
        return open();
    }

    private View open() {
        player = PlayerManager.getInstance();
        Activity page = Host.open("MineDetailFragment?userName=vic", null);
        // The audio card is reached by scrolling the page's list to its end before looking up its
        // control.
        MineDetailVoiceTest.scrollToEnd(page.findViewById(R.id.recycler_view));
        return page.findViewById(R.id.id_card_audio_player);
    }

    @Test
    public void theCardPlaysItsAudioATapPausesAndTheNotificationSteersIt() throws Exception {
        View control = openCard();
        Host.click(control);
        assertTrue(player.isPlaying(url));
        assertEquals("晚安·第一段", PluginRely.notification.getString("title"));
        assertEquals(3, PluginRely.notification.getInt("status"));

        Host.click(control);
        assertEquals(4, player.getPlayState(url));
        assertEquals(4, PluginRely.notification.getInt("status"));
        // The notification's action names are this prefix plus a suffix; "play" and "exit" are
        // sent below.
        String button = PluginRely.getAppContext().getPackageName() + "com.torbedor.iReader.subscribe.media.";
        PlayNotifier.registerReceiver(); // registered once per process: an earlier test's application is gone
        PluginRely.getAppContext().sendBroadcast(new Intent(button + "play"));
        Host.await();
        assertTrue(player.isPlaying(url));
        PluginRely.getAppContext().sendBroadcast(new Intent(button + "exit"));
        Host.await();
        assertEquals(0, player.getPlayState(url));
        assertTrue(PluginRely.notificationAction.endsWith("updatenotification"));
    }

    @Test
    public void theEndOfTheAudioStopsItAndAnErrorTellsWhy() throws Exception {
        View control = openCard();
        Host.click(control);
        // After idle(61) the state for the URL is expected back at 0, with the notification
        // updated.
        idle(61);
        assertEquals(0, player.getPlayState(url));
        assertTrue(PluginRely.notificationAction.endsWith("updatenotification"));

        // Failing every "/media/" request makes the next tap's fetch fail, so the state stays 0
        // and an error toast is recorded.
        Host.serveFile(DATA, "sam").setFailing("/media/", true);
        Host.click(control);
        assertEquals(0, player.getPlayState(url));
        assertEquals("服务器连接失败，请稍后重试", PluginRely.lastToast);
    }

    @Test
    public void onAMobileNetworkItAsksFirstAndTellsOfTheSwitch() throws Exception {
        View control = openCard();
        // With the stub reporting a mobile network, the tap opens a dialog instead of playing;
        // only its positive button starts playback.
        PluginRely.mobile = true;
        Host.click(control);
        assertFalse(player.isPlaying(url));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await();
        assertTrue(player.isPlaying(url));
        // A connectivity broadcast while playing on mobile is expected to produce the switch
        // toast.
        PluginRely.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.await();
        assertEquals("已切换为移动网络播放", PluginRely.lastToast);
    }

    @Test
    public void anotherPlayersEventsAreMirrored() throws Exception {
        openCard();
        // The state intent is passed straight to onReceive, so the receiver does not need to be
        // registered; state 3 should make the URL play.
        Intent state = new Intent("com.torbedor.subscribe.player.state.changed").putExtra("audio_url", url).putExtra("audio_playerstate", 3);
        PlaySyncReceiver receiver = new PlaySyncReceiver();
        receiver.onReceive(PluginRely.getAppContext(), state);
        assertTrue(player.isPlaying(url));
        // The sync intent carries only a state and no URL, yet it changes the state of the URL
        // already playing.
        receiver.onReceive(PluginRely.getAppContext(), new Intent("com.torbedor.subscribe.sync.state").putExtra("audio_playerstate", 4));
        assertEquals(4, player.getPlayState(url));
    }

    @Test
    public void theLastPlayTaskIsRestoredFromItsFile() throws Exception {
        // The task file is written before open(), so the manager can restore the last task when it
        // is created.
        File task = new File(FileUtils.getTaskInfoPath());
        task.getParentFile().mkdirs();
        url = Host.serveFile(DATA, "sam").url() + "/media/feed-a1.wav";
        // The JSON uses the task's stored field names, including mPencent as written, with
        // playback halfway through.
        Files.write(task.toPath(), ("{\"mUrl\":\"" + url + "\",\"mPlayerState\":4,\"mPencent\":0.5}").getBytes());
        View control = open();
        assertEquals(4, player.getPlayState(url));
        Host.click(control);
        // The tap consumes the task file, and the restored percentage puts the position at 30000
        // or later.
        assertFalse(task.exists());
        assertTrue(player.currentTasker.mPosition >= 30000);
    }
}
