// Stands in for the host app's audiobook ("club") player behind PluginRely's player members. It plays no sound: it keeps
// the playlist, the current chapter and its position, which runs on a main-looper clock for the chapter's `duration` (seconds)
// from the server's album detail, and tells the registered listeners on the main thread. It answers unpaid, as a billing
// stand-in must: a chapter the album detail does not mark `free` is not played; the listeners get loadFeeTasker with its
// bundle, the player stops on it (state 0) and the refusal is kept in `refused` (the start prints it).
// Listener state codes: 5 a chapter is started (loading), 3 playing, 4 paused, 0 stopped or ended.
// Queried state codes (getPlayState/getPlayStateClub): 1 loading, 3 playing, 4 paused, 0 stopped, 1001 nothing played yet.
package com.torbedor.iReader.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.voice.entity.ChapterBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ClubPlayer {
    private static final int TICK_MS = 1000, LOAD_MS = 300;
    private static final ClubPlayer INSTANCE = new ClubPlayer();

    private final List<PluginRely.OnPlayStateChangedListener> callbacks = new CopyOnWriteArrayList<>();
    private final Map<Integer, Bundle> lastTasks = new HashMap<>();
    private final Map<Integer, Map<String, String>> shelf = new HashMap<>();
    private final Map<String, Integer> lengths = new HashMap<>(); // "book/chapter" -> ms, from the album detail
    private final Set<String> free = new HashSet<>();
    /** The chapters refused as not bought, in order. */
    public final List<Bundle> refused = new CopyOnWriteArrayList<>();
    private List playlist;
    private Bundle cur;
    private int state = 1001;
    private boolean autoStart;
    private Handler handler;
    private final Runnable tick = this::tick, loaded = this::loaded;

    public static ClubPlayer get() {
        return INSTANCE;
    }

    public void play(int bookId, String bookNameOrUrl, int chapterId, String chapterName, int type) {
        if (isCurrent(bookId, chapterId) && state != 0) {
            resume();
            return;
        }
        Bundle last = lastTasks.get(bookId);
        start(bookId, bookNameOrUrl, chapterId, chapterName, type,
                last != null && last.getInt("mChapterId") == chapterId ? last.getInt("mPosition") : 0, true);
    }

    public void play(int bookId, int chapterId, boolean autoStart, float percent) {
        Bundle last = lastTasks.get(bookId);
        play(bookId, chapterId, autoStart, percent, last != null ? last.getInt("mType") : 0, false);
    }

    /** percent 0..1 seeks in the chapter; below 0 resumes the chapter where it was left (or starts it). */
    public void play(int bookId, int chapterId, boolean autoStart, float percent, int type, boolean b) {
        final int at = percent >= 0 ? (int) (Math.min(percent, 1f) * length(bookId, chapterId)) : -1;
        if (isCurrent(bookId, chapterId) && state != 0) {
            if (at >= 0) {
                cur.putInt("mPosition", at);
                final Bundle snap = new Bundle(cur);
                each(l -> l.onPlayPositionChanged(snap, at));
            }
            if (autoStart) resume();
            return;
        }
        Bundle last = lastTasks.get(bookId);
        boolean same = last != null && last.getInt("mChapterId") == chapterId;
        ChapterBean chapter = cur != null && cur.getInt("mBookId") == bookId ? chapter(chapterId) : null;
        start(bookId, null, chapterId, chapter != null ? chapter.mChapterName : same ? last.getString("mChapterName") : null,
                type, at >= 0 ? at : same ? last.getInt("mPosition") : 0, autoStart);
    }

    public void pause() {
        autoStart = false;
        if (state == 3) {
            h().removeCallbacks(tick);
            setState(4, 4);
        }
    }

    public void stop() {
        if (cur == null) return;
        h().removeCallbacks(tick);
        h().removeCallbacks(loaded);
        final int bookId = cur.getInt("mBookId"), chapterId = cur.getInt("mChapterId");
        setState(0, 0);
        each(l -> l.cancel(bookId, chapterId));
        cur = null;
        playlist = null;
    }

    public int playNext() {
        return step(1);
    }

    public int playPre() {
        return step(-1);
    }

    public int getPlayState(int bookId) {
        return cur != null && cur.getInt("mBookId") == bookId ? state : 0;
    }

    public int getPlayStateClub() {
        return state;
    }

    public int[] getCurrentPlayBookClub() {
        return cur == null ? new int[]{0, 0} : new int[]{cur.getInt("mBookId"), cur.getInt("mChapterId")};
    }

    public Bundle getCurPlayTaskerClub() {
        return cur == null ? null : new Bundle(cur);
    }

    public Bundle getLastPlayTasker(int bookId) {
        Bundle last = lastTasks.get(bookId);
        return last == null ? null : new Bundle(last);
    }

    /** Gets the album's chapters from the server's album detail (every chapter when no pageSize is asked); answers on the main thread. */
    public void loadChapterList(int type, int bookId, int p3, int p4, PluginRely.OnChapterLoadListener l, int p6) {
        loadPage(type, bookId, 1, new ArrayList<ChapterBean>(), l);
    }

    private void loadPage(final int type, final int bookId, final int page, final List<ChapterBean> acc, final PluginRely.OnChapterLoadListener l) {
        String url = PluginRely.appendURLParam(PluginRely.URL_BASE_PHP + "/zybc/ting/detail?id=" + bookId + "&page=" + page);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(final int event, final Object data, Object... params) {
                h().post(() -> {
                    try {
                        if (event != 5) throw new IOException("chapter list request failed (" + event + ")");
                        JSONObject json = new JSONObject(String.valueOf(data));
                        if (json.optInt("code", -1) != 0) throw new IOException("chapter list: " + json.optString("msg"));
                        JSONObject body = json.getJSONObject("body");
                        JSONArray list = body.optJSONArray("list");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            ChapterBean c = new ChapterBean();
                            c.mBookId = bookId;
                            c.mBookName = body.getJSONObject("commonHeader").optString("name");
                            c.mChapterId = list.getJSONObject(i).optInt("id");
                            c.mChapterName = list.getJSONObject(i).optString("name");
                            c.mType = body.getJSONObject("commonHeader").optInt("type", type);
                            lengths.put(bookId + "/" + c.mChapterId, list.getJSONObject(i).optInt("duration") * 1000);
                            if (list.getJSONObject(i).optBoolean("free")) free.add(bookId + "/" + c.mChapterId);
                            acc.add(c);
                        }
                        JSONObject pageInfo = body.optJSONObject("pageInfo");
                        if (pageInfo != null && page < pageInfo.optInt("totalPage")) {
                            loadPage(type, bookId, page + 1, acc, l);
                        } else {
                            l.onFinish(bookId, 0, json.optString("msg"), acc);
                        }
                    } catch (Exception e) {
                        l.onError(e);
                    }
                });
            }
        }, null);
    }

    /** The url argument is the album's name here (the plug-in passes it so); it names the current task if it has none. */
    public void setPlaylist(List list, String url) {
        playlist = list == null ? null : new ArrayList(list);
        if (cur != null && cur.getString("mBookName") == null) cur.putString("mBookName", url);
    }

    public List getPlayList() {
        return playlist;
    }

    public void addPlayStateCallback(PluginRely.OnPlayStateChangedListener l) {
        if (l != null && !callbacks.contains(l)) callbacks.add(l);
    }

    public void removePlayStateCallback(PluginRely.OnPlayStateChangedListener l) {
        callbacks.remove(l);
    }

    public void add2Bookshelf(Map<String, String> m) {
        shelf.put(Integer.parseInt(m.get("albumId")), new HashMap<>(m));
    }

    public boolean isExistInBookshelf(int albumType, int albumId) {
        Map<String, String> m = shelf.get(albumId);
        return m != null && String.valueOf(albumType).equals(m.get("type"));
    }

    public Object queryBookID(int bookId) {
        return shelf.get(bookId);
    }

    /** A fresh host for the next run (Host.serve): nothing playing, no remembered chapters, an empty bookshelf. */
    public void reset() {
        stop();
        lastTasks.clear();
        shelf.clear();
        lengths.clear();
        free.clear();
        refused.clear();
        state = 1001;
    }

    private void start(int bookId, String bookName, int chapterId, String chapterName, int type, int position, boolean autoStart) {
        h().removeCallbacks(tick);
        h().removeCallbacks(loaded);
        if (cur == null || cur.getInt("mBookId") != bookId) playlist = null;
        cur = new Bundle();
        cur.putInt("mBookId", bookId);
        cur.putString("mBookName", bookName != null ? bookName : bookName(bookId));
        cur.putInt("mChapterId", chapterId);
        cur.putString("mChapterName", chapterName);
        cur.putInt("mType", type);
        cur.putInt("mPosition", position);
        cur.putInt("mDuration", length(bookId, chapterId));
        cur.putInt("mBufferingProgress", 0);
        lastTasks.put(bookId, cur);
        this.autoStart = autoStart;
        setState(1, 5);
        each(l -> l.loadPlayTasker(bookId, chapterId));
        if (lengths.containsKey(bookId + "/" + chapterId)) {
            h().postDelayed(loaded, LOAD_MS);
            return;
        }
        final Bundle task = cur; // a chapter of an album whose detail is not loaded yet: load it first
        loadPage(type, bookId, 1, new ArrayList<ChapterBean>(), new PluginRely.OnChapterLoadListener() {
            @Override
            public void onError(Exception e) {
                if (cur == task) loaded();
            }

            @Override
            public void onFinish(int id, int state, String msg, List list) {
                if (cur == task) loaded();
            }
        });
    }

    private void loaded() {
        final int bookId = cur.getInt("mBookId"), chapterId = cur.getInt("mChapterId");
        cur.putInt("mDuration", length(bookId, chapterId));
        cur.putInt("mPosition", Math.max(0, Math.min(cur.getInt("mPosition"), length(bookId, chapterId) - TICK_MS)));
        if (!free.contains(bookId + "/" + chapterId)) {
            cur.putInt("mPosition", 0);
            final Bundle fee = new Bundle(cur);
            refused.add(fee);
            each(l -> l.loadFeeTasker(fee));
            setState(0, 0);
            return;
        }
        cur.putInt("mBufferingProgress", 100);
        final Bundle snap = new Bundle(cur);
        each(l -> {
            l.loadPlayTaskerFinish(snap);
            l.onMediaParepared(snap, snap.getInt("mBookId"));
            l.onBufferingProgressChanged(snap, 100);
        });
        if (autoStart) {
            setState(3, 3);
            h().postDelayed(tick, TICK_MS);
        } else {
            setState(4, 4);
        }
    }

    private void resume() {
        autoStart = true;
        if (state == 4) {
            setState(3, 3);
            h().removeCallbacks(tick);
            h().postDelayed(tick, TICK_MS);
        }
    }

    private void tick() {
        final int pos = Math.min(cur.getInt("mPosition") + TICK_MS, cur.getInt("mDuration"));
        cur.putInt("mPosition", pos);
        final Bundle snap = new Bundle(cur);
        each(l -> l.onPlayPositionChanged(snap, pos));
        if (pos < cur.getInt("mDuration")) {
            h().postDelayed(tick, TICK_MS);
        } else if (step(1) != 0) {
            cur.putInt("mPosition", 0);
            setState(0, 0);
        }
    }

    /** -2 no playlist; 1 before the first chapter, or the current chapter is not in the list; 2 past the last; 0 moved. */
    private int step(int d) {
        if (playlist == null || playlist.isEmpty() || cur == null) return -2;
        int i = -1;
        for (int k = 0; k < playlist.size(); k++) {
            if (((ChapterBean) playlist.get(k)).mChapterId == cur.getInt("mChapterId")) i = k;
        }
        if (i < 0 || i + d < 0) return 1;
        if (i + d >= playlist.size()) return 2;
        ChapterBean c = (ChapterBean) playlist.get(i + d);
        start(c.mBookId, c.mBookName != null ? c.mBookName : cur.getString("mBookName"), c.mChapterId, c.mChapterName, c.mType, 0, true);
        return 0;
    }

    private void setState(int queried, int told) {
        state = queried;
        final Bundle snap = new Bundle(cur);
        each(l -> l.onPlayerStateChanged(snap, told));
        PluginRely.updateAudioPlayEntry(told == 3, snap);
    }

    private int length(int bookId, int chapterId) {
        Integer ms = lengths.get(bookId + "/" + chapterId);
        return ms != null ? ms : 0;
    }

    private boolean isCurrent(int bookId, int chapterId) {
        return cur != null && cur.getInt("mBookId") == bookId && cur.getInt("mChapterId") == chapterId;
    }

    private ChapterBean chapter(int chapterId) {
        for (int k = 0; playlist != null && k < playlist.size(); k++) {
            if (((ChapterBean) playlist.get(k)).mChapterId == chapterId) return (ChapterBean) playlist.get(k);
        }
        return null;
    }

    private String bookName(int bookId) {
        Bundle b = lastTasks.get(bookId);
        return b != null ? b.getString("mBookName") : null;
    }

    private void each(final Consumer<PluginRely.OnPlayStateChangedListener> f) {
        h().post(() -> {
            for (PluginRely.OnPlayStateChangedListener l : callbacks) f.accept(l);
        });
    }

    private Handler h() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}
