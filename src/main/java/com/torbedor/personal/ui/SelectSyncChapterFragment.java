/*
 * Second step of the sync flow: lists the chosen book's chapters in a paged recycler view with a
 * loading footer, keeps one chapter selected, and offers a complete button that asks the presenter
 * to open the send-talk screen. The presenter decides the page: requestPage 1 replaces the adapter
 * list and later pages append, and afterwards the presenter's chapterList refers to the adapter's
 * list. Both the recycler view's preload and the footer call loadMore. Unlike the book step,
 * updateNextButton here takes true to mean hide the list and block the button.
 */
package com.torbedor.personal.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.personal.R;
import com.torbedor.personal.adapter.HeaderAndFooterAdapter;
import com.torbedor.personal.adapter.SyncChapterAdapter;
import com.torbedor.personal.model.SyncChapterInfo;
import com.torbedor.personal.presenter.SelectSyncChapterPresenter;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.widget.AnimalTextView;
import com.torbedor.personal.widget.EmptyViewGroup;
import com.torbedor.personal.widget.LoadingLayout;
import com.torbedor.personal.widget.PreLoadRecyclerView;
import com.torbedor.personal.widget.RecyclerViewScrollListener;

import java.util.List;

public class SelectSyncChapterFragment extends BaseFragment<SelectSyncChapterPresenter> implements PreLoadRecyclerView.LoadMoreListener {
    private View rootView;
    private TitleBar titleBar;
    private PreLoadRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AnimalTextView nextButton;
    private Menu<TextView> nextMenu;
    private EmptyViewGroup errorRoot;
    private HeaderAndFooterAdapter adapter;
    private LoadingLayout loadingLayout;

    public SelectSyncChapterFragment() {
        setPresenter(new SelectSyncChapterPresenter(this));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not applied here.
        rootView = inflater.inflate(R.layout.fragment_select_sync_chapter, null);

        initTitleBar();
        initRecyclerView();

        return rootView;
    }

    private void initTitleBar() {
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setNavigationIcon(R.drawable.btn_back_selector);
        titleBar.setTitle(getResources().getString(R.string.author_talk_select_sync_chapter_title));
        titleBar.setImmersive(getIsImmersive());
        titleBar.enableDrawStatusCover(true);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Clears only the right padding so the complete button sits flush with the title bar's
        // right edge.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), 0, titleBar.getPaddingBottom());

        nextButton = new AnimalTextView(getActivity());
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nextButton.setText(getResources().getString(R.string.author_talk_select_sync_complete));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nextButton.setGravity(Gravity.CENTER_VERTICAL);
        nextButton.setLayoutParams(params);
        nextButton.setPadding(0, 0, DimenValues.dimen12, 0);

        nextMenu = new Menu<TextView>() {
            @Override
            public TextView getMenuView() {
                return nextButton;
            }
        };
        titleBar.addMenu(nextMenu);
        titleBar.onThemeChanged(true);
        CommonUtils2.setActionBarBackground(titleBar.getNavigationView(), getActivity());
        nextButton.setTextColor(OppoCompat.getColor(getActivity(), R.color.sync_chapter_complete_btn_enabled_color));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump happens only when a presenter exists and CommonUtils2.isAbove760()
                // returns true; otherwise the click does nothing.
                if (mPresenter != null && CommonUtils2.isAbove760()) {
                    mPresenter.jumpSendTalkFragment();
                }
            }
        });
    }

    private void initRecyclerView() {
        errorRoot = (EmptyViewGroup) rootView.findViewById(R.id.error_root);
        errorRoot.setReFetchListener(new EmptyViewGroup.OnReFetchListener() {
            @Override
            public void reFetchData() {
                if (mPresenter != null) {
                    // Retry resets the paging flags before asking for the list with true, so a
                    // failed first load starts over cleanly.
                    mPresenter.hasMore = false;
                    mPresenter.setLoadingMore(false);
                    mPresenter.getChapterList(true);
                }
            }
        });
        recyclerView = (PreLoadRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setPreLoadListener(this);
        final SyncChapterAdapter chapterAdapter = new SyncChapterAdapter(getActivity(), mPresenter);
        chapterAdapter.setOnItemClickListener(new SyncChapterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int oldPositin, int newPosition) {
                if (oldPositin != newPosition) {
                    List<SyncChapterInfo> list = chapterAdapter.getList();
                    if (list != null && list.size() > oldPositin && list.size() > newPosition) {
                        mPresenter.chapterId = list.get(newPosition).id;
                        mPresenter.chapterName = list.get(newPosition).name;

                        list.get(oldPositin).isSelected = false;
                        list.get(newPosition).isSelected = true;
                        adapter.notifyItemChanged(oldPositin);
                        adapter.notifyItemChanged(newPosition);
                    }
                }
            }
        });
        // The chapter adapter is wrapped so the LoadingLayout can be appended as a footer. The
        // footer also gets this fragment as its preload listener, so it can trigger loadMore.
        adapter = new HeaderAndFooterAdapter(chapterAdapter);
        loadingLayout = new LoadingLayout(getActivity());
        loadingLayout.setPreLoadListener(this);
        adapter.addFooterView(loadingLayout);
        recyclerView.setAdapter(adapter);
        // Registers the scroll listener through CommonUtils2.setPauseOnScrollListener.
        CommonUtils2.setPauseOnScrollListener(recyclerView, new RecyclerViewScrollListener());
    }

    /**
     * Puts the footer in state 3, enables the complete button and shows the list before touching
     * the data.
     */
    public void bindChapterList(List<SyncChapterInfo> list) {
        loadingLayout.setViewVisibility(3);
        updateNextButton(false);
        handleEmptyView(0);

        // With requestPage 1 the adapter list is replaced, for example on first load or retry;
        // with page 2 or later the new chapters are appended.
        if(mPresenter.requestPage == 1){
            ((SyncChapterAdapter)adapter.getInnerAdapter()).setList(list);
        }else{
            ((SyncChapterAdapter)adapter.getInnerAdapter()).addList(list);
        }

        // The presenter keeps a reference to the adapter's own list, so it reads the same
        // selection flags the rows show.
        mPresenter.chapterList = ((SyncChapterAdapter)adapter.getInnerAdapter()).getList();
        adapter.notifyDataSetChanged();

    }

    /**
     * The argument is inverted: true removes the list from layout, blocks the button and uses the
     * disabled colour; false shows the list and enables the button. It is only called after the
     * click listener is set, which matters because setOnClickListener makes a view clickable
     * again.
     */
    private void updateNextButton(boolean enable){
        recyclerView.setVisibility(enable ? View.GONE : View.VISIBLE);
        nextButton.setClickable(!enable);
        nextButton.setTextColor(OppoCompat.getColor(getActivity(), enable ? R.color.sync_chapter_complete_btn_disabled_color : R.color.sync_chapter_complete_btn_enabled_color));
    }

    /**
     * Empty result: the empty view gets status 2 and the list and button are disabled together.
     */
    public void showNoneData() {
        handleEmptyView(2);
        updateNextButton(true);
    }

    public void showNetErrorStatus() {
        handleEmptyView(1);
        updateNextButton(true);
    }

    /**
     * Puts the footer in state 2 while the presenter's hasMore is true, and state 1 otherwise.
     */
    public void showLoadMoreErr() {
        if (mPresenter.hasMore) {
            loadingLayout.setViewVisibility(2);
        } else {
            loadingLayout.setViewVisibility(1);

        }
    }

    /**
     * State 0 on the footer, called while a further page is being requested.
     */
    public void showFooterLoading() {
        loadingLayout.setViewVisibility(0);
    }

    /**
     * Requests another page with getChapterList(false) only while the presenter's hasMore is
     * false; when it is true the footer is switched through showLoadMoreErr instead.
     */
    @Override
    public void loadMore() {
        if (!mPresenter.hasMore) {
            mPresenter.getChapterList(false);
        } else {
            showLoadMoreErr();
        }
    }

    /**
     * Returns early once the fragment is finishing. Otherwise the status is posted through the
     * fragment's handler and applied later, with a null check because errorRoot is read only when
     * the message runs.
     */
    public void handleEmptyView(final int status) {
        if (isFinishing()) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (errorRoot != null) {
                    errorRoot.handleEmptyView(status);
                }
            }
        });

    }


}
