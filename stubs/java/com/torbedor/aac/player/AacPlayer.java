// Stands in for the native AAC player library (com.torbedor.aac.player). It decodes nothing and plays no sound: it opens
// the source (http(s) URL or file) on a worker thread, reports it prepared, and runs the play position on a main-looper
// clock. The duration comes from the data: the frames of an ADTS AAC stream are counted, a WAV file's header gives its
// length; for any other data it assumes ASSUMED_DURATION_MS. Every callback comes on the main thread.
package com.torbedor.aac.player;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class AacPlayer {
    public interface OnPreparedListener {
        void onPrepared(AacPlayer mp);
    }

    public interface OnErrorListener {
        void onError(AacPlayer mp, AacError aacError);
    }

    public interface OnCompletionListener {
        void onCompletion(AacPlayer mp);
    }

    public interface NetworkListener {
        void onPlayerStartWaitDownloadData(AacPlayer p);

        void onPlayerStopWaitDownloadData(AacPlayer p);

        void onPlayerDownloadingData(AacPlayer p, int index, int total);

        void onPlayerDownloadSpeedChange(AacPlayer p, int rate);
    }

    public interface OnProgressListener {
        void onPlayPositionChange(AacPlayer mp, int positionInMs);
    }

    /** Length taken when the data is neither ADTS AAC nor WAV. */
    public static final int ASSUMED_DURATION_MS = 60000;
    private static final int TICK_MS = 1000;
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private NetworkListener networkListener;
    private OnProgressListener progressListener;
    private int generation; // bumped by stop(): a load still running for an older source is dropped
    private int prepareState; // 0 no source, 1 opening, 2 prepared
    private int playState; // 3 from start() on a prepared source until stop() or the end (a pause only holds the clock), else 0
    private int sourceType; // 1 network stream, 2 file
    private boolean startWhenPrepared;
    private float pendingSeek = -1;
    private int duration;
    private int position;
    private final Runnable tick = this::tick;

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setNetWorkListener(NetworkListener l) {
        networkListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnProgressListener(OnProgressListener l) {
        progressListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    /** The token (DRM key) is not used: nothing is decrypted here. */
    public void setDataSource(final String url, byte[] token) {
        stop();
        final int gen = generation;
        final boolean net = url != null && (url.startsWith("http://") || url.startsWith("https://"));
        prepareState = 1;
        sourceType = net ? 1 : 2;
        if (net) post(gen, () -> {
            if (networkListener != null) networkListener.onPlayerStartWaitDownloadData(this);
        });
        Thread t = new Thread(() -> {
            try {
                final byte[] data = net ? fetch(url) : readFile(url);
                if (data.length == 0) throw new AacError(AacError.ErrorType.DATA_BAD, "no data in " + url);
                post(gen, () -> prepared(data, net));
            } catch (final AacError e) {
                post(gen, () -> {
                    prepareState = 0;
                    if (errorListener != null) errorListener.onError(this, e);
                });
            }
        }, "AacPlayer-open");
        t.setDaemon(true);
        t.start();
    }

    private void prepared(byte[] data, boolean net) {
        int length = adtsDurationMs(data);
        if (length == 0) length = wavDurationMs(data);
        duration = length > 0 ? length : ASSUMED_DURATION_MS;
        prepareState = 2;
        if (net && networkListener != null) {
            networkListener.onPlayerDownloadingData(this, data.length, data.length);
            networkListener.onPlayerStopWaitDownloadData(this);
        }
        if (pendingSeek >= 0) seekTo(pendingSeek);
        if (preparedListener != null) preparedListener.onPrepared(this);
        if (startWhenPrepared) start();
    }

    /** percent 0..1 of the duration; before the source is prepared it is kept until then. */
    public void seekTo(float percent) {
        if (prepareState != 2) {
            pendingSeek = percent;
            return;
        }
        pendingSeek = -1;
        position = (int) (Math.max(0f, Math.min(1f, percent)) * duration);
    }

    public void start() {
        if (prepareState != 2) {
            startWhenPrepared = prepareState == 1;
            return;
        }
        startWhenPrepared = false;
        playState = 3;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        startWhenPrepared = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        generation++;
        handler.removeCallbacks(tick);
        prepareState = 0;
        playState = 0;
        startWhenPrepared = false;
        pendingSeek = -1;
        position = 0;
    }

    /** 2 = prepared. */
    public int getPrepareSate() {
        return prepareState;
    }

    public int getPlayState() {
        return playState;
    }

    public int getDataSourceType() {
        return sourceType;
    }

    public int getDuration() {
        return duration;
    }

    private void tick() {
        position = Math.min(position + TICK_MS, duration);
        if (progressListener != null) progressListener.onPlayPositionChange(this, position);
        if (position < duration) {
            handler.postDelayed(tick, TICK_MS);
            return;
        }
        playState = 0;
        position = 0;
        if (completionListener != null) completionListener.onCompletion(this);
    }

    private void post(final int gen, final Runnable r) {
        handler.post(() -> {
            if (gen == generation) r.run();
        });
    }

    private static byte[] fetch(String url) throws AacError {
        HttpURLConnection c;
        int code;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            code = c.getResponseCode();
        } catch (MalformedURLException e) {
            throw new AacError(AacError.ErrorType.PLAYER_INIT_FAIL, e.getMessage());
        } catch (IOException e) {
            throw new AacError(AacError.ErrorType.NET_CONNECT_FAIL, e.toString());
        }
        try {
            if (code == 404) throw new AacError(AacError.ErrorType.FILE_NOT_FOUND, url);
            if (code != 200) throw new AacError(AacError.ErrorType.HTTP_CODE_ERROR, "HTTP " + code + " for " + url);
            return read(c.getInputStream());
        } catch (IOException e) {
            throw new AacError(AacError.ErrorType.NET_INTERRUPTION, e.toString());
        } finally {
            c.disconnect();
        }
    }

    private static byte[] readFile(String url) throws AacError {
        if (url == null) throw new AacError(AacError.ErrorType.PLAYER_INIT_FAIL, "no source");
        File f = new File(url.startsWith("file://") ? url.substring(7) : url);
        if (!f.isFile()) throw new AacError(AacError.ErrorType.FILE_NOT_FOUND, f.getPath());
        try {
            return read(new FileInputStream(f));
        } catch (IOException e) {
            throw new AacError(AacError.ErrorType.DATA_BAD, e.toString());
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** Length of a RIFF WAVE file from its fmt chunk's byte rate and its data chunk's size, 0 if it is not one. */
    static int wavDurationMs(byte[] d) {
        if (d.length < 12 || !"RIFF".equals(new String(d, 0, 4, StandardCharsets.US_ASCII))
                || !"WAVE".equals(new String(d, 8, 4, StandardCharsets.US_ASCII))) return 0;
        ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
        long byteRate = 0;
        for (long i = 12; i + 8 <= d.length; ) {
            String id = new String(d, (int) i, 4, StandardCharsets.US_ASCII);
            long size = b.getInt((int) i + 4) & 0xFFFFFFFFL;
            if (id.equals("fmt ") && i + 20 <= d.length) byteRate = b.getInt((int) i + 16) & 0xFFFFFFFFL;
            if (id.equals("data")) return byteRate == 0 ? 0 : (int) (size * 1000 / byteRate);
            i += 8 + size + (size & 1);
        }
        return 0;
    }

    /** Length of an ADTS AAC stream from its frame headers (1024 samples per raw block), 0 if it is not one. */
    static int adtsDurationMs(byte[] d) {
        long samples = 0;
        int rate = 0;
        for (int i = 0; i + 7 <= d.length && (d[i] & 0xFF) == 0xFF && (d[i + 1] & 0xF6) == 0xF0; ) {
            int rateIndex = (d[i + 2] >> 2) & 0xF;
            int len = ((d[i + 3] & 3) << 11) | ((d[i + 4] & 0xFF) << 3) | ((d[i + 5] & 0xFF) >> 5);
            if (rateIndex >= RATES.length || len < 7) break;
            rate = RATES[rateIndex];
            samples += 1024L * ((d[i + 6] & 3) + 1);
            i += len;
        }
        return rate == 0 ? 0 : (int) (samples * 1000 / rate);
    }
}
