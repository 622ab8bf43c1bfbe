/*
 * Binds the author-talk card on a personal detail page: the talk text, comment count, author
 * avatar and time, like button, avatars of users who interacted, and a write-talk button. Taps go
 * to an AuditionPresenter, which opens pages, sends likes and is told about failures. A like
 * result comes back through a callback and is posted to the UI thread. It then changes both the
 * card and the talk stored on the presenter, and the like count and toggle read that stored copy.
 * onInitView must have found the layout views before bindTalk runs.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.R;
import com.torbedor.personal.helper.TalkLikeHelper;
import com.torbedor.personal.model.AuthorTalk;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.model.TalkLikeInfo;
import com.torbedor.personal.presenter.AuditionPresenter;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.widget.AuthorTalkLayout;

/**
 * 作者说ViewHolder
 */

public class MineDetailAuthorTalkHolder extends BaseHolder<View, BasePresenter> {

    private AuthorTalkLayout talkLayout; //作者说讨论区头布局
    private View divider;//分隔线
    /**
     * The same object as the base presenter, cast once. Bind code reads its flags and the talk
     * stored under personal, and writes talkBtnShown back to it.
     */
    private AuditionPresenter auditionPresenter;

    /**
     * The presenter must be an AuditionPresenter or null, else the cast throws ClassCastException.
     * The layout is inflated without a parent, so the XML root's layout params are not applied
     * here.
     */
    public MineDetailAuthorTalkHolder(Context context, BasePresenter presenter) {
        super(View.inflate(context, R.layout.minde_detail_talk, null), presenter);
        auditionPresenter = (AuditionPresenter) presenter;
    }

    @Override
    public void bindHolder(HolderBean holderData, int pos) {
        super.bindHolder(holderData, pos);
        // The bound item must be an AuthorTalk. bindTalk dereferences talk.contentInfo directly,
        // so both the talk and its content info must be present.
        AuthorTalk newItem = (AuthorTalk) holderData;
        bindTalk(newItem);
    }

    @Override
    protected void onInitView(View v) {
        super.onInitView(v);
        talkLayout = (AuthorTalkLayout) v.findViewById(R.id.author_talk_layout);
        talkLayout.setBackgroundDrawable(CommonUtils2.getItemBackground());
        // The comment area is always hidden in this holder. The like area is pinned to its
        // parent's right edge by adding a rule to its existing params, which requires that parent
        // to be a RelativeLayout.
        talkLayout.commentLayout.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) talkLayout.fansLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        divider = v.findViewById(R.id.divider_author_talk);
    }

    private void bindTalk(final AuthorTalk talk) {
        talkLayout.setVisibility(View.VISIBLE);
        talkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The talk opens only when content exists and has a url. The "content" event is
                // tracked before navigating.
                if (auditionPresenter != null && talk != null && talk.contentInfo != null && talk.contentInfo.hasContent && !TextUtils.isEmpty(talk.contentInfo.url)) {
                    EventTracker.eventClickAuthorTalk(auditionPresenter.groupTag, "content", talk.contentInfo.id, talk.title);
                    PluginRely.startActivityOrFragment(auditionPresenter.getView().getActivity(), talk.contentInfo.url, null);
                }
            }
        });
        //评论条数
        if (talk.talkNum > 0) {
            // A count of zero or less hides the arrow. Its listener below is still set, but a GONE
            // view receives no taps.
            talkLayout.titleLayout.moreArrowLayout.setVisibility(View.VISIBLE);
            talkLayout.titleLayout.moreArrowLayout.setText(talk.talkNumText);
        } else {
            talkLayout.titleLayout.moreArrowLayout.setVisibility(View.GONE);
        }
        // The empty listener makes the avatar clickable. Taps on it are consumed there and do not
        // open the talk through the card's listener.
        talkLayout.headerCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Without content, the avatar, time and like areas are hidden and the write button gets
        // the larger top margin. With content, the avatar falls back to the author's photo url
        // when the talk has none.
        if (talk.contentInfo.hasContent) {
            talkLayout.setWriteTalkTopMargin(DimenValues.dimen06);
            talkLayout.headerCover.setVisibility(View.VISIBLE);
            talkLayout.headerCaption.setVisibility(View.VISIBLE);
            talkLayout.fansHeaderLayout.setVisibility(View.VISIBLE);
            talkLayout.fansLayout.setVisibility(View.VISIBLE);
            talkLayout.headerCover.setPhoto(TextUtils.isEmpty(talk.contentInfo.avatar) ? talk.mPhotoUrl : talk.contentInfo.avatar);
            talkLayout.headerCaption.setText(talk.contentInfo.time);
        } else {
            talkLayout.setWriteTalkTopMargin(DimenValues.dimen14);
            talkLayout.headerCover.setVisibility(View.GONE);
            talkLayout.headerCaption.setVisibility(View.GONE);
            talkLayout.fansHeaderLayout.setVisibility(View.GONE);
            talkLayout.fansLayout.setVisibility(View.GONE);
        }
        if (CommonUtils2.getVersionCode() >= 730) {//版本号730及以上按Html解析内容
            Spanned charSequence = PluginRely.fromHtml(talk.contentInfo.content, 1);
            talkLayout.contentText.setText(charSequence);
        } else {
            talkLayout.contentText.setText(talk.contentInfo.content);
        }
        // Two background shapes set a real talk apart from the text shown when there is none.
        Drawable drawable = talk.contentInfo.hasContent ? PluginRely.getAppContext().getResources().getDrawable(R.drawable.shape_talk_content_bg_1) :
                PluginRely.getAppContext().getResources().getDrawable(R.drawable.shape_talk_content_bg_2);
        talkLayout.contentText.setBackgroundDrawable(drawable);
        talkLayout.fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auditionPresenter != null) {
                    if (talk != null) {
                        // The like request is keyed by the content id. The callback may arrive
                        // after the page is gone, so each path first checks that the view is still
                        // attached.
                        auditionPresenter.clickTalkLike(talk.contentInfo.id, new TalkLikeHelper.LikeCallback() {
                            @Override
                            public void onSuccess(final TalkLikeInfo info) {
                                if (auditionPresenter.isViewAttached()) {
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again inside the posted runnable, because
                                            // the view can detach between posting and running.
                                            if (auditionPresenter.isViewAttached()) {
                                                bindLikeInfo(info);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFail() {
                                if (auditionPresenter.isViewAttached()) {
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (auditionPresenter != null) {
                                                auditionPresenter.likeFailed();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        });
        // Cached talks skip the like count, like icon and interact avatars, so those views keep
        // what they showed before this bind.
        if (!talk.isCache) {
            updateLikeCount(talk.contentInfo.likeNum);
            talkLayout.fansIcon.updateSate(talk.contentInfo.isLike, false);
            bindInteractFans(talk);
        }
        //写说说按钮
        auditionPresenter.talkBtnShown = CommonUtils2.isAbove760() && talk.isTalkBtnShow && !auditionPresenter.personal.mIsVisitor;
        // talkBtnShown, stored on the presenter just above, needs the version check, the talk's
        // own flag and a viewer who is not a visitor. The click below checks the version again
        // before opening the editor.
        talkLayout.writeButton.setVisibility(auditionPresenter.talkBtnShown ? View.VISIBLE : View.GONE);
        talkLayout.writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PluginRely.isLoginSuccess()) {
                    if (auditionPresenter != null && CommonUtils2.isAbove760()) {
                        auditionPresenter.jumpSendTalkFragment();
                    }
                } else {
                    // Logged-out users are sent to login, with the presenter's view cast to
                    // Fragment as the host.
                    PluginRely.login((Fragment) auditionPresenter.getView(), 28672);
                }
            }
        });

        //讨论区头标题，标题为空时显示默认标题
        talkLayout.titleLayout.titleView.setText(TextUtils.isEmpty(talk.title) ? PluginRely.getAppContext().getResources().getString(R.string.author_talk_title) : talk.title);
        // Opens the full talk timeline and tracks it as the "all" event. It can only be tapped
        // while the arrow is visible, which needs a positive comment count.
        talkLayout.titleLayout.moreArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auditionPresenter != null) {
                    EventTracker.eventClickAuthorTalk(auditionPresenter.groupTag, "all", talk.contentInfo.id, talk.title);
                    auditionPresenter.jumpTalkTimeAixsFragment();
                }
            }
        });
    }

    /**
     * A zero count becomes INVISIBLE rather than GONE, so the like icon keeps its position. The
     * shown text comes from getLikeNum on the talk stored on the presenter, not from the argument,
     * so that stored talk must exist.
     */
    private void updateLikeCount(int likeNum) {
        if (likeNum == 0) {
            talkLayout.fansNum.setVisibility(View.INVISIBLE);
        } else {
            talkLayout.fansNum.setVisibility(View.VISIBLE);
            talkLayout.fansNum.setText(auditionPresenter.personal.mAuthorTalk.contentInfo.getLikeNum());
        }
    }

    /**
     * Only the first three interact avatars are drawn, hideFansViewBySize gets the full count, and
     * a null list counts as zero. Example: five entries fill headers one to three and the other
     * two are skipped. The label shows the no-interaction text when the interact number is zero.
     */
    private void bindInteractFans(AuthorTalk talk) {
        if (!talk.contentInfo.hasContent) return;
        talkLayout.fansLabel.setText(talk.contentInfo.interactNum == 0 ? talk.contentInfo.noInteractText : talk.contentInfo.interactNumText);
        int interactListSize = talk.contentInfo.interactList == null ? 0 : talk.contentInfo.interactList.length;
        talkLayout.hideFansViewBySize(interactListSize);
        for (int i = 0; i < interactListSize; i++) {
            switch (i) {
                case 0:
                    talkLayout.fansHeader1.setPhoto(talk.contentInfo.interactList[i]);
                    break;
                case 1:
                    talkLayout.fansHeader2.setPhoto(talk.contentInfo.interactList[i]);
                    break;
                case 2:
                    talkLayout.fansHeader3.setPhoto(talk.contentInfo.interactList[i]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles the like from the stored state rather than from the response. Example: isLike false
     * with likeNum 4 becomes true with 5, and the icon gets true for both arguments. Only the
     * interact list, count and texts come from the response, after which the avatars are rebound.
     * Nothing happens when the presenter holds no talk or content.
     */
    public void bindLikeInfo(TalkLikeInfo talkLikeInfo) {
        if (auditionPresenter.personal != null && auditionPresenter.personal.mAuthorTalk != null && auditionPresenter.personal.mAuthorTalk.contentInfo != null) {
            boolean isLike = auditionPresenter.personal.mAuthorTalk.contentInfo.isLike;
            auditionPresenter.personal.mAuthorTalk.contentInfo.isLike = !isLike;
            talkLayout.fansIcon.updateSate(!isLike, !isLike);
            int likeNum = auditionPresenter.personal.mAuthorTalk.contentInfo.likeNum;
            if (isLike) {
                auditionPresenter.personal.mAuthorTalk.contentInfo.likeNum = likeNum - 1;
            } else {
                auditionPresenter.personal.mAuthorTalk.contentInfo.likeNum = likeNum + 1;
            }
            updateLikeCount(auditionPresenter.personal.mAuthorTalk.contentInfo.likeNum);
            auditionPresenter.personal.mAuthorTalk.contentInfo.interactList = talkLikeInfo.list;
            auditionPresenter.personal.mAuthorTalk.contentInfo.interactNum = talkLikeInfo.num;
            auditionPresenter.personal.mAuthorTalk.contentInfo.interactNumText = talkLikeInfo.numText;
            auditionPresenter.personal.mAuthorTalk.contentInfo.noInteractText = talkLikeInfo.noInteractText;
            bindInteractFans(auditionPresenter.personal.mAuthorTalk);
        }
    }
}
