/*
 * Binds the parts shared by discover card rows and routes their clicks. Subclasses assign the
 * common views in bindViews; bindHolder then fills the author header, follow button, title, tag,
 * read and like stats and dividers from a DiscoverBean.Card, styled by the presenter's
 * fromWhere(). Each clickable view carries the card as a tag under its own id, and onClick uses
 * that id both to pick the action and to find the card. A follow tap starts the button's update,
 * sends the request through the presenter, and reports the new state once the request has
 * succeeded and the button's update no longer runs.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.R;
import com.torbedor.personal.helper.AttentionHelper;
import com.torbedor.personal.listener.FollowListener;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.widget.PayAttentionView;
import com.torbedor.personal.widget.ReversionUserCardView;

public class BaseCardHolder extends BaseHolder implements View.OnClickListener, PayAttentionView.FollowListener {
    protected Context context;

    /**
     * Set by subclasses in bindViews; either may stay null and is then skipped in bindHolder.
     */
    TextView tagView;
    TextView statsView;
    /**
     * bindHolder always sets this divider's visibility, so subclasses must assign it.
     */
    protected View dividerView;

    /**
     * 0.67dp and 20dp in pixels, used only for the bottom divider when fromWhere() is 1.
     */
    private float dividerHeight; // 分割线高度
    private int horizontalPadding; // 控制左右边距的padding值

    /**
     * Must be assigned by the subclass in bindViews; bindHolder always writes to both.
     */
    public View mTopDivider;
    public TextView mDynamicTitle;
    protected ReversionUserCardView userCardView;
    /**
     * Id returned by a successful follow request; emptied on every bind and at the start of every
     * follow tap, so updateViewFollow only reports a result that arrived for the current attempt.
     */
    private String pendingFollowId;
    /**
     * Follow state from the last successful request, reported together with pendingFollowId.
     */
    private boolean followed;
    /**
     * Set once the original paddings below are captured, so repeated binds of a recycled holder
     * start from the same base values instead of paddings this class already changed.
     */
    private boolean sidePaddingSaved;
    private int contentPaddingLeft, contentPaddingRight, titlePaddingLeft, titlePaddingRight;

    /**
     * context is stored after super returns, while onInitView and bindViews already ran inside the
     * BaseHolder constructor, so overrides of bindViews must not use context or the sizes computed
     * here.
     */
    public BaseCardHolder(Context context, View rootView, BasePresenter mPresenter) {
        super(rootView, mPresenter);
        this.context = context;
        dividerHeight = CommonUtils.dipToPixel(context, 0.67f);
        horizontalPadding = CommonUtils.dipToPixel(context, 20);
    }

    @Override
    protected void onInitView(View itemView) {
        super.onInitView(itemView);
        // Views are bound before listeners because bindClickListeners needs the userCardView that
        // bindViews assigns.
        bindViews(itemView);
        bindClickListeners(itemView);
    }

    protected void bindViews(View root) {
        // The root gets the card-body id, which onClick matches and which also keys the card tag
        // set on contentView in bindHolder.
        root.setId(R.id.id_card_main_layout);
    }


    /**
     * Applies the compact header only when fromWhere is 1: a 32dp square avatar, the name block
     * offset 40dp and as tall as the avatar, a header container as tall as the avatar, and the
     * description shown. Other values leave the layout untouched.
     */
    private void adjustCardLayout(int fromWhere) {
        if (fromWhere != 1) return;
        ViewGroup.MarginLayoutParams params;

        // 头像
        params = (FrameLayout.LayoutParams) userCardView.avatarView.getLayoutParams();
        params.width = params.height = CommonUtils.dipToPixel(context, 32);
        userCardView.avatarView.setLayoutParams(params);
        // 作者名
        params = (FrameLayout.LayoutParams) userCardView.nameContainer.getLayoutParams();
        params.leftMargin = CommonUtils.dipToPixel(context, 40);
        params.height = userCardView.avatarView.getLayoutParams().width;
        userCardView.nameContainer.setLayoutParams(params);

        // A new RelativeLayout params object replaces the header container's, so that container
        // must sit in a RelativeLayout.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, userCardView.avatarView.getLayoutParams().width);
        userCardView.headerContainer.setLayoutParams(params);
        userCardView.descView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindHolder(HolderBean bean, int position) {
        super.bindHolder(bean, position);
        DiscoverBean.Card card = (DiscoverBean.Card) bean;
        if (card == null) {
            return;
        }
        pendingFollowId = "";
        // Stored on the card because click tracking reads the position back from the tagged card.
        card.position = position;
        if (card.user != null) {
            // A card by the signed-in user never shows the follow button; a null name counts as
            // someone else.
            boolean isSelf = (card.user.name != null) && card.user.name.equals(PluginRely.getUserName());
            // The presenter must implement FollowListener. Example: fromWhere 0 gives needFollow
            // false, so the follow button shows unless isSelf and the time is hidden; 2 hides the
            // button and shows the time; 1 does the same and also applies the public subscription
            // layout.
            int fromWhere = ((FollowListener) mPresenter).fromWhere();
            boolean needFollow = (fromWhere != 0);
            boolean isPublicSubscription = (fromWhere == 1);
            // 调整用户卡片布局
            adjustCardLayout(fromWhere);
            userCardView.nameView.setText(card.user.nick);
            userCardView.timeView.setText(card.createTime);
            userCardView.avatarView.setTag("");
            userCardView.avatarView.setPhoto(card.user.avatar);
            userCardView.attentionView.setVisibility(needFollow || isSelf ? View.INVISIBLE : View.VISIBLE);
            userCardView.timeView.setVisibility(needFollow ? View.VISIBLE : View.INVISIBLE);
            userCardView.attentionView.setEnabled(!needFollow && !isSelf);
            userCardView.timeView.setEnabled(needFollow);

            // The subtitle is only written when adjustCardLayout has made the description visible
            // and the subtitle is not empty.
            if (isPublicSubscription && userCardView.descView != null && userCardView.descView.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(card.subTitle)) {
                    userCardView.descView.setText(card.subTitle);
                }
            }

            // Header taps open the author page only outside fromWhere 1; there the avatar's press
            // feedback is turned off instead.
            if (!isPublicSubscription) {
                userCardView.avatarView.setOnClickListener(this);
                userCardView.timeView.setOnClickListener(this);
                userCardView.headerContainer.setOnClickListener(this);
            } else {
                userCardView.avatarView.setCanShowPress(false);
                if (!sidePaddingSaved) {
                    sidePaddingSaved = true;
                    contentPaddingLeft = contentView.getPaddingLeft();
                    contentPaddingRight = contentView.getPaddingRight();
                    titlePaddingLeft = mDynamicTitle.getPaddingLeft();
                    titlePaddingRight = mDynamicTitle.getPaddingRight();
                }
                int paddingLeft = contentPaddingLeft;
                int paddingRight = contentPaddingRight;
                // With a title, its padding combines the saved title and content side paddings
                // with DimenValues.dimen18 top and bottom, and the content's padding goes to 0
                // except at the bottom. Example: content left 40 and title left 10 give a title
                // left padding of 50. Without a title, the content keeps its saved side paddings
                // with DimenValues.dimen22 on top.
                if (card.showDynamicTitle && contentView != null) {
                    mDynamicTitle.setPadding(
                            titlePaddingLeft + paddingLeft,
                            DimenValues.dimen18,
                            titlePaddingRight + paddingRight,
                            DimenValues.dimen18);
                    contentView.setPadding(0, 0, 0, contentView.getPaddingBottom());
                    mDynamicTitle.setBackgroundColor(context.getResources().getColor(R.color.color_fcfcfc));
                } else {
                    contentView.setPadding(paddingLeft, DimenValues.dimen22, paddingRight, contentView.getPaddingBottom());
                }
            }
            // 更新关注状态
            userCardView.attentionView.setAttentionText(card.user.follow);
            // In fromWhere 1 the bottom divider is inset 20dp on each side and 0.67dp tall, cast
            // to int; its layout params must be LinearLayout ones.
            if (isPublicSubscription && dividerView != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
                lp.leftMargin = lp.rightMargin = horizontalPadding;
                lp.height = (int) dividerHeight;
                dividerView.setLayoutParams(lp);
            }
        }
        // Re-enabled on every bind, since a follow tap disables the button until the request
        // answers and the holder may be rebound meanwhile.
        userCardView.attentionView.setClickable(true);
        // 绑定数据
        userCardView.attentionView.setTag(R.id.id_card_user_care, card);
        userCardView.headerContainer.setTag(R.id.id_card_user_header, card);
        userCardView.avatarView.setTag(R.id.id_card_user_header_cover, card);
        userCardView.timeView.setTag(R.id.id_card_user_header_time, card);
        contentView.setTag(R.id.id_card_main_layout, card);
        // tag
        if (tagView != null) {
            tagView.setText(card.tag);
        }
        // 统计阅读点赞数
        if (statsView != null) {
            // Preformatted strings win over raw counts: viewNumString empty, viewNum 12 and
            // likeNumString "3" give 阅读：12      点赞: 3.
            String viewCount = "阅读：" + (TextUtils.isEmpty(card.viewNumString) ? card.viewNum : card.viewNumString);
            viewCount += "      ";
            viewCount += "点赞: " + (TextUtils.isEmpty(card.likeNumString) ? card.likeNum : card.likeNumString);
            statsView.setText(viewCount);
        }

        dividerView.setVisibility(card.showDividerLine ? View.VISIBLE : View.GONE);
        mTopDivider.setVisibility(View.GONE);
        // The title's visibility follows showDynamicTitle, matching the padding chosen for it
        // above.
        mDynamicTitle.setVisibility(card.showDynamicTitle ? View.VISIBLE : View.GONE);
    }

    /**
     * 关注或取消关注失败的提示
     */
    public void showToast(String followType) {
        // Values other than add and remove show nothing; onClick calls this when there is no
        // network.
        if ("add".equals(followType)) {
            // 关注失败
            PluginRely.showToast("关注失败");
        } else if ("remove".equals(followType)) {
            // 取消关注失败
            PluginRely.showToast("取消关注失败");
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that PluginRely.inQuickClick() flags are dropped before any routing.
        if (PluginRely.inQuickClick()) return;
        int id = view.getId();
        // The card comes from the tag stored under this view's own id; it is null for views
        // without such a tag, and each branch checks for that.
        DiscoverBean.Card card = (DiscoverBean.Card) view.getTag(id);
        if (id == R.id.id_card_user_header
                || id == R.id.id_card_user_header_cover
                || id == R.id.id_card_user_header_time
                || id == R.id.id_card_user_header_name) {
            // Any header part opens the author page from the user's url and logs an author click
            // with the card's stored position.
            if (mPresenter != null && card != null && card.user != null) {
                ((FollowListener) mPresenter).jumpToMine(card.user.url);
                EventTracker.eventClickSubscription("author", card.user.name, card.user.nick, "",
                        "card", card.id, "", String.valueOf(card.position), null);
            }
        } else if (id == R.id.id_card_user_care) {//点击关注按钮
            PayAttentionView attentionView = (PayAttentionView) view;
            //已关注时跳到作者页面
            if (attentionView.isFollowed()) {
                if (mPresenter != null && card != null && card.user != null) {
                    ((FollowListener) mPresenter).jumpToMine(card.user.url);
                }
                return;
            }
            String followType = attentionView.isFollowed() ? "remove" : "add";
            // A network type of -1 counts as offline: the failure message is shown and neither the
            // button update nor a request starts.
            boolean netConnected = PluginRely.getNetTypeImmediately() != -1;
            if (!netConnected) {
                showToast(followType);
                return;
            }
            // The button update starts before the request, so the result is reported either in
            // onSuccess or, if the update is still running then, in updateViewFollow.
            startAttentionUpdate(attentionView);
            // 网络请求
            doAttentionOrCancel(attentionView, followType, card);
        } else if (id == R.id.id_card_main_layout) {
            if (mPresenter != null && card != null) {
                // The detail screen gets the card id, url and author name; the author name is null
                // for a card without a user.
                Bundle data = new Bundle();
                data.putString("detail_id", card.id);
                data.putString("url", card.url);
                data.putString("author_name", card.user != null ? card.user.name : null);

                ((FollowListener) mPresenter).jumpToDetail(data, card.id);

                // Click tracking differs for fromWhere 1, which also adds a subscription type
                // extra.
                if (((FollowListener) mPresenter).fromWhere() == 1) {
                    ArrayMap<String, String> extrasMap = new ArrayMap<>();
                    extrasMap.put("type", "subscription");
                    EventTracker.eventClickPersonal(card.user != null ? card.user.name : "",
                            EventTracker.getCliResType(card), card.id, card.name, "", "card", card.id, "掌阅号卡片",
                            String.valueOf(card.position), extrasMap);
                } else {
                    EventTracker.eventClickSubscription(EventTracker.getCliResType(card),
                            card.id, card.name, "", "card", card.id, "掌阅号卡片", String.valueOf(card.position), null);
                }
            }
        }
    }

    /**
     * 处理卡片的关注或取消关注，并同步卡片关注状态
     */
    public void doAttentionOrCancel(final PayAttentionView attentionView,
                                    final String followType, DiscoverBean.Card card) {
        // Nothing is sent without a presenter, card and card user; the callback receives the type
        // the request reports.
        if (mPresenter != null && card != null && card.user != null) {
            // 发起网络请求
            ((FollowListener) mPresenter).doAttentionOrCancel(card.user.name, followType,
                    new AttentionHelper.OnAttentionListener() {
                        @Override
                        public void onSuccess(String followId, String followType) {
                            // Success re-enables the button and records the new state from the
                            // callback's followType.
                            attentionView.setClickable(true);
                            if ("add".equals(followType)) {
                                followed = true;
                            } else if ("remove".equals(followType)) {
                                followed = false;
                            }
                            pendingFollowId = followId;
                            // While the button's update still runs, reporting is left to
                            // updateViewFollow, the callback registered on the button in
                            // startAttentionUpdate.
                            if (!attentionView.isAnimRunning()) {
                                ((FollowListener) mPresenter).updateFollowState(pendingFollowId, followed);
                            }

                            ArrayMap<String, String> extrasMap = new ArrayMap<>();

                            extrasMap.put("follow_type", followed ? "follow" : "unfollow");


                            EventTracker.eventClickSubscription("follow", card.user.name, card.user.nick, "",
                                    "card", card.id, "", String.valueOf(card.position), extrasMap);
                        }

                        @Override
                        public void onFail(String followId, String followType) {
                            // Failure re-enables the button, unregisters this holder as its
                            // callback and runs the update again, so no state reaches the
                            // presenter.
                            attentionView.setClickable(true);
                            attentionView.setUpdateFollow(null);
                            attentionView.updateAttention();
                        }
                    });
        }
    }

    /**
     * Clears any earlier follow id so a late updateViewFollow cannot report a previous attempt,
     * then locks the button and registers this holder before starting its update.
     */
    private void startAttentionUpdate(PayAttentionView view) {
        pendingFollowId = "";
        view.setClickable(false);
        view.setUpdateFollow(this);
        view.updateAttention();
    }

    /**
     * Covers the follow button and the row root; header views get their listeners in bindHolder.
     */
    protected void bindClickListeners(View rootView) {
        if (userCardView != null && userCardView.attentionView != null) {
            userCardView.attentionView.setOnClickListener(this);
        }
        rootView.setOnClickListener(this);
    }

    @Override
    public void updateViewFollow(int mActionType) {
        // Reports the stored result only once a request has succeeded for the current attempt.
        if (!TextUtils.isEmpty(pendingFollowId)) {
            ((FollowListener) mPresenter).updateFollowState(pendingFollowId, followed);
        }
    }
}
