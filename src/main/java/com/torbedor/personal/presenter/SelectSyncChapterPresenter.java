/*
 * Second step of the sync picker. It reads the book from the arguments and pages the chapter list
 * through SyncChapterLoader, which is given only bookId, so the page to fetch is held in
 * requestPage. On confirm it broadcasts the chosen book and chapter with the
 * "com.torbedor.iReader.send.talk" action and then finishes. The loadingMore flag keeps chapter
 * requests from overlapping.
 */
package com.torbedor.personal.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.personal.helper.SyncChapterLoader;
import com.torbedor.personal.model.SyncChapterInfo;
import com.torbedor.personal.ui.SelectSyncChapterFragment;
import com.torbedor.personal.util.CommonUtils2;

import java.util.List;

public class SelectSyncChapterPresenter extends FragmentPresenter<SelectSyncChapterFragment> {
    /**
     * 章节请求的页码
     */
    public int page = 1;

    public int totalCount;

    /**
     * Chapter page size, fixed at 50 here.
     */
    public int pageSize = 50;

    // 是否有更多章节
    public boolean hasMore = false;

    /**
     * True from the start of a chapter request until setLoadingMore(false) is called; while true,
     * getChapterList returns at once.
     */
    private boolean loadingMore = false;

    /**
     * The page number the next chapter request is for.
     */
    public int requestPage;

    /**
     * Upper bound for requestPage when loading more; it stays 0 until set.
     */
    public int maxPage;

    public List<SyncChapterInfo> chapterList;

    private SyncChapterLoader  chapterHelper;


    public String bookId;
    public String bookName;
    public String chapterId;
    public String chapterName;
    public boolean hasBook;

    public SelectSyncChapterPresenter(SelectSyncChapterFragment fragment) {
        super(fragment);
        chapterHelper = new SyncChapterLoader(this);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Book id, name and hasBook come from the keys that SelectSyncBookPresenter puts in the
        // bundle.
        bookId = getView().getArguments().getString("bookid");
        bookName =  getView().getArguments().getString("bookName");
        hasBook = getView().getArguments().getBoolean("talkIsHasBook");
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view creation starts from page 1.
        getChapterList(true);
    }


    public void getChapterList(boolean isRefresh) {
        if (isLoadingMore()) {
            return;
        }
        // Set before the request, so a second call arriving meanwhile is dropped.
        setLoadingMore(true);
        if (isRefresh) {
            // A refresh resets both page and requestPage to 1.
            page = 1;
            requestPage = page;
        } else {
            // Loading more asks for the page after page, capped at maxPage: with page 3 and
            // maxPage 3, requestPage becomes 4, then 3.
            requestPage = page + 1;
            if (requestPage > maxPage) {
                requestPage = maxPage;
            }
        }
        chapterHelper.getChapterList(bookId);
    }



    public void jumpSendTalkFragment() {
        if (CommonUtils2.inQuickClick()) return;
        if (!isViewAttached()) {
            return;
        }

        Bundle bundle = new Bundle();
        // The talk bundle carries fixed supportEntrance and maxCount values with the chosen book,
        // chapter and hasBook.
        bundle.putInt("supportEntrance", 98);
        bundle.putInt("maxCount", 500);
        bundle.putString("talkBookId", bookId);
        bundle.putString("talkBookName", bookName);
        bundle.putString("talkChapterId", chapterId);
        bundle.putString("talkChapterName", chapterName);
        bundle.putBoolean("talkIsHasBook", hasBook);
        // The broadcast goes out before finish(), because sendTalkBroadcast drops the bundle once
        // getView().isFinishing() is true.
        sendTalkBroadcast(bundle);

        getView().finish();

    }

    public void sendTalkBroadcast(Bundle bundle) {
        // A null bundle, a detached view or a finishing view sends nothing.
        if (bundle == null) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        if (getView().isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.torbedor.iReader.send.talk");
        intent.putExtras(bundle);
        getView().getActivity().sendBroadcast(intent);

    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }


}
