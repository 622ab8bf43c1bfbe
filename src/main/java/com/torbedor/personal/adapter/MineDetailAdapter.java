/*
 * Extends HotCareAdapter with a separately supplied list of beans, so a caller can get the item
 * count minus the card, gift and author-talk entries in that list.
 */
package com.torbedor.personal.adapter;

import android.content.Context;

import com.torbedor.personal.adapter.ViewHolder.BaseHolder;
import com.torbedor.personal.model.AuthorTalk;
import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.model.Gifts;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.presenter.AuditionPresenter;

import java.util.List;

public class MineDetailAdapter<T extends HolderBean, V extends BaseHolder> extends HotCareAdapter<T, V> {
    /**
     * Set independently of the adapter's data and used only to count entries to subtract.
     */
    private List<HolderBean> bookCards;

    public void setBookCards(List<HolderBean> data) {
        this.bookCards = data;
    }

    public int getItemCountIgnoreAllBooks() {
        // Subtracts one from the full count for each bean in bookCards that is a
        // DiscoverBean.Card, Gifts or AuthorTalk; e.g. 10 items with bookCards holding 2 cards and
        // 1 gift gives 7. When bookCards is null or empty, the full count is returned.
        if (bookCards != null && bookCards.size() > 0) {
            int count = 0;
            for (HolderBean bean : bookCards) {
                if (bean instanceof DiscoverBean.Card || bean instanceof Gifts || bean instanceof AuthorTalk) {
                    count += 1;
                }
            }
            return super.getItemCount() - count;
        }
        return super.getItemCount();
    }

    public MineDetailAdapter(Context _context, AuditionPresenter _presenter) {
        super(_context, _presenter);
    }

}
