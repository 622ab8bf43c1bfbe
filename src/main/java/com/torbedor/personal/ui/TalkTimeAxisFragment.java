/*
 * Shows a paged list of author talk items under a title bar and lets a logged-in user open the
 * send-talk screen from a menu button. The presenter loads pages and calls back into bindView,
 * showNoneData, showNetErrorStatus, showFooterLoading and showLoadMoreErr, which switch between
 * the list and a shared error view. Items sit in an inner adapter wrapped by a header/footer
 * adapter whose footer is a loading row. A talk broadcast receiver is registered in onCreate and
 * unregistered in onDestroy. A login started with request code 28672 resumes into the send-talk
 * screen when it returns RESULT_OK.
 */
package com.torbedor.personal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.torbedor.iReader.compat.personal.OppoCompat;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.personal.R;
import com.torbedor.personal.adapter.HeaderAndFooterAdapter;
import com.torbedor.personal.adapter.TalkTimeAxisAdapter;
import com.torbedor.personal.broadcast.TalkReceiver;
import com.torbedor.personal.model.AuthorTalkItem;
import com.torbedor.personal.presenter.TalkTimeAxisPresenter;
import com.torbedor.personal.util.DimenValues;
import com.torbedor.personal.util.CommonUtils2;
import com.torbedor.personal.widget.EmptyViewGroup;
import com.torbedor.personal.widget.LoadingLayout;
import com.torbedor.personal.widget.PreLoadRecyclerView;
import com.torbedor.personal.widget.RecyclerViewScrollListener;

import java.util.List;

/**
 * Acts as the load-more listener for both the recycler view and the footer row, so either one can
 * trigger loadMore.
 */
public class TalkTimeAxisFragment extends BaseFragment<TalkTimeAxisPresenter> implements PreLoadRecyclerView.LoadMoreListener {
  private View                               rootView;
  private HeaderAndFooterAdapter             adapter;
  private LinearLayoutManager                layoutManager;
  private LoadingLayout                      footerLoading;
  private TalkReceiver                       talkBroadcast;
  private TextView                           sendTalkButton;
  private Menu<TextView>                     sendTalkMenu;
  private PreLoadRecyclerView                recyclerView;
  private EmptyViewGroup                     errorView;
  private TitleBar                           titleBar;

  /**
   * The presenter is set in the constructor because initTitleBar reads mPresenter.isTalkBtnShow
   * during onCreateView.
   */
  public TalkTimeAxisFragment() {
    setPresenter(new TalkTimeAxisPresenter(this));
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The receiver is reused if one already exists. It is registered on every onCreate, and
    // onDestroy pairs each registration with an unregister.
    if (talkBroadcast == null) {
      talkBroadcast = new TalkReceiver(this);
    }
    talkBroadcast.registSendTalkBroadcast();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_talk_time_axis, null);
    // Both init methods look up views in rootView, so they must run after the inflate above.
    initTitleBar();
    initContent();
    return rootView;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (talkBroadcast != null) {
      talkBroadcast.unregistSendTalkBroadcast();
    }
  }

  private void initTitleBar() {
    titleBar = rootView.findViewById(R.id.title_bar);
    titleBar.setNavigationIcon(R.drawable.btn_back_selector);
    titleBar.setTitle(getResources().getString(R.string.author_talk_list_title));
    titleBar.setImmersive(getIsImmersive());
    titleBar.enableDrawStatusCover(true);
    titleBar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        finish();
      }
    });
    // The title bar's right padding is cleared so the send button reaches the edge. The button
    // then adds its own right padding of dimen12.
    titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), 0, titleBar.getPaddingBottom());

    // The send button is added only when the presenter flag is set and the version check passes.
    // Otherwise only the theme is applied.
    if (mPresenter != null && mPresenter.isTalkBtnShow && CommonUtils2.isAbove760()) {
      sendTalkButton = new TextView(getActivity());
      sendTalkButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      sendTalkButton.setText(getResources().getString(R.string.talk_write_btn));
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      sendTalkButton.setGravity(Gravity.CENTER_VERTICAL);
      sendTalkButton.setLayoutParams(params);
      sendTalkButton.setPadding(0, 0, DimenValues.dimen12, 0);
      sendTalkMenu = new Menu<TextView>() {

        @Override public TextView getMenuView() {
          return sendTalkButton;
        }
      };
      titleBar.addMenu(sendTalkMenu);
      titleBar.onThemeChanged(true);
      CommonUtils2.setActionBarBackground(titleBar.getNavigationView(), getActivity());
      sendTalkButton.setTextColor(OppoCompat.getColor(getActivity(), R.color.send_talk_btn_text_color));

      sendTalkButton.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          // A logged-in user goes straight to the send screen. Anyone else is sent to login with
          // request code 28672, which handleResult matches to open the send screen afterwards.
          if (PluginRely.isLoginSuccess()) {
            if (mPresenter != null) {
              mPresenter.jumpSendTalkFragment();
            }
          } else {
            PluginRely.login(TalkTimeAxisFragment.this, 28672);
          }
        }
      });
    } else {
      titleBar.onThemeChanged(true);
    }
  }

  private void initContent() {
    errorView = rootView.findViewById(R.id.error_root);
    errorView.setReFetchListener(new EmptyViewGroup.OnReFetchListener() {

      // A retry clears isFirstLoad and the loading-more flag, then requests with true, where
      // loadMore passes false.
      @Override public void reFetchData() {
        if (mPresenter != null) {
          mPresenter.isFirstLoad = false;
          mPresenter.setLoadingMore(false);
          mPresenter.getTalkTimeAxisList(true);
        }
      }
    });
    recyclerView = rootView.findViewById(R.id.recycler_view);
    recyclerView.setHasFixedSize(false);
    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    recyclerView.setPreLoadListener(this);

    TalkTimeAxisAdapter talkTimeAxisAdapter = new TalkTimeAxisAdapter(getActivity(), mPresenter);
    adapter = new HeaderAndFooterAdapter(talkTimeAxisAdapter);
    footerLoading = new LoadingLayout(getActivity());
    footerLoading.setPreLoadListener(this);
    // Only a footer is added and no header, so item positions in the wrapper match positions in
    // the inner adapter.
    adapter.addFooterView(footerLoading);
    recyclerView.setAdapter(adapter);
    CommonUtils2.setPauseOnScrollListener(recyclerView, new RecyclerViewScrollListener());
  }

  /**
   * While isFirstLoad is true, no request is made. showLoadMoreErr then sees isFirstLoad and sets
   * the footer to state 2.
   */
  @Override public void loadMore() {
    if (!mPresenter.isFirstLoad) {
      mPresenter.getTalkTimeAxisList(false);
    } else {
      showLoadMoreErr();
    }
  }

  public void bindView(List<AuthorTalkItem> list) {
    // Every delivered page sends state 0 to the error view and shows the list again. Network
    // errors send 1 and empty results send 2.
    handleEmptyView(0);
    setListHidden(false);
    // With no presenter, the error view and list visibility still update but no items are bound.
    if (mPresenter != null) {
      if (mPresenter.isRefresh) {
        ((TalkTimeAxisAdapter) adapter.getInnerAdapter()).setList(list);
      } else {
        ((TalkTimeAxisAdapter) adapter.getInnerAdapter()).addList(list);
      }
      // After every replace or append, the presenter's talkItemList is reassigned from the
      // adapter's getList(), so the presenter reads the adapter's current list.
      mPresenter.talkItemList = ((TalkTimeAxisAdapter) adapter.getInnerAdapter()).getList();
      adapter.notifyDataSetChanged();
    }
  }

  public void notifyAdapterItemData(int subPos) {
    // The position is passed both as the index and as the change payload. This works because no
    // header shifts positions.
    adapter.notifyItemChanged(subPos, subPos);
  }

  public List<AuthorTalkItem> getTalkItemList() {
    // The adapter is created in initContent, so this needs onCreateView to have run first.
    return ((TalkTimeAxisAdapter) adapter.getInnerAdapter()).getList();
  }

  public void showNoneData() {
    handleEmptyView(2);
    setListHidden(true);
  }

  public void showFooterLoading() {
    // The footer visibility codes used here are 0, 1 (from showLoadMoreErr) and 2.
    footerLoading.setViewVisibility(0);
  }

  public void showNetErrorStatus() {
    handleEmptyView(1);
    this.setListHidden(true);
  }

  public void showLoadMoreErr() {
    if (mPresenter.isFirstLoad) {//进入页面第一次加载，为错误状态
      footerLoading.setViewVisibility(2);
    } else {//加载更多为加载完毕
      footerLoading.setViewVisibility(1);
    }
  }

  private void setListHidden(boolean hidden) {
    // GONE rather than INVISIBLE, so the list takes no space while the error view shows.
    recyclerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
  }

  public void handleEmptyView(final int state) {
    // Nothing is posted once the fragment is finishing.
    if (isFinishing()) {
      return;
    }
    // The error view state is set in a posted runnable, so it changes after the current work.
    // Example: in showNoneData the list is hidden at once, but state 2 reaches the error view
    // later. The null check runs inside the runnable, at the moment the update is applied.
    getHandler().post(new Runnable() {
      @Override
      public void run() {
        if (errorView != null) {
          errorView.handleEmptyView(state);
        }
      }
    });
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results that come back as activity results and as fragment results both go through
    // handleResult before the superclass handler runs.
    handleResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    handleResult(requestCode, resultCode, data);
    super.onFragmentResult(requestCode, resultCode, data);
  }

  private void handleResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 28672 && resultCode == Activity.RESULT_OK) {
      if (mPresenter != null && CommonUtils2.isAbove760()) {//具备发布能力话题时直接跳转
        mPresenter.jumpSendTalkFragment();
      }
    }
  }
}
