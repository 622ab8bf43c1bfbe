/*
 * Maps view-type integers to holder classes, builds holders by reflection and keeps the item list
 * those holders bind to. The constructor registers a default set of type-to-class entries. A host
 * adapter asks getItemViewType for a position, passes that type to createViewHolder, and then
 * forwards bind and unbind calls, which reach only holders that extend BaseHolder. The item list
 * is created lazily by addData or replaced outright by setData, and every count, type and item
 * lookup treats a null list as empty. Every holder it builds receives the context and presenter
 * given at construction.
 */
package com.torbedor.personal.adapter;

import android.content.Context;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.personal.adapter.ViewHolder.AudioCardHolder;
import com.torbedor.personal.adapter.ViewHolder.BaseHolder;
import com.torbedor.personal.adapter.ViewHolder.BookCommentCardHolder;
import com.torbedor.personal.adapter.ViewHolder.DivideTitleHolder;
import com.torbedor.personal.adapter.ViewHolder.MineDetailAuthorTalkHolder;
import com.torbedor.personal.adapter.ViewHolder.MineDetailBooks1Holder;
import com.torbedor.personal.adapter.ViewHolder.MineDetailBooks2Holder;
import com.torbedor.personal.adapter.ViewHolder.MineDetailBooks5Holder;
import com.torbedor.personal.adapter.ViewHolder.MineDetailGiftHolder;
import com.torbedor.personal.adapter.ViewHolder.MineDetailMyWorksHolder;
import com.torbedor.personal.adapter.ViewHolder.MineDetailNoteHolder;
import com.torbedor.personal.adapter.ViewHolder.MineDetailPublishHolder;
import com.torbedor.personal.adapter.ViewHolder.MineDetailVerticalBookHolder;
import com.torbedor.personal.adapter.ViewHolder.TwCardHolder;
import com.torbedor.personal.adapter.ViewHolder.TxtCardHolder;
import com.torbedor.personal.adapter.ViewHolder.ViewType;
import com.torbedor.personal.model.HolderBean;
import com.torbedor.personal.widget.BookListCardHolder;

import java.util.ArrayList;
import java.util.List;

public class HolderAdapter<T extends HolderBean, H extends BaseHolder> {
	private List<T> items;
	private Context context;
	/**
	 * Keyed by view type; registering an existing key replaces the earlier class, so a caller can
	 * override any default entry.
	 */
	private ArrayMap<Integer, Class> holderClasses;
	private BasePresenter presenter;

	public HolderAdapter(Context context, BasePresenter presenter) {
		this.context = context;
		this.presenter = presenter;
		registerDefaultHolders();
	}


	public BasePresenter getPresenter() {
		return presenter;
	}

	public void addData(List<T> date) {
		if (items == null) {
			items = new ArrayList<>();
		}
		// Inserting at index items.size() appends at the end, the same as a plain addAll.
		items.addAll(items.size(), date);
	}

	public void setData(List<T> date) {
		// Keeps the caller's list object itself, so later changes the caller makes to that list
		// show up here.
		items = date;
	}

	public List<T> getData() {
		return items;
	}

	private void registerDefaultHolders() {
		registerHolder(ViewType.ITEM_TYPE_AUDIO_CARD, AudioCardHolder.class);
		registerHolder(ViewType.ITEM_TYPE_TW_CARD, TwCardHolder.class);
		registerHolder(ViewType.ITEM_TYPE_TXT_CARD, TxtCardHolder.class);
		registerHolder(ViewType.ITEM_TYPE_BOOK_COMMENT_CARD, BookCommentCardHolder.class);
		registerHolder(ViewType.ITEM_TYPE_BOOK_LIST_CARD, BookListCardHolder.class);
		registerHolder(ViewType.ITEM_TYPE_NOTE, MineDetailNoteHolder.class);
		registerHolder(ViewType.ITEM_TYPE_CIRCLE, MineDetailPublishHolder.class);
		registerHolder(ViewType.ITEM_BOOK_STYLE_1, MineDetailBooks1Holder.class);
		registerHolder(ViewType.ITEM_BOOK_STYLE_2, MineDetailBooks2Holder.class);
		registerHolder(ViewType.ITEM_BOOK_STYLE_5, MineDetailBooks5Holder.class);
		registerHolder(ViewType.ITEM_TYPE_DIVID_TITLE, DivideTitleHolder.class);
		registerHolder(ViewType.ITEM_TYPE_GIFT, MineDetailGiftHolder.class);
		registerHolder(ViewType.ITEM_TYPE_AUTHOR_TALK, MineDetailAuthorTalkHolder.class);
		registerHolder(ViewType.ITEM_TYPE_MY_WORKS, MineDetailMyWorksHolder.class);
		registerHolder(ViewType.ITEM_TYPE_MY_VOICE, MineDetailVerticalBookHolder.class);
	}

	/**
	 * Returns the whole map, not just the new entry.
	 */
	public ArrayMap registerHolder(int type, Class clzz) {
		if (holderClasses == null) {
			holderClasses = new ArrayMap<>();
		}
		holderClasses.put(type, clzz);
		return holderClasses;
	}

	public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
		if (holder == null) {
			return;
		}
		// Holders that are not BaseHolder are left unbound.
		if (holder instanceof BaseHolder) {
			((BaseHolder) holder).bindHolder(getItem(position), position, payloads);
		}
	}

	public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder == null) {
			return;
		}
		if (holder instanceof BaseHolder) {
			((BaseHolder) holder).bindHolder(getItem(position), position);
		}
	}

	public void unBindViewHolder(RecyclerView.ViewHolder holder) {
		if (holder == null) {
			return;
		}
		if (holder instanceof BaseHolder) {
			((BaseHolder) holder).unBindHolder();
		}
	}

	public H createViewHolder(int viewType) {
		// A type with no registered class yields null instead of an exception.
		Class holderCls = holderClasses == null ? null : holderClasses.get(viewType);
		if (holderCls == null) {
			return null;
		}
		BaseHolder holder = null;
		try {
			// Each registered class needs a public constructor taking (Context, BasePresenter);
			// any failure to find or call it is swallowed and the method returns null.
			holder = (BaseHolder) holderCls.getConstructor(Context.class, BasePresenter.class).newInstance(context, presenter);
		} catch (Throwable e) {}
		if (holder == null) {
			return null;
		}
		// The cast is unchecked, so no test against H happens here.
		return (H) holder;
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public int getItemViewType(int position) {
		// With no list every position reports ITEM_TYPE_DEFAULT; otherwise the type is derived
		// from the item by ViewType.getViewType.
		return items == null ? ViewType.ITEM_TYPE_DEFAULT : ViewType.getViewType(items.get(position));
	}

	public T getItem(int position) {
		return items == null ? null : items.get(position);
	}
}
