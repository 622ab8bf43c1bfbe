/*
 * Profile card for gift information. Each bind picks one of three states from the Gifts data and
 * the presenter's visitor flag: hidden, a "no gifts" layout, or the gift-info layout with a gift
 * group, a record entry and a description line. The description is built as a plain string and
 * passed through the presenter's single-line fitting. It then becomes a SpannableString with
 * tappable spans for the book name and the give-gift prompt. The holder itself handles taps on the
 * give-gift button and the record entry, dispatching by view id. Those taps act only once the
 * presenter's personal data and user info are present.
 */
package com.torbedor.personal.adapter.ViewHolder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.R;
import com.torbedor.personal.model.Gifts;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.presenter.AuditionPresenter;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.EventTracker;
import com.torbedor.personal.widget.MineHeaderGiftViewGroup;
import com.torbedor.personal.widget.TextArrowLayout;

import java.util.List;

/**
 * 礼物信息卡片
 */
@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class MineDetailGiftHolder extends BaseHolder<View, BasePresenter> implements View.OnClickListener {

    // Each divider follows the layout it belongs under; both are hidden when the card is hidden.
    private View giftNoneDivider;
    private View giftInfoDivider;
    private RelativeLayout giftNoneLayout;
    private TextView giftNoneDesc;
    private Button giftButton;
    private RelativeLayout giftInfoLayout;
    private TextView giftTitle;
    private TextArrowLayout giftRecordView;
    private MineHeaderGiftViewGroup giftViewGroup;
    private TextView giftDescView;

    private Context context;
    private AuditionPresenter auditionPresenter;

    public MineDetailGiftHolder(Context context, BasePresenter presenter) {
        super(View.inflate(context, R.layout.mine_detail_gift, null), presenter);
        this.context = context;
        this.auditionPresenter = (AuditionPresenter) presenter;
    }

    @Override
    protected void onInitView(View itemView) {
        super.onInitView(itemView);

        // Every view is looked up once here; bindGiftState only toggles visibility and fills text.
        this.giftNoneDivider = itemView.findViewById(R.id.divider_gift_none_bottom);
        this.giftInfoDivider = itemView.findViewById(R.id.divider_gift_info_bottom);
        this.giftNoneLayout = itemView.findViewById(R.id.gift_none_layout);
        this.giftNoneDesc = itemView.findViewById(R.id.gift_none_desc);
        this.giftButton = itemView.findViewById(R.id.gift_button);
        this.giftInfoLayout = itemView.findViewById(R.id.gift_info_layout);
        this.giftTitle = itemView.findViewById(R.id.gift_title);
        // Fake bold is drawn by the paint, so it holds whatever font the title uses.
        this.giftTitle.getPaint().setFakeBoldText(true);
        this.giftRecordView = itemView.findViewById(R.id.gift_record);
        // The record label comes from the plugin app context's resources rather than the holder's
        // context.
        this.giftRecordView.setText(PluginRely.getAppContext().getResources().getString(R.string.gift_record_text));
        this.giftViewGroup = itemView.findViewById(R.id.gift_view_group);
        this.giftDescView = itemView.findViewById(R.id.gift_desc);
        // LinkMovementMethod lets the ClickableSpans in the description receive taps; without it
        // they would render but not respond.
        this.giftDescView.setMovementMethod(LinkMovementMethod.getInstance());

    }


    @Override
    public void bindHolder(HolderBean data, int position) {
        super.bindHolder(data, position);
        bindGiftState((Gifts) data);
        // The holder is the listener for both views, and onClick tells them apart by id.
        this.giftButton.setOnClickListener(this);
        this.giftRecordView.setOnClickListener(this);
    }

    @Override
    public void bindHolder(HolderBean data, int position, List payloads) {
        // A payload bind adds nothing here, so the gift state is not re-evaluated on partial
        // updates.
        super.bindHolder(data, position, payloads);
    }

    /**
     * 展示礼物信息
     */
    private void bindGiftState(Gifts gifts) {

        // A null Gifts leaves every view as an earlier bind left it.
        if (gifts == null) {
           return;
        }

        // The card shows only when isShow is set, giftInfo exists, and the viewer is not a
        // non-visitor with zero gifts; that last case hides everything. A visitor with zero gifts
        // gets the empty layout, and any viewer with at least one gift gets the info layout.
        if (gifts.isShow && (gifts.giftInfo != null) &&
                !(!auditionPresenter.personal.mIsVisitor && gifts.giftInfo.giftCount == 0)) {

            if (auditionPresenter.personal.mIsVisitor && gifts.giftInfo.giftCount == 0) {
                this.giftInfoLayout.setVisibility(View.GONE);
                // The empty layout and its divider appear only when CommonUtils2.isAbove740() is
                // true; otherwise this state shows nothing, like the hidden state.
                this.giftNoneLayout.setVisibility(CommonUtils2.isAbove740() ? View.VISIBLE : View.GONE);
                this.giftNoneDivider.setVisibility(CommonUtils2.isAbove740() ? View.VISIBLE : View.GONE);
                this.giftInfoDivider.setVisibility(View.GONE);

                // An empty title keeps whatever text giftNoneDesc already had.
                if (!TextUtils.isEmpty(gifts.giftInfo.title)) {
                    this.giftNoneDesc.setText(gifts.giftInfo.title);
                }
            } else {
                this.giftInfoLayout.setVisibility(View.VISIBLE);
                this.giftNoneLayout.setVisibility(View.GONE);
                this.giftDescView.setVisibility(View.VISIBLE);
                this.giftNoneDivider.setVisibility(View.GONE);
                this.giftInfoDivider.setVisibility(View.VISIBLE);

                this.giftTitle.setText(gifts.giftInfo.title);
                // 有礼物记录链接时才显示礼物记录入口
                this.giftRecordView.setVisibility(TextUtils.isEmpty(gifts.giftInfo.giftListUrl) ? View.GONE : View.VISIBLE);
                // The gift group receives the presenter and the whole Gifts object, not just
                // giftInfo.
                this.giftViewGroup.bindGiftsInfo(auditionPresenter, gifts);

                // A description is built when the give button is enabled or a resource name
                // exists; otherwise the line is hidden.
                if (gifts.giftInfo.isShowSendGiftButton || !TextUtils.isEmpty(gifts.giftInfo.resName)) {
                    this.giftDescView.setVisibility(View.VISIBLE);
                    StringBuffer sb = new StringBuffer();
                    if (TextUtils.isEmpty(gifts.giftInfo.resName)) {
                        sb.append(PluginRely.getAppContext().getResources().getString(R.string.call_for_gift));
                    } else {
                        // For resName "X", a totalCount of 3 and a resType of "book", the text
                        // becomes "《X》  等3本书籍收到礼物"; a totalCount of 1 or less gives "《X》
                        // 收到读者送来的礼物".
                        String receiveTip = gifts.giftInfo.totalCount > 1 ?
                                "等" + gifts.giftInfo.totalCount +
                                        ("book".equals(gifts.giftInfo.resType) ? "本书籍收到礼物" : "篇文章收到礼物") : "收到读者送来的礼物";
                        sb.append("《" + gifts.giftInfo.resName + "》" + "  " + receiveTip);
                    }

                    String giveGifts = PluginRely.getAppContext().getResources().getString(R.string.gift_give_now);
                    // The give-gift text is appended last, so it is the tail that the span offsets
                    // below measure from.
                    if (gifts.giftInfo.isShowSendGiftButton) {
                        sb.append(giveGifts);
                    }

                    // In this branch at least one of the two span conditions is true, so spannable
                    // is non-null by the time setText runs.
                    SpannableString spannable = null;
                    // Span offsets are taken from the returned buffer, not sb, so the last
                    // giveGifts.length() characters of that buffer get the color and the tap.
                    StringBuffer singleGiftSB = auditionPresenter.resetGiftDescForSingleLine(this.giftDescView, sb);

                    // 打赏显示控制
                    if (gifts.giftInfo.isShowSendGiftButton) {
                        spannable = new SpannableString(singleGiftSB);
                        // The color span and the tap span cover the same range: the final
                        // giveGifts.length() characters.
                        spannable.setSpan(new ForegroundColorSpan(PluginRely.getAppContext().getResources().getColor(R.color.color_e8554d)),
                                singleGiftSB.length() - giveGifts.length(), singleGiftSB.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ClickableSpan giveGiftClick = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View view) {
                                // Does the same as the give-gift button in onClick.
                                if (isPresenterReady()) {
                                    auditionPresenter.showGiftFragment(auditionPresenter.personal.mUserInfo.userName, auditionPresenter.personal.mUserInfo.nick);
                                    EventTracker.eventClickCliResType("gift_give");
                                }
                            }
                        };
                        spannable.setSpan(giveGiftClick, singleGiftSB.length() - giveGifts.length(), singleGiftSB.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    // 书名点击处理
                    if (!TextUtils.isEmpty(gifts.giftInfo.resName)) {
                        if (spannable == null) {
                            spannable = new SpannableString(singleGiftSB);
                        }
                        ClickableSpan bookNameClick = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(PluginRely.getAppContext().getResources().getColor(R.color.color_59222222));
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View view) {
                                // Loads the resUrl of the Gifts object captured when this span was
                                // created.
                                if (gifts != null && gifts.giftInfo != null) {
                                    CommonUtils2.loadUrl(PluginRely.getCurrActivity(), gifts.giftInfo.resUrl);
                                }
                            }
                        };
                        // The span runs from the start through "》". For "《X》  等3本…" it covers
                        // "《X》"; with no "》" indexOf gives -1, so the end is 0 and the span is
                        // empty.
                        spannable.setSpan(bookNameClick, 0, singleGiftSB.indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    this.giftDescView.setText(spannable);
                } else {
                    this.giftDescView.setVisibility(View.GONE);
                }
            }

        } else {
            this.giftNoneDivider.setVisibility(View.GONE);
            this.giftInfoDivider.setVisibility(View.GONE);
            this.giftInfoLayout.setVisibility(View.GONE);
            this.giftNoneLayout.setVisibility(View.GONE);
        }
    }

    // All three must be non-null before a tap reads the user name and nick.
    private boolean isPresenterReady() {
        return auditionPresenter != null && auditionPresenter.personal != null && auditionPresenter.personal.mUserInfo != null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gift_button) { // 赠送礼物
            if (isPresenterReady()) {
                auditionPresenter.showGiftFragment(auditionPresenter.personal.mUserInfo.userName, auditionPresenter.personal.mUserInfo.nick);
                EventTracker.eventClickCliResType("gift_give");
            }
        } else if (id == R.id.gift_record) { // 礼物记录
            if (isPresenterReady()) {
                // Reads the presenter's stored mGifts rather than the bound data. It needs
                // rankInfo and a non-empty giftListUrl, or the tap does nothing.
                Gifts giftsInfo = auditionPresenter.personal.mGifts;
                if (giftsInfo == null || giftsInfo.giftInfo == null || giftsInfo.giftInfo.rankInfo == null
                        || TextUtils.isEmpty(giftsInfo.giftInfo.giftListUrl)) return;
                auditionPresenter.jumpUrl(giftsInfo.giftInfo.giftListUrl);
            }
        }
    }


}
