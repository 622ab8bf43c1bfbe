/*
 * Presents a user's personal detail page and drives two kinds of audio for it. It works out which
 * user is being viewed from the fragment arguments or a jump URL, then asks MineDetailDataLoader
 * for the home page and paged feed data. For audio cards it toggles PlayerManager playback and
 * passes player callbacks to per-URL AudioUpdateListeners. For the audition float view it plays
 * albums through PluginRely, keeps the current album and chapter in fields, and fills an ordered
 * chapter map that previous/next navigation walks. The float-view callbacks only arrive after
 * registerPlayStateCallback, and clearCallbacks removes them again. The fields voiceAlbumId,
 * chapterId, pendingPlayId and chapterLoading are shared between user actions and asynchronous
 * loader callbacks, which compare ids to drop stale results.
 */
package com.torbedor.personal.presenter;

import android.accounts.NetworkErrorException;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.PlayTasker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.personal.R;
import com.torbedor.personal.helper.AccountAuthHelper;
import com.torbedor.personal.helper.AttentionHelper;
import com.torbedor.personal.helper.MineDetailDataLoader;
import com.torbedor.personal.helper.TalkLikeHelper;
import com.torbedor.personal.listener.AudioControlListener;
import com.torbedor.personal.listener.AudioUpdateListener;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.Idea;
import com.torbedor.personal.model.MediaPlayTasker;
import com.torbedor.personal.model.NoteBook;
import com.torbedor.personal.model.Personal;
import com.torbedor.personal.model.VoiceHeader;
import com.torbedor.personal.tracking.EventData;
import com.torbedor.personal.ui.MineDetailFragment;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.personal.util.PlayStateTracker;
import com.torbedor.personal.util.StringUtil;
import com.torbedor.personal.widget.FloatViewGroup;
import com.torbedor.personal.widget.PlayControlView;
import com.torbedor.player.PlayStateCallback;
import com.torbedor.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the card audio controller, through AudioControlListener and PlayStateCallback
 * with PlayerManager, and the audition float controller, through PluginRely and the nested
 * listener. The two paths keep separate state.
 */
public class AuditionPresenter extends FragmentPresenter<MineDetailFragment> implements
        AudioControlListener, PlayStateCallback {

    /**
     * Filled in onCreate from the arguments or the jump URL, or restored in onViewCreated. It is
     * passed to every home page and feed request.
     */
    public String visitorName;
    /**
     * Cursor for the next non-voice feed page, used by loadMoreMainData. loadMainData always asks
     * for timestamp 0 instead.
     */
    public long lastTimestamp;
    public boolean talkBtnShown;
    public Personal personal;
    public DiscoverBean discoverBean;
    public String authorId;
    /**
     * Chooses between page-numbered voice data keyed by authorId and timestamp-paged feed data
     * keyed by visitorName.
     */
    public boolean isVoiceMode;

    /**
     * Keyed by play URL, in insertion order. It is set to null in onDestroy, so every method that
     * touches it checks for null first.
     */
    private Map<String, AudioUpdateListener> audioListeners = new LinkedHashMap<>();

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public void setIsNoMoreData(boolean isNoMoreData) {
        this.noMoreData = isNoMoreData;
    }

    /**
     * Plain flag read and written by the view through the accessors above. Nothing in this
     * presenter sets it.
     */
    private boolean noMoreData = false;
    /**
     * Voice-mode page counter. It is 1 after loadMainData and only moves forward when a request is
     * actually issued.
     */
    public int pageIndex;
    public String groupTag;

    /**
     * URL and control of the last card toggled in handleTing. onMediaError resets that card only,
     * and only when the failing task is the same audio.
     */
    private String playUrl;

    private PlayControlView playControlView;

    private MineDetailDataLoader helper;

    /**
     * The loader gets this presenter so it can hand results back. It is created before onCreate so
     * the load methods can use it from the start.
     */
    public AuditionPresenter(MineDetailFragment view) {
        super(view);
        helper = new MineDetailDataLoader(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration with PlayerManager is undone in onDestroy. Without it, handleTing playback
        // would never report errors or state changes back to the cards.
        super.onCreate(savedInstanceState);
        PlayerManager.getInstance().addPlayStateCallback(this);
        // Resolves the visitor name in order: the user-name argument, then the same key in the URL
        // query, then three H5 keys, stopping at the first non-empty one. For example, with no
        // argument and a URL carrying only the self-visitor H5 key, the name comes from that key.
        if (getView() != null && getView().getArguments() != null) {
            visitorName = getView().getArguments().getString(MineDetailFragment.ARGUMENT_USER_NAME);
            String jumpUrl = getView().getArguments().getString("url");
            if (!TextUtils.isEmpty(jumpUrl)) {
                Uri uri = Uri.parse(jumpUrl);
                if (TextUtils.isEmpty(visitorName)) {
                    visitorName = uri.getQueryParameter(MineDetailFragment.ARGUMENT_USER_NAME);
                    if (TextUtils.isEmpty(visitorName)) {
                        visitorName = uri.getQueryParameter(MineDetailFragment.ARGUMENT_SELF_VISITOR_NAME_BY_H5);
                    }
                    if (TextUtils.isEmpty(visitorName)) {
                        visitorName = uri.getQueryParameter(MineDetailFragment.ARGUMENT_OTHER_USER_NAME_BY_H5);
                    }
                    if (TextUtils.isEmpty(visitorName)) {
                        visitorName = uri.getQueryParameter(MineDetailFragment.ARGUMENT_SELF_USER_NAME_BY_H5);
                    }
                }
            }
        }
        // Runs even when the view or arguments are missing, so the float view can restore the
        // player's current task.
        loadCurrentPlayInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Player registration is undone here, and the listener map is cleared and then set to
        // null. Any later put, remove or notify sees null and does nothing.
        PlayerManager.getInstance().removePlayStateCallback(this);
        PlayerManager.getInstance().unRegisterReceiver();
        audioListeners.clear();
        audioListeners = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On recreation, the data and identity are restored from the saved state before the check
        // below. A restored Personal therefore skips the network reload.
        if (savedInstanceState != null) {
            discoverBean = (DiscoverBean) savedInstanceState.getSerializable("mDiscoverBean");
            personal = (Personal) savedInstanceState.getSerializable("mPersonal");
            lastTimestamp = savedInstanceState.getLong("mLastTs");
            visitorName = savedInstanceState.getString("mVisitorName");
            authorId = savedInstanceState.getString("mAuthorId");
        }

        // Only a missing Personal triggers the load. The true argument is passed on to the loader
        // as isManual.
        if (personal == null) {
            loadHomePageData(true);
        }
    }

    public void loadMainData() {
        // Voice mode restarts at page 1 for the author. Feed mode asks for timestamp 0, which is
        // the same value that starts the feed from the beginning.
        if(isVoiceMode) {
            pageIndex = 1;
            helper.loadPlayerVoiceData(authorId, pageIndex);
        } else {
            helper.loadMainData(0, visitorName);
        }
    }

    public void loadHomePageData(boolean isManual) {
        helper.loadHomePageData(visitorName, isManual);
    }

    /**
     * The page is advanced first and rolled back if the loader reports it did not start a request.
     * For example, 3 becomes 4 and then goes back to 3, so the next attempt asks for page 4 again.
     */
    public void loadMoreMainData() {
        if (isVoiceMode) {
            ++pageIndex;
            if(!helper.loadPlayerVoiceData(authorId, pageIndex)) {
                --pageIndex;
            }
        } else {
            helper.loadMainData(lastTimestamp, visitorName);
        }
    }

    /**
     * Builds the string map that PluginRely.jumpIdea takes. Only the id, name and note count come
     * from the idea; every other count is "0" and mEdit is "false". A quick repeat click is
     * ignored.
     */
    public void jumpIdea(Idea.IdeaInfo ideaInfo) {
        if (CommonUtils.inQuickClick())
            return;
        ArrayMap<String, String> map = new ArrayMap<>();
        NoteBook noteBook = new NoteBook();
        noteBook.mUnique = ideaInfo.mId;
        noteBook.mBookName = ideaInfo.mName;
        noteBook.mNotenums = ideaInfo.mNoteCount;
        map.put("mUnique", String.valueOf(noteBook.mUnique));
        map.put("mBookName", String.valueOf(noteBook.mBookName));
        map.put("mNotenums", String.valueOf(noteBook.mNotenums));
        map.put("mMarknums", String.valueOf(0));
        map.put("mScaleNotenums", String.valueOf(0));
        map.put("mTotalNoteNum", String.valueOf(0));
        map.put("mBookType", String.valueOf(0));
        map.put("mLastUpdateTime", String.valueOf(0));
        map.put("mReadpercent", String.valueOf(0));
        map.put("mEdit", String.valueOf(false));
        PluginRely.jumpIdea(map);
    }

    public void jumpUrl(String url) {
        jumpUrl(url, null);
    }

    /**
     * Ignores quick repeat clicks. extraData may be null, as in the one-argument overload.
     */
    public void jumpUrl(String url, Bundle extraData) {
        if (CommonUtils.inQuickClick())
            return;
        PluginRely.startActivityOrFragment(getView().getActivity(),url, extraData);
    }

    /**
     * Toggles the card: if this URL is already playing it pauses, otherwise it plays from the
     * audio's saved percent and records an audio event. The URL and control are stored first so
     * later media errors can be matched to this card.
     */
    @Override
    public void handleTing(DiscoverBean.AudioInfo audio, PlayControlView playControlView) {
        if (audio == null || playControlView == null) return;
        this.playUrl = audio.url;
        this.playControlView = playControlView;
        boolean isPlay = PlayerManager.getInstance().isPlaying(playUrl);
        String trackPlayType = "";
        if (isPlay) {
            trackPlayType = "stop";
            PlayerManager.getInstance().pause(audio.url);
        } else {
            trackPlayType = "play";
            PlayerManager.getInstance().play(audio, audio.mPencent);
            EventTracker.eventUcAudio(audio.uuid);
        }
        // Click tracking needs the profile's user name, so the event is skipped until Personal has
        // loaded. play_type records the action just taken, either "stop" or "play".
        if (personal != null && personal.mUserInfo != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("play_type", trackPlayType);
            EventTracker.eventClickPersonal(personal.mUserInfo.userName,
                    "play",
                    audio.uuid, audio.title, "", "card",
                    audio.id, "", String.valueOf(audio.position), map);
        }
    }

    @Override
    public void doAttentionOrCancel(String id, String name, AttentionHelper.OnAttentionListener listener) {
        // Does nothing once the view has detached. The listener is passed through to the loader
        // unchanged.
        if (!isViewAttached()) return;
        helper.doAttentionOrCancel(id, name, listener);
    }

    @Override
    public void jumpToMine(String userName) {

    }

    @Override
    public void jumpToDetail(Bundle args, String from) {
        if (!isViewAttached()) return;
        // Tags the arguments with the source before handing them on. This changes the caller's
        // Bundle in place.
        args.putString("source", "mine");
        helper.jumpToCardDetail(args, getView(), from);
    }

    @Override
    public int fromWhere() {
        return 1;
    }

    @Override
    public void updateFollowState(String userName, boolean isAttention) {
    }

    /**
     * The first listener registered for a URL wins. A second listener for the same URL is ignored
     * until the first is removed.
     */
    @Override
    public void putAudioUpdateListener(String playUrl, AudioUpdateListener listener) {
        if (audioListeners != null && !audioListeners.containsKey(playUrl)) {
            audioListeners.put(playUrl, listener);
        }
    }

    @Override
    public void removeAudioUpdateListener(String playUrl) {
        if (audioListeners != null && audioListeners.containsKey(playUrl)) {
            audioListeners.remove(playUrl);
        }
    }

    /**
     * Resolves at most one listener for the task URL through CommonUtils2.findListenerForAudio and
     * gives it the raw status. Nothing happens after onDestroy or for a null task.
     */
    private void notifyAudioListeners(PlayTasker task, int playStatus) {
        if (audioListeners != null && task != null) {
            AudioUpdateListener listener = CommonUtils2.findListenerForAudio(audioListeners, task.mUrl);
            if (listener != null) {
                listener.updatePlayStatus(task, playStatus);
            }
        }
    }

    @Override
    public void onMediaError(PlayTasker task) {
        // Listeners are told status 0 before any attach check, so card rows reset even if the card
        // control below is skipped.
        notifyAudioListeners(task, 0);
        if (playControlView != null && playUrl != null && task != null &&
                PlayerManager.getInstance().isSameAudio(this.playUrl, task.mUrl)) {
            if (!isViewAttached()) return;
            playControlView.bindPlayState(0);
            // A NetworkErrorException shows the fixed network-error string. Other errors show
            // their own message, and an error with no message shows no toast.
            if (task.mError instanceof NetworkErrorException) {
                PluginRely.showToast(R.string.tip_net_error);
            } else if (task.mError != null && !TextUtils.isEmpty(task.mError.getMessage())) {
                PluginRely.showToast(task.mError.getMessage());
            }
        }
    }

    @Override
    public void onPrepared(PlayTasker task) {
        if (!isViewAttached() || task == null) return;
        // Prepared is reported to listeners as status 2.
        notifyAudioListeners(task, 2);
    }

    @Override
    public void onCompletion(PlayTasker task) {

    }

    @Override
    public void onPlayPositionChanged(PlayTasker task, int position, int duration, int bufferPercent) {

    }

    @Override
    public boolean isNotification() {
        return false;
    }

    @Override
    public void onBufferingProgressChanged(PlayTasker task, int bufferPercent) {

    }

    @Override
    public void onPlayerStateChanged(PlayTasker task, int playState) {
        // Forwards the player's state unchanged, but only while the view is attached.
        if (isViewAttached() && task != null) {
            notifyAudioListeners(task, playState);
        }
    }

    @Override
    public void cancel(PlayTasker task) {
        if (isViewAttached() && task != null) {
            // A cancelled task is reported to listeners as status 0, the same value used for
            // errors.
            notifyAudioListeners(task, 0);
        }
    }

    public String getVisitorName() {
        return visitorName;
    }


    public void jumpTalkTimeAixsFragment() {
        if(!isViewAttached()) return;

        // Opens the talk timeline only when the profile has author-talk data. It passes whether
        // the talk has a book and the button visibility kept in talkBtnShown.
        if (personal != null && personal.mAuthorTalk != null) {
            Bundle bundle = new Bundle();
            bundle.putString("user_name", personal.mVisitorName);
            bundle.putBoolean("talkIsHasBook", personal.mAuthorTalk.isHasBook);
            bundle.putBoolean("isTalkBtnShow", talkBtnShown);
            PluginRely.startActivityOrFragment(getView().getActivity(),
                    "plugin://pluginwebdiff_personal/TalkTimeAxisFragment", bundle);
        }
    }


    public void showGiftFragment(String userId, String userName) {
        // Quick repeat clicks and detached views are ignored. The dialog is opened for a result
        // with request code 0.
        if(CommonUtils.inQuickClick() || !isViewAttached()) return;

        Bundle bundle = new Bundle();
        bundle.putInt("fromType", 3);
        bundle.putString("userId", userId);
        bundle.putString("username", userName);
        bundle.putBoolean("isPortrait", true);
        bundle.putBoolean("isInMultiWindowMode", PluginRely.isInMultiWindowMode());
        bundle.putBoolean("isShowFinishAnim", false);
        bundle.putBoolean("isFullScreenContent", false);
        PluginRely.startActivityOrFragmentForResult(getView().getActivity(),
                "plugin://pluginwebdiff_bookstore2/SendGiftDialogFragment", bundle, 0, true);
        // Host version 760 and above takes the two-int overridePendingTransition; older hosts use
        // the no-argument form.
        if(CommonUtils2.getVersionCode() >= 760){
            PluginRely.overridePendingTransition(0, 0);
        }else{
            PluginRely.overridePendingTransition();
        }
    }

    /**
     * Shortens the text just before the first closing title mark so one line fits the display
     * width minus 40dp. The passed buffer is edited in place and the same instance is returned.
     * Text with no title mark, or text that already fits, comes back unchanged.
     */
    public StringBuffer resetGiftDescForSingleLine(TextView descTV, StringBuffer stringBuffer) {
        if(!isViewAttached() || TextUtils.isEmpty(stringBuffer) || !stringBuffer.toString().contains("》")) {
            return stringBuffer;
        }

        Paint _paint = descTV.getPaint();
        if(_paint == null) {
            return stringBuffer;
        }

        int centerTitleWidth = PluginRely.getDisplayWidth() -  CommonUtils.dipToPixel(getView().getActivity(), 40);

        float textWidth = _paint.measureText(stringBuffer.toString());
        if(textWidth <= centerTitleWidth) {
            return stringBuffer;
        }

        // textWidth now holds the overflow plus room for the ellipsis. For example, 960px
        // available, 1000px measured and a 30px "..." give 70px that must be cut.
        textWidth = textWidth - centerTitleWidth + _paint.measureText("...");

        // The cut ends at the title mark, so the mark itself is kept.
        int bookNamePosi = stringBuffer.indexOf("》");
        int index = bookNamePosi - 1;

        float[] widths = new float[stringBuffer.length()];
        _paint.getTextWidths(stringBuffer, 0, stringBuffer.length(), widths);

        // Walks backward from the character before the mark, adding widths until the overflow is
        // covered. With 35px characters and the mark at 10, the sum passes 70px at count 8, so
        // characters 8 and 9 become "...". Index 0 is never added.
        int count = index;
        float tempWidth = 0;
        while (count > 0) {
            tempWidth += widths[count];
            if (tempWidth >= textWidth) {
                break;
            }
            count--;
        }
        // width never reached: only the character before the title mark is replaced
        if (count <= 0) {
            count = index;
        }

        String ellipsize = "...";
        // replace takes an exclusive end, so the range stops just before the mark.
        stringBuffer.replace(count, bookNamePosi, ellipsize);


        return stringBuffer;
    }

    public void showRedPackageFloatView(boolean show, final String url) {
        // Does nothing on hosts below the 730 check, on a detached view, or with an empty URL.
        // Hiding also needs a non-empty URL.
        if(!CommonUtils2.isAbove730() || !isViewAttached()||TextUtils.isEmpty(url)) {
            return;
        }
        // Hiding detaches the view from its parent before clearing the fragment's reference, so no
        // orphan stays attached.
        if (!show) {
            if(getView().getFloatView() != null) {
                if (getView().getFloatView().getParent() != null) {
                    ((ViewGroup) getView().getFloatView().getParent()).removeView(getView().getFloatView());
                }
            }
            getView().setFloatView(null);
        } else {
            //显示
            if(getView().getFloatView() == null) {
                FloatViewGroup mRedPackageGroup = (FloatViewGroup) LayoutInflater.from(getView().getActivity()).inflate(R.layout.float_group_layout, null, false);
                getView().setFloatView(mRedPackageGroup);
                getView().getFloatView().setOutsideOffset( getView().mFloatOffset);
                ((ViewGroup) getView().getView()).addView(getView().getFloatView());
                getView().getFloatView().setFragment(getView());
                //入场动画
                AlphaAnimation aAnimation = new AlphaAnimation(0.0f, 1.0f);
                aAnimation.setDuration(300);
                getView().getFloatView().startAnimation(aAnimation);
            }
            // The offset is applied again on every show, so a changed mFloatOffset takes effect on
            // an existing float view.
            getView().getFloatView().setOutsideOffset(getView().mFloatOffset);
            ImageView mFloatIcon = (ImageView)getView().getFloatView().findViewById(R.id.float_pic);
            ImageView mFloatDel = (ImageView)getView().getFloatView().findViewById(R.id.float_delete);
            // Click listeners are set again on each show. Every call replaces the previous
            // handlers and captures the current URL.
            mFloatDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getView().getFloatView().getParent() != null) {
                        AlphaAnimation aAnimation = new AlphaAnimation(1.0f, 0.0f);
                        aAnimation.setDuration(300);
                        aAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(getView().getFloatView() != null) {
                                    getView().getFloatView().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getView().getFloatView().getParent() != null) {
                                                ((ViewGroup) getView().getFloatView().getParent()).removeView(getView().getFloatView());
                                            }
                                            getView().setFloatView(null);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        getView().getFloatView().startAnimation(aAnimation);
                    }
                }
            });
            mFloatIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the URL and tracks the click only when the profile's user name is
                    // known.
                    PluginRely.startActivityOrFragment(getView().getActivity(), url, null);
                    //add tracke
                    if(personal!= null && personal.mUserInfo != null && !TextUtils.isEmpty(personal.mUserInfo.userName)) {
                        EventTracker.eventClickPersonal(personal.mUserInfo.userName, "send_redpack", "", "", "", "", "", "", "", null);
                    }
                }
            });
        }
    }


    public void clickTalkLike(String talk_id, TalkLikeHelper.LikeCallback callback) {
        // Goes straight to the loader with no attach or quick-click check.
        helper.clickForLike(talk_id,callback);
    }

    public void jumpSendTalkFragment() {
        if(CommonUtils2.inQuickClick()) {
            return;
        }

        if(!isViewAttached()) {
            return;
        }

        // mLoginResultType is set to 2 while the account check runs and reset to 0 in both the
        // success and failure callbacks.
        if (personal != null && personal.mAuthorTalk != null) {
            getView().mLoginResultType = 2;
            AccountAuthHelper.checkAccountAuth(getView().getActivity(), new Runnable() {
                @Override
                public void run() {
                    // The callbacks run after an asynchronous check, so attachment is tested again
                    // before the fragment is used.
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().mLoginResultType = 0;
                    final Bundle _bd = new Bundle();
                    _bd.putInt("supportEntrance", 98);
                    _bd.putInt("maxCount", 150);
                    _bd.putBoolean("talkIsHasBook", personal.mAuthorTalk.isHasBook);
                    PluginRely.startActivityOrFragment(getView().getActivity(), "plugin://pluginwebdiff_bookdetail/BookCommentFragmentNew", _bd);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().mLoginResultType = 0;
                    PluginRely.showToast(R.string.net_error);
                }
            });
        }
    }


    public void loadUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(getView() != null && getView().getActivity() != null){
            // Extra parameters are appended by PluginRely before the jump. Empty URLs and missing
            // activities are ignored.
            url = PluginRely.appendURLParam(url);
            PluginRely.startActivityOrFragment(getView().getActivity(),url,null);
        }
    }

    public void likeFailed() {
        if(!isViewAttached()) {
            return;
        }

        if (personal != null && personal.mAuthorTalk != null && personal.mAuthorTalk.contentInfo != null) {
            // Chooses the failure message from the current like state: the cancel-failed text when
            // isLike is true, otherwise the vote-failed text.
            PluginRely.showToast(getView().getResources().getString(personal.mAuthorTalk.contentInfo.isLike?R.string.vote_cancel_fail:R.string.vote_fail));
        }
    }


    //////////////////////////////////// 听模块播放封装approve ////////////////////////////
    public int chapterId = -1;
    /**
     * Duration of the current chapter from the player. It stays -1 until a task is restored or
     * loaded.
     */
    public int duration = -1;
    public int voiceAlbumId;
    public int playPosition;
    public int albumType;
    /**
     * Album whose playlist load is in flight or most recently requested. Chapter-list callbacks
     * with any other id are dropped, and pause sets it to -1.
     */
    private int pendingPlayId;

    public boolean isSeeking;
    /**
     * True while loadPlaylistAndPlay waits for its chapter list. It makes the pending album report
     * state 5.
     */
    private boolean chapterLoading;

    /**
     * Returns 0 for the id PlayStateTracker reports as the last played book. Otherwise the state
     * comes from PluginRely on host version 710 and above, or from the current-book check on older
     * hosts (3 or 0). State 1 is reported as 5, and so is the pending album while its chapters
     * load. For example, album 42 pending and loading reports 5 even if the player says 0.
     */
    public int getPlayState(int bookId) {
        if (bookId == PlayStateTracker.getLastPlayBookId()) {
            return 0;
        }
        int playState = PersonalUtils.getVersionCode() >= 710 ? PluginRely.getPlayState(bookId) :
                (isPlaying(bookId) ? 3 : 0);
        if(playState == 1) {
            playState = 5;
        }
        if (chapterLoading && pendingPlayId == bookId) {
            playState = 5;
        }
        return playState;
    }

    public boolean isPlaying(int bookId) {
        // Only element 0 of the returned array is compared with the id.
        return PluginRely.getCurrentPlayBookClub()[0] == bookId;
    }

    public boolean notStopped(int bookId) {
        // A pending album counts as not stopped even before the player knows about it. Otherwise
        // only states 0 and 4 count as stopped.
        if (pendingPlayId != -1 && pendingPlayId == bookId && chapterLoading) {
            return true;
        }
        int playState = getPlayState(bookId);
        return !(playState == 0 || playState == 4);
    }

    public void play(int playId, String url, int type) {
        if (!isViewAttached()) return;

        // Works only on host version 710 and above with a positive id; otherwise the call is
        // ignored.
        if (PersonalUtils.getVersionCode() >= 710 && playId > 0) {
            // A newer play request replaces one whose chapters are still loading, so the list is
            // redrawn to update the old item's state.
            if (chapterLoading) {
                getView().notifyDataSetChanged();
            }
            // Set before the async load so its callbacks can tell whether they are still wanted.
            pendingPlayId = playId;
            Bundle bundle = PluginRely.getLastPlayTasker(playId);
            int programId = -1;
            if (bundle != null) {
                programId = bundle.getInt("mChapterId", -1);
                // The book has a remembered chapter, so play resumes that chapter at once. The
                // playlist load then runs with playFirstChapter false and only attaches the list.
                if (programId != -1) {
                    if (PersonalUtils.isVersionAbove710()) {
                        PluginRely.play(playId, url, programId, bundle.getString("mChapterName"), type);
                    } else {
                        PluginRely.play(playId, programId, true, -1.0f);
                    }
                    loadPlaylistAndPlay(url, type, playId, false);
                    return;
                }
            }
            // No remembered chapter, so the load starts the first chapter of the fetched list.
            loadPlaylistAndPlay(url, type, playId, true);
        }
    }

    public void pause(String url) {
        // Clearing the pending id makes in-flight chapter-list callbacks drop their results
        // instead of starting playback.
        pendingPlayId = -1;
        PluginRely.pause();
    }

    /**
     * Fetches the album's chapter list and attaches it to the player as the playlist, optionally
     * starting the first chapter. Results for any album other than pendingPlayId are ignored.
     */
    private void loadPlaylistAndPlay(final String url, int type, final int bookId, final boolean playFirstChapter) {
        if (!PersonalUtils.isVersionAbove710()) {
            return;
        }
        chapterLoading = true;
        PluginRely.loadChapterList(type, bookId, -1, 1, new PluginRely
                .OnChapterLoadListener() {

            @Override
            public void onError(Exception e) {
                // Errors for a superseded request leave everything alone. For the pending album,
                // the playlist is cleared and the tracked play is cancelled.
                if (bookId == pendingPlayId) {
                    PluginRely.showToast("加载失败，请稍后再试");
                    PluginRely.setPlaylist(null, url);
                    PlayStateTracker.cancelPlay();
                    chapterLoading = false;
                }
            }

            @Override
            public void onFinish(int id, int state, String msg, List list) {
                try {
                    if (!isViewAttached() || id != pendingPlayId) {
                        return;
                    }
                    // An empty or null list is handled like a failure, but with no toast.
                    if (list == null || list.isEmpty()) {
                        PluginRely.setPlaylist(null, url);
                        PlayStateTracker.cancelPlay();
                        chapterLoading = false;
                        return;
                    }
                    Object chapter = list.get(0);
                    // When starting fresh, the first chapter is played before the list is
                    // attached, which keeps playback starting on the list's head.
                    if (playFirstChapter && chapter instanceof ChapterBean) {
                        ChapterBean headInfo = (ChapterBean) chapter;
                        PluginRely.play(headInfo.mBookId, headInfo.mBookName, headInfo
                                .mChapterId, headInfo.mChapterName, headInfo.mType);
                        PluginRely.setPlaylist(list, url);
                    } else {
                        // In resume mode the list is attached only if the player's current task is
                        // still this album, so a list does not land on another album's playback.
                        Bundle tasker = PluginRely.getCurPlayTaskerClub();
                        if (tasker != null && tasker.getInt("mBookId") == pendingPlayId) {
                            PluginRely.setPlaylist(list, url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after the try block, so an exception inside it still ends the loading
                // state.
                chapterLoading = false;
            }
        }, 13);
    }

    /**
     * Holds the nested listener and is cast to PluginRely's listener type at registration and
     * removal.
     */
    private Object playStateCallback;

    public void registerPlayStateCallback() {
        // Registers one listener per presenter instance; repeated calls do nothing while the field
        // is set.
        if (this.playStateCallback == null) {
            this.playStateCallback = new AuditionPlayListener(this);
            PluginRely.addPlayStateCallback((PluginRely.OnPlayStateChangedListener) playStateCallback);
        }
    }

    // Restores the album and chapter of the player's current task for the audition float view.
    private void loadCurrentPlayInfo() {
        // Copies the player's current task into the album and chapter fields, so the float view
        // starts showing what is already playing.
        if (PersonalUtils.canShowAuditionFloatView()) {
            Bundle tasker = PluginRely.getCurPlayTaskerClub();
            if (tasker != null) {
                voiceAlbumId = tasker.getInt("mBookId");
                albumName = tasker.getString("mBookName");
                chapterId = tasker.getInt("mChapterId");
                chapterName = tasker.getString("mChapterName");
                duration = tasker.getInt("mDuration");
                playPosition = tasker.getInt("mPosition");
                albumType = tasker.getInt("mType");
            }
        }
    }

    /**
     * Handles PluginRely player events for the float view. It holds the presenter through a
     * WeakReference, so the player's registration alone does not keep the presenter reachable.
     * Each method returns quietly once the presenter is gone or detached.
     */
    private static class AuditionPlayListener implements PluginRely.OnPlayStateChangedListener {
        private WeakReference<AuditionPresenter> ownerRef;

        public AuditionPlayListener(AuditionPresenter owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void loadFeeTasker(Bundle bundle) {

        }

        @Override
        public void cancel(int voiceAlbumId, int programId) {
            // Only a cancel for the album shown in the float view resets it.
            if (ownerRef.get() == null) return;
            AuditionPresenter owner = ownerRef.get();
            if (owner.voiceAlbumId != voiceAlbumId) {
                return;
            }
            if (!owner.isViewAttached()) return;
            owner.resetAuditionViewAfterCancel();
        }

        @Override
        public void onMediaError(int albumId, int albumType, Exception e) {
            if (ownerRef.get() != null) {
                AuditionPresenter owner = ownerRef.get();
                if (!owner.isViewAttached()) return;
                // The float view is hidden on any media error. The toast below is shown even when
                // the presenter is gone.
                owner.getView().hideAuditionFloatView();
            }
            PluginRely.showToast(e.getMessage());
        }

        @Override
        public void onMediaParepared(Bundle bundle, int albumId) {

        }

        @Override
        public void onBufferingProgressChanged(Bundle bundle, int percent) {
            if (ownerRef.get() == null || bundle == null) {
                return;
            }
            final AuditionPresenter owner = ownerRef.get();
            if (!owner.isViewAttached()) return;
            // Buffer updates are posted to the UI thread. Attachment is checked again inside the
            // runnable because the view can detach before it runs.
            owner.getView().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!owner.isViewAttached()) return;
                    owner.getView().bindAuditionFloatBufferPosition(percent);
                }
            });
        }

        public void onPlayerStateChanged(Bundle bundle, int playState) {
            if (ownerRef.get() == null || bundle == null) {
                return;
            }
            final AuditionPresenter owner = ownerRef.get();
            final MediaPlayTasker tasker = new MediaPlayTasker(bundle);
            if (!owner.isViewAttached()) return;
            LOG.I("BookStoreFragment", "playState = " + playState);
            // State 5 carries the task's album and chapter into the presenter. The previous album
            // id is kept so a switch can be detected.
            if (playState == 5) {
                int id = owner.voiceAlbumId;
                owner.albumType = tasker.mType;
                owner.voiceAlbumId = tasker.mVoiceAlbumId;
                owner.chapterId = tasker.mProgramId;
                owner.chapterName = tasker.mProgramName;
                // The album name from the task is used only on hosts at or above the 7140000
                // check; older hosts get it from parseVoiceHeader.
                if (PersonalUtils.isVersionAbove7140000()) {
                    owner.albumName = tasker.mVoiceAlbumName;
                }

                // A new album reloads its chapters and header, refreshes the bookshelf button and
                // records a show event. A chapter change within the same album does none of these.
                if (owner.voiceAlbumId != id) {
                    owner.loadAuditionViewData();
                    owner.refreshBookShelfButton(owner.voiceAlbumId);
                    owner.sendTrialWindowShowEvent();
                }
            }
            // Called on whatever thread delivered the event, not posted like the position and
            // buffer updates.
            owner.getView().bindPlayStatus(tasker, playState);
        }

        public void onPlayPositionChanged(Bundle bundle, int e) {
            if (ownerRef.get() == null || bundle == null) {
                return;
            }
            final AuditionPresenter owner = ownerRef.get();
            final MediaPlayTasker tasker = new MediaPlayTasker(bundle);
            // Position updates are skipped while the user drags the seek bar, so the thumb is not
            // pulled back under their finger.
            if (owner.isViewAttached() && !owner.isSeeking) {
                owner.getView().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!owner.isViewAttached()) return;
                        owner.getView()
                                .bindAuditionFloatPlayPosition(
                                        tasker.mPosition, tasker.mDuration);
                    }
                });
            }
        }

        @Override
        public void loadPlayTaskerFinish(Bundle bundle) {
            if (ownerRef.get() == null || bundle == null) {
                return;
            }
            final AuditionPresenter owner = ownerRef.get();
            if (!owner.isViewAttached()) return;
            MediaPlayTasker tasker = new MediaPlayTasker(bundle);
            // Task details for other albums are ignored. Otherwise the chapter id and duration are
            // updated.
            if(tasker.mVoiceAlbumId != owner.voiceAlbumId){
                return;
            }
            owner.chapterId = tasker.mProgramId;
            owner.duration = tasker.mDuration;
        }

        @Override
        public void loadPlayTasker(int voiceAlbumId, int programId) {

        }
    }



    public void onStopTrackingTouch(float percent) {
        // Seeking replays the current chapter from the given percent. Without a known chapter it
        // only shows a toast.
        if (this.chapterId == -1) {
            PluginRely.showToast("找不到章节");
            return;
        }
        justPlay(voiceAlbumId, chapterId, percent);
        sendTrialWindowEvent("process", String.valueOf(voiceAlbumId), albumName, "");
    }

    public void justPlay(int voiceAlbumId, int programId, float percent) {
        // Hosts at or above the 710 check take the overload that also passes albumType and a final
        // false flag.
        if (PersonalUtils.isVersionAbove710()) {
            PluginRely.play(voiceAlbumId, programId, true, percent, albumType, false);
        } else {
            PluginRely.play(voiceAlbumId, programId, true, percent);
        }
    }

    public String albumCover;
    public String albumName;
    public String chapterName;
    private Map<Integer, ChapterBean> chapterMap = new LinkedHashMap<>();
    private VoiceHeader voiceHeader;

    public void gotoAlbumDetail() {
        if(!isViewAttached()) return;

        // Spaces are stripped from the album name before it goes into the intent URL, and a null
        // or empty name becomes "".
        String bookStIntent = "plugin://pluginwebdiff_bookstore/BookStoreFragment?key=ch_readClub_detail&id=" + voiceAlbumId + "&reqType=" + albumType
                + "&name=" + (StringUtil.isEmptyNull(albumName) ? "" : albumName.replace(" ", ""));
        Bundle bd = new Bundle();
        bd.putBoolean("newActivity",true);
        // Only older hosts get the newActivity bundle; hosts at or above the 710 check receive
        // null.
        bd = PersonalUtils.isVersionAbove710() ? null : bd;
        PluginRely.startActivityOrFragment(getView().getActivity(),
                PluginRely.appendURLParam(bookStIntent), bd);
        sendTrialWindowEvent("bk", String.valueOf(voiceAlbumId), albumName, "");
    }


    /**
     * Fills chapterMap with the current album's chapters for previous/next navigation, keyed by
     * list index 0..n-1 in list order. It does nothing below the 710 check, and callbacks for a
     * different album are ignored.
     */
    private void loadChapterList() {
        if (!PersonalUtils.isVersionAbove710()) {
            return;
        }
        PluginRely.loadChapterList(albumType, voiceAlbumId,
                PersonalUtils.isVersionAbove7140000() ? 1 : -1 , 0, new PluginRely.OnChapterLoadListener() {

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish(int id, int state, String msg, List list) {
                if (!isViewAttached() || id != voiceAlbumId) {
                    return;
                }

                // Older hosts need a non-empty list whose first item is a ChapterBean. Newer hosts
                // clear the map and refill it only while the player has a playlist.
                if(!PersonalUtils.isVersionAbove7140000()){
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    Object chapter = list.get(0);

                    chapterMap.clear();
                    if (chapter instanceof ChapterBean) {
                        for (int i = 0; i < list.size(); i++) {
                            chapterMap.put(i, (ChapterBean) list.get(i));
                        }

                        // Left/right controls are rebound against the current chapter once the map
                        // is filled.
                        getView().bindLeftRightControlStatus(chapterId);
                    }
                }else{
                    chapterMap.clear();
                    if (PluginRely.getPlayList() != null && list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            chapterMap.put(i, (ChapterBean) list.get(i));
                        }

                        getView().bindLeftRightControlStatus(chapterId);
                    }
                }
            }
        }, 13);
    }


    /**
     * Reads body.commonHeader from the response into voiceHeader and sets the album name and
     * cover. A missing body or header changes nothing, and malformed JSON is only logged.
     */
    private void parseVoiceHeader(String result) {
        if (!isViewAttached()) return;
        if(StringUtil.isEmptyNull(result)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONObject body = json.optJSONObject("body");
            if (body != null) {
                JSONObject jsonHeader = body.optJSONObject("commonHeader");
                if (jsonHeader != null) {
                    voiceHeader = new VoiceHeader();
                    voiceHeader.author = jsonHeader.optString("author");
                    voiceHeader.cover = jsonHeader.optString("cover");
                    voiceHeader.coverSquare = jsonHeader.optString("coverSquare");
                    voiceHeader.name = jsonHeader.optString("name");
                    albumName = voiceHeader.name;
                    // Type 27 prefers the square cover and falls back to the normal cover; other
                    // types do the reverse. For example, type 27 with an empty coverSquare uses
                    // cover.
                    albumCover = albumType == 27 ? (StringUtil
                            .isEmptyNull(voiceHeader.coverSquare) ? voiceHeader.cover
                            : voiceHeader.coverSquare) : (StringUtil
                            .isEmptyNull(voiceHeader.cover) ? voiceHeader.coverSquare
                            : voiceHeader.cover);
                    // This may run off the UI thread, so binding is posted to it and attachment is
                    // checked again inside.
                    if (isViewAttached()) getView().getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if(isViewAttached()){
                                getView().bindBookInfo(albumName, albumCover);
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            LOG.E("log", e.getMessage());
        }
    }
/**
 * Newer hosts step back in the player's own playlist. Older hosts find the previous entry in
 * chapterMap and start it from the beginning.
 */
public void playPre() {
        if(!isViewAttached()) return;
        if(PersonalUtils.isVersionAbove7140000()){
            playPreInPlaylist();
        }else {
            int programId = resolveCurrentChapterId();
            ChapterBean preChapterBean = findPrevChapter(programId);
            if (preChapterBean == null) {
                PluginRely.showToast(R.string.str_already_is_first_chapter);
                return;
            }
            justPlay(preChapterBean.mBookId, preChapterBean.mChapterId, -1);
        }
        // The event uses chapterId and chapterName as they are before the player reports the new
        // chapter. The older branch returns early without an event when already on the first
        // chapter.
        sendTrialWindowEvent("content", String.valueOf(chapterId), chapterName, "");
    }

    /**
     * Builds a click event for the float view; only the id, name, position and type vary between
     * callers.
     */
    private void sendTrialWindowEvent(String type, String id, String name, String pos) {
        EventData eventData = new EventData();
        eventData.page_type = "trial_window";
        eventData.page_name = "试听浮窗";
        eventData.page_key = "";
        eventData.cli_res_id = id;
        eventData.cli_res_name = name;
        eventData.cli_res_pos = pos;
        eventData.cli_res_type = type;
        EventTracker.clickEvent(eventData);
    }

/**
 * Mirrors playPre in the forward direction. On older hosts the end of chapterMap shows the
 * list-end toast and sends no event.
 */
public void playNext() {
        if(!isViewAttached()) return;
        if(PersonalUtils.isVersionAbove7140000()) {
            playNextInPlaylist();
        } else {
            int programId = resolveCurrentChapterId();
            ChapterBean nextChapterBean = findNextChapter(programId);
            if (nextChapterBean == null) {
                PluginRely.showToast(R.string.str_list_end);
                return;
            }
            justPlay(nextChapterBean.mBookId, nextChapterBean.mChapterId, -1);
        }
        sendTrialWindowEvent("content", String.valueOf(chapterId), chapterName, "");
    }

    private void playNextInPlaylist() {
        // Results -2, 1 and 2 each show a different toast; any other result returns silently.
        int state = PluginRely.playNext();
        if (state == -2) {
            PluginRely.showToast("没有播放列表");
            return;
        }
        if (state == 1) {
            PluginRely.showToast(R.string.str_list_end);
            return;
        }
        if (state == 2) {
            PluginRely.showToast(R.string.str_already_is_last_chapter);
            return;
        }
    }

    private void playPreInPlaylist() {
        // Only -2 and 1 are reported here; other results return silently.
        int state = PluginRely.playPre();
        if (state == -2) {
            PluginRely.showToast("没有播放列表");
            return;
        }
        if (state == 1) {
            PluginRely.showToast(R.string.str_already_is_first_chapter);
            return;
        }
    }



    /**
     * Stores the bookshelf lookup on the fragment before resetting the button, which then reads
     * that flag.
     */
    private void refreshBookShelfButton(int voiceId) {
        getView().isAdded2Bookshelf = isAdded2Bookshelf(voiceId);
        getView().resetAdd2BookShelfBtn();
    }

    /**
     * Returns false until requestVoiceHeader has produced a header, since the shelf entry needs
     * its author, name and cover.
     */
    public boolean add2BookShelf(){
        if(voiceHeader == null) return false;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(albumType));
        map.put("albumId", String.valueOf(voiceAlbumId));
        map.put("player", voiceHeader.author);
        map.put("albumName", voiceHeader.name);
        map.put("pic", voiceHeader.cover);

        PluginRely.add2Bookshelf(map);
        sendTrialWindowEvent("button", String.valueOf(voiceAlbumId), "加入书架", "");
        return true;
    }

    public  boolean isAdded2Bookshelf(int bookId){
        // Any record PluginRely returns for the id counts as being on the shelf.
        return  PluginRely.queryBookID(bookId) !=null;
    }

    /**
     * Walks the map in order, remembering the entry before the current chapter. With ids 11, 12,
     * 13, current 12 gives 11. Current 11, or an id not in the map, gives null.
     */
    private ChapterBean findPrevChapter(int currentChapterId) {
        Set<Map.Entry<Integer, ChapterBean>> entrySet = chapterMap.entrySet();
        ChapterBean last = null;
        ChapterBean target = null;
        for (Iterator<Map.Entry<Integer, ChapterBean>> iterator = entrySet
                .iterator(); iterator.hasNext();) {
            ChapterBean chapterBean = iterator.next().getValue();
            if(chapterBean.mChapterId == currentChapterId){
                target = last;
                break;
            }else{
                last = chapterBean;
            }
        }
        if (target != null) {
            return target;
        }
        return null;
    }

    /**
     * Returns the entry right after the current chapter. With ids 11, 12, 13, current 12 gives 13.
     * Current 13, or an unknown id, gives null.
     */
    private ChapterBean findNextChapter(int currentChapterId) {
        Set<Map.Entry<Integer, ChapterBean>> entrySet = chapterMap.entrySet();
        boolean findCurrent = false;
        for (Iterator<Map.Entry<Integer, ChapterBean>> iterator = entrySet
                .iterator(); iterator.hasNext();) {
            ChapterBean chapterBean = iterator.next().getValue();
            if(findCurrent){
                return chapterBean;
            }else{
                if(chapterBean.mChapterId == currentChapterId){
                    findCurrent = true;
                }
            }
        }
        return null;
    }

    /**
     * Falls back to the first mapped chapter when no chapter is known, and to -1 when the map is
     * empty too.
     */
    private int resolveCurrentChapterId() {
        return chapterId != -1 ? chapterId
                : (getFirstChapter() != null ? getFirstChapter().mChapterId : -1);
    }

    /**
     * Skips null values and returns the first real chapter in map order, or null.
     */
    public ChapterBean getFirstChapter() {
        Set<Map.Entry<Integer, ChapterBean>> entrySet = chapterMap.entrySet();
        for (Iterator<Map.Entry<Integer, ChapterBean>> iterator = entrySet
                .iterator(); iterator.hasNext();) {
            ChapterBean chapter = iterator.next().getValue();
            if (chapter != null) {
                return chapter;
            }
        }
        return null;
    }

    public void setAuthorId(String id) {
        authorId = id;
    }

    public String getAuthorId() {
        return authorId;
    }

    /**
     * Walks the whole map to reach its last entry, because the map has no direct tail access.
     */
    public ChapterBean getLastChapter() {
        Map.Entry<Integer, ChapterBean> last = null;
        for (Iterator<Map.Entry<Integer, ChapterBean>> iterator = chapterMap.entrySet()
                .iterator(); iterator.hasNext();) {
            last = iterator.next();
        }
        if (last != null) {
            return last.getValue();
        }
        return null;
    }

    public void onCloseFloatView() {
        // Clearing the map means previous/next have nothing to walk until loadChapterList fills it
        // again.
        chapterMap.clear();
        PluginRely.stop();

        EventData eventData = new EventData();
        eventData.page_type = "trial_window";
        eventData.page_name = "试听浮窗";
        eventData.page_key = "";
        eventData.cli_res_id = String.valueOf(voiceAlbumId);
        eventData.cli_res_name = "关闭按钮";
        eventData.cli_res_pos = "";
        eventData.cli_res_type = "close";
        sendTrialWindowEvent("close", String.valueOf(voiceAlbumId), "关闭按钮", "");
    }
    /**
     * Returns the float view to an idle state. The chapter name is kept, and position, duration
     * and buffer are zeroed.
     */
    private void resetAuditionViewAfterCancel() {
        getView().stopThumbLoading();
        getView().bindChapterName(chapterName);
        getView().bindAuditionFloatPlayPosition(0, 0);
        getView().bindAuditionFloatBufferPosition(0);
        getView().resetAuditionView();
    }

    public void clearCallbacks(){
        // Removes the listener from PluginRely. The field stays set.
        if (this.playStateCallback != null) {
            PluginRely.removePlayStateCallback((PluginRely.OnPlayStateChangedListener) playStateCallback);
        }
    }


    private void sendTrialWindowShowEvent() {
        EventData itemBean = new EventData();
        itemBean.page_type = "trial_window";
        itemBean.page_name = "试听浮窗";
        itemBean.page_key = "";
        itemBean.cli_res_id = "";
        itemBean.cli_res_type = "show";
        itemBean.cli_res_name = "";
        itemBean.cli_res_pos = "";
        EventTracker.showEvent(itemBean);
    }

    /**
     * Starts the chapter-list load and the header request independently; they may finish in either
     * order.
     */
    public void loadAuditionViewData() {
        loadChapterList();
        requestVoiceHeader();
    }

    private void requestVoiceHeader() {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int msg, Object file, Object... objParams) {
                // Message 0 tells the view the header failed, on the UI thread. Message 5 parses
                // the response on the callback's own thread. Other messages are ignored.
                switch (msg) {
                    case 0:
                        if (isViewAttached()) {
                            getView().getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if(isViewAttached()){
                                        getView().getVoiceHeaderFailed();
                                    }
                                }
                            });
                        }
                        break;
                    case 5:
                        parseVoiceHeader(String.valueOf(file));
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, buildVoiceHeaderUrl() + "&a0=" + null + "&pk=" + null,
                listener, null);
    }

    private String buildVoiceHeaderUrl() {

        // For album 42 of type 27, the parameters add up to
        // &id=42&albumId=42&type=2&hasHeader=1&pageSize=30&page=1&reqType=27&orderBy=0&onlyHeader=1
        // after the loader's base URL for that type.
        String id = "&id=" + voiceAlbumId + "&albumId=" + voiceAlbumId;
        String type = "&type=" + 2;
        String size = "&pageSize=" + 30;
        String page = "&page=" + 1;
        String reqType = "&reqType=" + albumType;
        String orderBy = "&orderBy=" + 0;
        String onlyHeader = "&onlyHeader=" + 1;
        String header = "&hasHeader=" + 1;
        StringBuilder urlBuffer = new StringBuilder(MineDetailDataLoader.getVoiceAlbumUrl(albumType))
                .append(id)
                .append(type)
                .append(header)
                .append(size)
                .append(page)
                .append(reqType)
                .append(orderBy)
        .append(onlyHeader);
        return urlBuffer.toString();
    }

    public boolean isStreamerLive() {
        // Below the 7320000 check, and before Personal loads, the streamer is never reported as
        // live. Otherwise the user status must equal "living".
        if (PersonalUtils.isVersionAbove7320000()) {
            if (personal != null && personal.mUserInfo != null) {
                return "living".equals(personal.mUserInfo.status);
            }
        }

        return false;
    }

    public void jumpToLiveStreamer() {
        // Opens the live room with the room and streamer ids from the loaded user info, and does
        // nothing before that info arrives.
        if (personal != null && personal.mUserInfo != null) {
            if (!isViewAttached()) return;

            Bundle args = new Bundle();
            args.putString("page_source", "personal");
            args.putString("room_id", personal.mUserInfo.roomId);
            args.putString("anchor_num", personal.mUserInfo.streamerId);
            PluginRely.startActivityOrFragment(getView().getActivity(),
                    "plugin://pluginwebdiff_live/AudienceLiveRoomFragment", args);
        }
    }

}
