package com.torbedor.personal.util;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.cache.VolleyLoader;

/**
 * Pauses VolleyLoader bitmap loading while the list moves and resumes it when the list goes idle.
 * Every event is then forwarded to the optional delegate.
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean pauseOnScroll;
    private boolean pauseOnFling;
    private RecyclerView.OnScrollListener delegate;

    /**
     * Constructor
     *
     * @param pauseOnScroll   Whether to {@link VolleyLoader#pauseLoadBitmap() pause bitmap loading} while the finger drags the list
     * @param pauseOnFling    Whether to {@link VolleyLoader#pauseLoadBitmap() pause bitmap loading} while the list settles after a fling
     */
    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this(pauseOnScroll, pauseOnFling, null);
    }

    /**
     * Constructor
     *
     * @param pauseOnScroll   Whether to {@link VolleyLoader#pauseLoadBitmap() pause bitmap loading} while the finger drags the list
     * @param pauseOnFling    Whether to {@link VolleyLoader#pauseLoadBitmap() pause bitmap loading} while the list settles after a fling
     * @param delegate A delegate {@linkplain RecyclerView.OnScrollListener scroll listener}
     */
    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener delegate) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.delegate = delegate;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {

        switch (scrollState) {
            // Idle always resumes, whatever the two flags say, so a pause from dragging or
            // settling is lifted once scrolling stops.
            case RecyclerView.SCROLL_STATE_IDLE:
                VolleyLoader.getInstance().resumeLoadBitmap();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    VolleyLoader.getInstance().pauseLoadBitmap();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    VolleyLoader.getInstance().pauseLoadBitmap();
                }
                break;
        }

        // The delegate runs after the loader state has changed. A null delegate means events are
        // not forwarded.
        if (delegate != null) {
            delegate.onScrollStateChanged(view, scrollState);
        }

    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (delegate != null) {
            delegate.onScrolled(view, dx, dy);
        }
    }
}
