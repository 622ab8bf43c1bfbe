/*
 * Binds a discover card that carries audio into an AudioCardLinearLayout row, on top of the shared
 * card binding for the header, title, tag, stats and dividers. On bind it shows the first audio
 * entry, takes its play state from the player's current task, and registers audioUpdateListener
 * with the presenter under that entry's URL so later play-state changes redraw the play control.
 * unBindHolder removes that registration again. Taps on the play control go to the presenter's
 * handleTing, so the presenter must implement AudioControlListener.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.PlayTasker;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.R;
import com.torbedor.personal.listener.AudioControlListener;
import com.torbedor.personal.listener.AudioUpdateListener;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.widget.AudioCardLinearLayout;
import com.torbedor.personal.widget.PlayControlView;
import com.torbedor.player.PlayerManager;

public class AudioCardHolder extends BaseCardHolder {
    /**
     * 音频条目底部margin
     */
    private static final int bottomMarginPx = PersonalUtils.dipToPixel(PluginRely.getAppContext(), 6);

    /**
     * Assigned in bindViews, which runs inside the BaseHolder constructor before this class's
     * field initializers, so this field must keep no initializer or it would overwrite the bound
     * layout.
     */
    private AudioCardLinearLayout cardLayout;

    private DiscoverBean.Card card;

    /**
     * One listener per holder, registered under the audio URL in bindHolder. Progress updates are
     * ignored; only the play state reaches the play control.
     */
    private AudioUpdateListener audioUpdateListener = new AudioUpdateListener() {
        @Override
        public void updatePercent(boolean isReq, int pencent) {
        }

        @Override
        public void updatePlayStatus(PlayTasker task, int playState) {
            cardLayout.cardView.playControlView.bindPlayState(playState);
        }
    };

    public AudioCardHolder(Context context, BasePresenter mPresenter) {
        super(context, new AudioCardLinearLayout(context), mPresenter);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        cardLayout = (AudioCardLinearLayout) itemView;
        mTopDivider = cardLayout.topDivider;
        mDynamicTitle = cardLayout.titleView;
        userCardView = cardLayout.userCard;
        tagView = cardLayout.sourceText;
        statsView = cardLayout.sourceExtra;
        dividerView = cardLayout.bottomDivider;
    }

    @Override
    public void bindHolder(HolderBean bean, int position) {
        super.bindHolder(bean, position);
        // Kept for onClick and unBindHolder, which both act on the first audio entry.
        card = (DiscoverBean.Card) bean;
        if (card == null) return;
        cardLayout.chapterText.setVisibility(View.GONE);
        cardLayout.newBookTag.setVisibility(View.INVISIBLE);
        cardLayout.updateTag.setVisibility(View.INVISIBLE);

        cardLayout.titleText.setText(card.name);
        cardLayout.descText.setText(card.desc);
        ((RelativeLayout.LayoutParams) cardLayout.descText.getLayoutParams()).bottomMargin = bottomMarginPx;

        // 播放控件
        cardLayout.cardView.playControlView.setOnClickListener(this);
        // Cards without audio stop here, so no update listener is registered for them.
        if (card.audio == null || card.audio.isEmpty()) return;

        // Only the first audio entry is used; it is stamped with the card id and list position
        // before it is handed to the presenter.
        card.audio.get(0).id = card.id;
        card.audio.get(0).position = position;

        cardLayout.cardView.authorView.setText(card.audio.get(0).author);
        cardLayout.cardView.nameView.setText(card.audio.get(0).title);
        cardLayout.cardView.listenCountView.setText(card.audio.get(0).listen);
        // 封面
        cardLayout.cardView.coverView.setTag("");
        cardLayout.cardView.coverView.setImageBitmap(null, false);
        ImageLoadUtils.loadImageQuick(cardLayout.cardView.coverView, card.audio.get(0).cover);
        // 播放地址与播放状态
        card.audio.get(0).mUrl = card.audio.get(0).url;
        PlayTasker task = PlayerManager.getInstance().getCurrentPlayTask();
        // If the player's current task is this same audio, the entry takes over its progress and
        // state; for any other audio the state is set to 0.
        if (task != null && PlayerManager.getInstance().isSameAudio(task.mUrl, card.audio.get(0).mUrl)) {
            card.audio.get(0).mPencent = task.mPencent;
            card.audio.get(0).mPlayerState = task.mPlayerState;
        } else {
            card.audio.get(0).mPlayerState = 0;
        }
        if (mPresenter != null) {
            ((AudioControlListener) mPresenter).putAudioUpdateListener(card.audio.get(0).mUrl, audioUpdateListener);
        }
        cardLayout.cardView.playControlView.bindPlayState(card.audio.get(0).mPlayerState);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // super.onClick has already handled header, follow and card-body taps; only the play
        // control's id is handled here, and it needs a card with at least one audio entry.
        if (id == R.id.id_card_audio_player) {
            //播放
            if (mPresenter != null && card != null && card.audio != null && !card.audio.isEmpty()) {
                ((AudioControlListener) mPresenter).handleTing(card.audio.get(0), (PlayControlView) view);
            }
        }
    }

    @Override
    public void unBindHolder() {
        super.unBindHolder();
        // Nothing was registered without a presenter or an audio entry, so there is nothing to
        // remove.
        if (mPresenter == null || card == null || card.audio == null || card.audio.isEmpty()
                || card.audio.get(0) == null) {
            return;
        }
        String url = card.audio.get(0).url;
        if (mPresenter != null) {
            ((AudioControlListener) mPresenter).removeAudioUpdateListener(url);
        }
    }
}
