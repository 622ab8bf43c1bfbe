/*
 * Shows a ranking list with one row layout per entry: rank number, avatar, nickname highlighted by
 * VIP status, VIP icon, level and title. setAllRanks swaps in the list, and getItemCount and
 * onBindViewHolder read it by position. Each RankViewHolder loads its avatar asynchronously and
 * ignores results that arrive after it has been bound to another entry.
 */
package com.torbedor.personal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.personal.R;
import com.torbedor.personal.model.RankingInfo;
import com.torbedor.personal.presenter.RankingPresenter;
import com.torbedor.personal.util.CommonUtils;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.util.ImageLoadUtils;
import com.torbedor.personal.util.ViewStyleHelper;
import com.torbedor.personal.widget.AvatartFrameView;
import com.torbedor.personal.widget.NumView;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set by setAllRanks; null counts as an empty list. Setting it does not notify the
     * RecyclerView, so the caller must refresh the list afterwards.
     */
    private ArrayList<RankingInfo.Rank> rankList;

    private Context context;

    private RankingPresenter presenter;

    /**
     * Avatar load size in pixels: 24dp converted once for the context and used for both width and
     * height.
     */
    private int avatarSize;

    public RankingAdapter(Context context, RankingPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        this.avatarSize = CommonUtils2.dipToPixel(context,24);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RankViewHolder) holder).bindHolder(rankList.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same holder type, so viewType is ignored.
        return new RankViewHolder();
    }

    @Override
    public int getItemCount() {
        return rankList == null ? 0 : rankList.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setAllRanks(ArrayList<RankingInfo.Rank> rankList){
        this.rankList = rankList;
    }

    @Override
    public int getItemViewType(int position) {
        // One constant type for all rows, so any holder can be reused at any position.
        return -1;
    }

    private class RankViewHolder extends RecyclerView.ViewHolder {

        private NumView rankNumView;
        private AvatartFrameView avatarView;
        private TextView nameView, levelView, rankNameView;
        private ImageView vipIconView;
        /**
         * Entry last bound to this holder; the image callbacks compare against it to drop results
         * for an entry the holder no longer shows.
         */
        private RankingInfo.Rank boundInfo;

        public RankViewHolder() {
            // Inflated without a parent, so the row height is set explicitly to 70dp right after.
            super(LayoutInflater.from(context).inflate(R.layout.ranking_item, null));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dipToPixel(context, 70)));

            rankNumView = (NumView) itemView.findViewById(R.id.ranking_num_view);
            rankNumView.setColorFilter(R.color.theme_red_font_color);
            rankNumView.setFixedLength(2);
            rankNumView.setNumBitmapHeight(CommonUtils.dipToPixel(context, 13));

            avatarView = (AvatartFrameView) itemView.findViewById(R.id.header_icon);
            avatarView.setIsSupportAvatartFrame(false);

            nameView = (TextView) itemView.findViewById(R.id.user_name);
            vipIconView = (ImageView) itemView.findViewById(R.id.header_vip);
            levelView = (TextView) itemView.findViewById(R.id.header_level);
            rankNameView = (TextView) itemView.findViewById(R.id.rank_name);

            nameView.getPaint().setFakeBoldText(true);

        }

        public void bindHolder(final RankingInfo.Rank info){
            boundInfo = info;
            rankNumView.setNum(info.rank);
            ImageLoadUtils.loadImageQuick(info.avatar, avatarSize, avatarSize, new ImageLoadUtils.ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap, boolean isGIForWebP) {
                    // A recycled holder may be bound to another entry before the load finishes;
                    // without this check a stale avatar would appear on the wrong row.
                    if (boundInfo != info) return;
                    avatarView.setImageBitmap(bitmap,!isGIForWebP);
                }

                @Override
                public void onError() {
                    if (boundInfo != info) return;
                    // On failure the default head icon is shown instead, again only if the holder
                    // still shows this entry.
                    avatarView.setImageBitmap(VolleyLoader.getInstance().get(context, R.drawable.personal_head_icon_default), false);
                }
            });
            nameView.setText(info.nick);

            ViewStyleHelper.setTextHighLight(nameView,info.userVipStatus, context.getResources().getColor(R.color.item_h1_text_color));

            ViewStyleHelper.setVipIcon(vipIconView, info.userVipStatus);

            // E.g. level 5 shows as "LV5".
            levelView.setText("LV" + info.level);

            rankNameView.setText(info.title);
        }
    }
}
