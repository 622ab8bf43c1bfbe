/*
 * Shows a VerticalBookBean as a book row with a cover, name, category, score, description, author
 * info and listener count, plus an audition button that plays or pauses audio through the
 * AuditionPresenter. A full bind goes from bindHolder to bindBook, which lays out the row and then
 * calls bindAudio. A payload bind whose first payload is "updateAudioState" goes to
 * updatePlayState instead, which refreshes only the cover's play state and the button. bindAudio
 * reconciles the presenter's play state with the bundle from PluginRely.getCurPlayTaskerClub().
 * PlayStateTracker is the shared state for the current play info and for quick-click checks.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.R;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.model.VerticalBookBean;
import com.torbedor.personal.presenter.AuditionPresenter;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.PlayStateTracker;
import com.torbedor.personal.widget.NewTextView;
import com.torbedor.personal.widget.VerticalBookLayout;

import java.util.List;

public class MineDetailVerticalBookHolder extends BaseHolder<VerticalBookLayout, AuditionPresenter> {

    public MineDetailVerticalBookHolder(Context context, BasePresenter presenter) {
        // Any presenter other than an AuditionPresenter makes this cast throw.
        super(new VerticalBookLayout(context), (AuditionPresenter) presenter);
    }

    @Override
    public void bindHolder(HolderBean holderBean, int position) {
        super.bindHolder(holderBean, position);
        // Other bean types get only the base binding.
        if (holderBean instanceof VerticalBookBean) {
            bindBook((VerticalBookBean) holderBean, position);
        }
    }

    @Override
    public void bindHolder(HolderBean holderBean, int position, List<Object> payloads) {
        // Only an exact "updateAudioState" as the first payload takes the partial path; null,
        // empty or any other payload list gets the base three-argument bind.
        if (payloads == null || payloads.isEmpty() || !"updateAudioState".equals(payloads.get(0))) {
            super.bindHolder(holderBean, position, payloads);
            return;
        }

        if (holderBean instanceof VerticalBookBean) {
            updatePlayState((VerticalBookBean) holderBean);
        }
    }

    private void bindBook(final VerticalBookBean bean, int pos) {
        final VerticalBookLayout contentView = (VerticalBookLayout) itemView;
        final int wfType = bean.getWfType();
        // wfType drives the layout type, the cover style, the name's line limit and whether the
        // audition button can show.
        contentView.bindType(wfType);

        // BOOK
        ImageLoadUtils.loadImageQuick(contentView.bookView, bean.picUrl);
        contentView.bookView.bindType(wfType, bean.isPlaying());

        // TITLE
        if (bean.needShowPartTitle) {
            contentView.titleView.setText("Ta的声音");
            contentView.titleView.setVisibility(View.VISIBLE);
        } else {
            contentView.titleView.setVisibility(View.GONE);
        }

        contentView.dividerView.setVisibility(View.GONE);

        // INFO
        contentView.bookNameView.setText(bean.name);

        if (hasText(bean.getCategoryInfo())) {
            PersonalUtils.showViews(contentView.categoryView);
            contentView.categoryView.setText(bean.getCategoryInfo());
        } else {
            PersonalUtils.hideView(contentView.categoryView);
        }

        String score = bean.getScore();
        if (!TextUtils.isEmpty(score)) {
            PersonalUtils.showViews(contentView.ratingTagView);
            contentView.ratingTagView.setText(score);
        } else {
            PersonalUtils.hideView(contentView.ratingTagView);
        }

        contentView.bookDescView.setText(bean.getDesc());
        contentView.authorInfoView.setText(bean.getAuthorInfo());

        PersonalUtils.showViews(contentView.authorView);
        PersonalUtils.hideView(contentView.priceNowView);
        PersonalUtils.hideView(contentView.priceOriginalView);
        contentView.authorView.setText(bean.listenerCount);

        // 跳转
        View.OnClickListener jumpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadUrl(bean.bookUrl);
            }
        };
        contentView.bookView.setOnClickListener(jumpClickListener);
        contentView.contentLayout.setOnClickListener(jumpClickListener);

        // This must run before bindAudio, which picks the description or the author-info view by
        // whether the description is visible. With wfType 1, a name that fills two lines hides the
        // description; other types keep the name to one line and show the description.
        if (wfType == 1) {
            contentView.bookNameView.setMaxLines(2);
            if (contentView.getBookNameLineCount() >= 2) {
                contentView.bookDescView.setVisibility(View.GONE);
            } else {
                contentView.bookDescView.setVisibility(View.VISIBLE);
            }
        } else {
            contentView.bookNameView.setMaxLines(1);
            contentView.bookDescView.setVisibility(View.VISIBLE);
        }

        // The button shows only when PlayStateTracker allows auditions and wfType is 1 or 2;
        // otherwise it is hidden.
        if (PlayStateTracker.canShowAudition() && (wfType == 2 || wfType == 1)) {
            contentView.auditionButton.setVisibility(View.VISIBLE);

            // The description and author info go in as the fallback texts for whichever of those
            // two views bindAudio writes to.
            bindAudio(contentView, parseBookId(bean.bookId), bean.getDesc(), bean.getAuthorInfo());

            contentView.auditionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped before any play or pause call.
                    if (PlayStateTracker.isQuickClick()) {
                        return;
                    }

                    // A book the presenter reports as not stopped, or a button still loading, is
                    // paused and set to state 0. Otherwise other playback is paused through
                    // PluginRely, the button is set to state 5, this book is recorded as current
                    // in PlayStateTracker, and playback starts.
                    if (mPresenter.notStopped(parseBookId(bean.bookId)) || contentView.auditionButton.isLoading()) {
                        mPresenter.pause(bean.bookId);
                        contentView.auditionButton.setPlayState(0);
                    } else {
                        PluginRely.pause();

                        contentView.auditionButton.setPlayState(5);
                        PlayStateTracker.setCurPlayInfo(mPresenter, parseBookId(bean.bookId), true);
                        mPresenter.play(parseBookId(bean.bookId), bean.name, bean.getResType());
                    }
                }
            });
        } else {
            contentView.auditionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 for any id Integer.valueOf rejects, such as null, "12a" or a value past int range,
     * while "345" gives 345; bindAudio then skips an id of 0.
     */
    private int parseBookId(String bookId) {
        int id = 0;
        try {
            id = Integer.valueOf(bookId);
        } catch (Exception e) {
        }

        return id;
    }

    private void bindAudio(VerticalBookLayout contentView, int bookId, String defaultAuthor, String defaultListenerCount) {
        // For ids of 0 or below, the button's state and the texts stay as they were.
        if (bookId <= 0) {
            return;
        }

        int playState = mPresenter.getPlayState(bookId);
        Bundle playInfo = PluginRely.getCurPlayTaskerClub();
        // State 3 is reset to 0 unless the current play bundle exists and names this book; for
        // example, state 3 for book 42 while the bundle holds book 17 becomes 0.
        if (playState == 3 && (playInfo == null
                || (playInfo != null && playInfo.getInt("mBookId") != bookId))) {
            playState = 0;
        }

        contentView.auditionButton.setPlayState(playState);
        String chapterName = null;
        // States 3, 5 and 1 record this book as current, and the chapter name is taken only when
        // the bundle names this book.
        if (playState == 3 || playState == 5 || playState == 1) {
            PlayStateTracker.setCurPlayInfo(mPresenter, bookId, true);
            if (playInfo != null && playInfo.getInt("mBookId") == bookId) {
                chapterName = playInfo.getString("mChapterName");
            }
        }

        // When present, the chapter name replaces the fallback in whichever of the two text views
        // is visible.
        if (contentView.bookDescView.getVisibility() == View.VISIBLE) {
            setTextOrDefault(contentView.bookDescView, chapterName, defaultAuthor);
        } else {
            setTextOrDefault(contentView.authorInfoView, chapterName, defaultListenerCount);
        }

        if (playState == 3 && playInfo != null && playInfo.getInt("mBookId") == bookId) {
            // Progress is position over duration as a float, so 30 of 120 gives 0.25; a zero
            // mDuration gives NaN or Infinity rather than an exception.
            float progress = playInfo.getInt("mPosition") * 1.0f / playInfo.getInt("mDuration");
            contentView.auditionButton.setProgress(progress);
        }
    }

    /**
     * Non-empty text is shown in theme_red_font_color, while empty or null text falls back to
     * defaultText in item_h2_text_color.
     */
    private void setTextOrDefault(NewTextView textView, String text, String defaultText) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setTextColor(PluginRely.getAppContext().getResources().getColor(R.color.theme_red_font_color));
        } else {
            textView.setText(defaultText);
            textView.setTextColor(PluginRely.getAppContext().getResources().getColor(R.color.item_h2_text_color));
        }
    }

    private void updatePlayState(VerticalBookBean holderBean) {
        int wfType = holderBean.getWfType();
        VerticalBookLayout contentView = (VerticalBookLayout) itemView;
        // The cover is rebound as playing only when it is not already playing, but a non-playing
        // bean always rebinds it.
        if (holderBean.isPlaying()) {
            if (!contentView.bookView.isPlaying()) {
                contentView.bookView.bindType(wfType, true);
            }
        } else {
            contentView.bookView.bindType(wfType, false);
        }

        // Unlike bindBook, this never hides the button or sets its click listener; it only
        // refreshes visibility, state and texts.
        if (PlayStateTracker.canShowAudition() && (wfType == 2 || wfType == 1)) {
            contentView.auditionButton.setVisibility(View.VISIBLE);
            bindAudio(contentView, parseBookId(holderBean.bookId), holderBean.getDesc(), holderBean.getAuthorInfo());
        }
    }

    private boolean hasText(String info) {
        return !TextUtils.isEmpty(info);
    }
}
