/*
 * Drives the author timeline fragment. It reads the user name, book flag and button flag from the
 * fragment's arguments, reloads the first page on each resume, and keeps paging state in public
 * fields for TalkTimeAxisHelper, which is built with a reference to this presenter. Likes go
 * through the helper, and on the UI thread they update the fragment's list item in place before
 * the adapter redraws that position. The send-talk entry checks account authorisation before
 * opening the comment screen. Each callback re-checks that the view is attached, since it may run
 * after the fragment is gone.
 */
package com.torbedor.personal.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.personal.R;
import com.torbedor.personal.helper.AccountAuthHelper;
import com.torbedor.personal.helper.TalkLikeHelper;
import com.torbedor.personal.helper.TalkTimeAxisHelper;
import com.torbedor.personal.model.AuthorTalkItem;
import com.torbedor.personal.model.TalkLikeInfo;
import com.torbedor.personal.ui.TalkTimeAxisFragment;
import com.torbedor.personal.util.CommonUtils2;

import java.util.List;

/**
 * 作者时间轴Fragment presenter
 */
public class TalkTimeAxisPresenter extends FragmentPresenter<TalkTimeAxisFragment> {
    
    private TalkTimeAxisHelper talkHelper;
    public boolean isFirstLoad = false;
    public String userName;
    /**
     * Guards against overlapping list requests: it is set true when a request starts and is
     * cleared only through setLoadingMore.
     */
    private boolean loadingMore;
    public final int pageSize = 10;
    /**
     * Last page loaded; it starts at 1 and is reset to 1 on each refresh.
     */
    public int currentPage = 1;
    public int requestPage;  // 实际请求的page
    public int totalPage;    // 总页数
    public List<AuthorTalkItem> talkItemList;
    public boolean isRefresh;

    public boolean isTalkBtnShow; // 是否显示发作品圈按钮

    public boolean hasBook; // 是否有书籍

    public TalkTimeAxisPresenter(TalkTimeAxisFragment fragment) {
        super(fragment);

        talkHelper = new TalkTimeAxisHelper(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userName = getView().getArguments().getString("user_name");
        hasBook = getView().getArguments().getBoolean("talkIsHasBook");
        isTalkBtnShow = getView().getArguments().getBoolean("isTalkBtnShow");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no user name no request is made, so the list stays as it is.
        if (!TextUtils.isEmpty(userName)) {
            // Runs on every resume, not only the first, so returning to the screen reloads page
            // one.
            getTalkTimeAxisList(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*
     * 获取作者时间轴列表
     */
    public void getTalkTimeAxisList(boolean isRefresh) {
        // While a request is in flight, both refreshes and load-more calls are dropped rather than
        // queued.
        if (isLoadingMore()) {
            return;
        }

        setLoadingMore(true);

        if (isRefresh) {
            currentPage = 1;
			requestPage = currentPage;
        } else {
            // Example: currentPage 2 and totalPage 5 give requestPage 3; with currentPage 5 and
            // totalPage 5 the value 6 is clamped back to 5, so the last page is asked for again.
            requestPage = currentPage + 1;
            if (requestPage > totalPage) {
                requestPage = totalPage;
            }
            
            if (isViewAttached()) {
                getView().showFooterLoading();
            }
        }

        // The mode and the target page are left in fields rather than passed, so they must be set
        // before the helper call.
        this.isRefresh = isRefresh;
        talkHelper.getTalkTimeAxisList(userName);
    }

    /*
     * 对AuthorTalk点赞
     */
    public void clickTalkLike(String topicId, final int position) {
        if (!isViewAttached()) { return; }

        final List<AuthorTalkItem> itemList = getView().getTalkItemList();
        // A position past the end of the list is ignored and no request is made.
        if (itemList == null || itemList.size() <= position) { return; }

        // Captured at click time so that the toggle and the failure toast below use the like state
        // from before the request.
        final AuthorTalkItem talkItem = itemList.get(position);

        // 请求点赞接口
        talkHelper.clickForLike(topicId, new TalkLikeHelper.LikeCallback() {
            @Override
            public void onSuccess(final TalkLikeInfo info) {
                if (isViewAttached()) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                // 将对应bean中的赞计数和是否被赞的状态更新
                                itemList.get(position).interactNum = info.num;
                                itemList.get(position).interactNumText = info.numText;
                                itemList.get(position).noInteractText = info.noInteractText;
                                itemList.get(position).interactList = info.list;

                                int likeNum = itemList.get(position).likeNum;
                                itemList.get(position).likeNum = (talkItem.isLike ? --likeNum : ++likeNum);
                                // The animation flag is set only when the change turns the item
                                // into a like.
                                itemList.get(position).isLikeAnim = !talkItem.isLike;
                                itemList.get(position).isLike = !talkItem.isLike;

                                // 通知列表更新对应条目状态
                                getView().notifyAdapterItemData(position);
                            }
                        }
                    });
                }
            }
            
            @Override
            public void onFail() {
                if (isViewAttached()) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                // The message depends on whether the failed action was cancelling
                                // a like or adding one.
                                PluginRely.showToast(getView().getResources().getString(talkItem.isLike ? R.string.vote_cancel_fail : R.string.vote_fail));
                            }
                        }
                    });
                }
            }
        });
    }

    /*
     * 跳转到我的作者说发送页
     */
    public void jumpSendTalkFragment() {
        // Repeated taps in quick succession stop here, before any auth check.
        if (CommonUtils2.inQuickClick()) {
            return;
        }

        if (!isViewAttached()) { return; }
        
        // The first runnable runs once authorisation succeeds and the second on failure; both
        // re-check the view because they can fire later.
        AccountAuthHelper.checkAccountAuth(getView().getActivity(), new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    Bundle bundle = new Bundle();
                    // The fixed entrance and count values go to the comment screen as arguments,
                    // together with hasBook.
                    bundle.putInt("supportEntrance", 98);
                    bundle.putInt("maxCount", 150);
                    bundle.putBoolean("talkIsHasBook", hasBook);
                    PluginRely.startActivityOrFragment(getView().getActivity(), "plugin://pluginwebdiff_bookdetail/BookCommentFragmentNew", bundle);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    PluginRely.showToast(R.string.net_error);
                }
            }
        });
    }

    /**
     * Must be called with false once a request finishes, or getTalkTimeAxisList keeps returning
     * early.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public boolean isLoadingMore() {
        return this.loadingMore;
    }
}
