/*
 * First step of choosing where to sync: lists the user's books in a recycler view and puts a
 * next-step button in the title bar that asks the presenter to open chapter selection. The
 * presenter reports back through bindSyncBookList, showNoneData or showNetError. Each of these
 * sets the empty-view status and turns the list and the next button on or off together. The first
 * book of a list becomes the presenter's current choice until the adapter, which shares the
 * presenter, changes it. A TalkReceiver bound to this fragment is registered in onCreate and
 * unregistered in onDestroy.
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
import com.torbedor.personal.adapter.SyncBookAdapter;
import com.torbedor.personal.broadcast.TalkReceiver;
import com.torbedor.personal.model.SyncBookInfo;
import com.torbedor.personal.presenter.SelectSyncBookPresenter;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.widget.AnimalTextView;
import com.torbedor.personal.widget.EmptyViewGroup;
import com.torbedor.personal.widget.PreLoadRecyclerView;

import java.util.List;

/**
 * 选择同步书籍
 */
public class SelectSyncBookFragment extends BaseFragment<SelectSyncBookPresenter> {
    private View rootView;
    private TitleBar titleBar;
    private PreLoadRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AnimalTextView nextButton;
    private Menu<TextView> nextMenu;
    private EmptyViewGroup errorRoot;
    private SyncBookAdapter adapter;
    private TalkReceiver broadcastReceiver;

    public SelectSyncBookFragment() {
        setPresenter(new SelectSyncBookPresenter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is created once per instance, but registration is repeated on every
        // onCreate; onDestroy undoes it.
        if (broadcastReceiver == null) {
            broadcastReceiver = new TalkReceiver(this);
        }
        broadcastReceiver.registSendTalkBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not applied here.
        rootView = inflater.inflate(R.layout.fragment_select_sync_book, null);

        initTitleBarAndNext();
        initRecyclerView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            broadcastReceiver.unregistSendTalkBroadcast();
        }
    }

    private void initTitleBarAndNext() {
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setNavigationIcon(R.drawable.btn_back_selector);
        titleBar.setTitle(getResources().getString(R.string.author_talk_select_sync_book_title));
        titleBar.setImmersive(getIsImmersive());
        titleBar.enableDrawStatusCover(true);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clears only the right padding so the next-step menu lines up with the title bar's right
        // edge.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), 0, titleBar.getPaddingBottom());

        // The next-step button is built in code at wrap width and full height, so its text is
        // centred vertically in the bar with 12dp on its right.
        nextButton = new AnimalTextView(getActivity());
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nextButton.setText(getResources().getString(R.string.author_talk_select_sync_next_step));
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
        // Starting colour only; updateNextButton sets the enabled or disabled colour once the
        // presenter reports.
        nextButton.setTextColor(OppoCompat.getColor(getActivity(), R.color.author_talk_next_step_btn_text_color));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.jumpChapterFragment();
                }
            }
        });
    }

    private void initRecyclerView() {
        errorRoot = (EmptyViewGroup) rootView.findViewById(R.id.error_root);
        errorRoot.setReFetchListener(new EmptyViewGroup.OnReFetchListener() {
            @Override
            public void reFetchData() {
                // Retrying requests the book list again; the response arrives through one of the
                // three public methods below.
                mPresenter.getSyncBookList();
            }
        });
        recyclerView = (PreLoadRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new SyncBookAdapter(getActivity(), mPresenter);
        recyclerView.setAdapter(adapter);
    }

    public void bindSyncBookList(List<SyncBookInfo> list) {
        // The list must be non-empty, because index 0 is read without a check. That first book's
        // id and name become the presenter's selection, so pressing next without a tap uses it.
        mPresenter.bookId = list.get(0).bookId;
        mPresenter.bookName = list.get(0).bookName;
        handleEmptyView(0);
        updateNextButton(true);
        adapter.setSyncBookInfos(list);
        adapter.notifyDataSetChanged();
    }

    public void showNoneData() {
        handleEmptyView(2);
        updateNextButton(false);
    }

    public void showNetError() {
        handleEmptyView(1);
        updateNextButton(false);
    }

    /**
     * The list and the button move together: true shows the list and makes the button clickable
     * with the enabled colour, and false removes the list from layout and blocks clicks. It is
     * only called after the click listener is set, which matters because setOnClickListener makes
     * a view clickable again.
     */
    private void updateNextButton(boolean enable){
        recyclerView.setVisibility(enable ? View.VISIBLE : View.GONE);
        nextButton.setClickable(enable);
        nextButton.setTextColor(OppoCompat.getColor(getActivity(), enable ? R.color.sync_book_next_step_btn_enabled_color : R.color.sync_book_next_step_btn_disabled_color));
    }

    /**
     * Returns early once the fragment is finishing. Otherwise the status change is posted through
     * the fragment's handler, so it runs as a later queued message rather than inside this call.
     * By that time errorRoot may not be set, hence the null check inside.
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
