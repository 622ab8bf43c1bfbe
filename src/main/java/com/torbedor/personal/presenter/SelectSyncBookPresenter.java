/*
 * First step of picking a book to sync into a talk: it loads the book list through SyncBookHelper
 * each time the view is created. jumpChapterFragment passes the chosen bookId, bookName and
 * hasBook on to SelectSyncChapterFragment.
 */
package com.torbedor.personal.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.personal.helper.SyncBookHelper;
import com.torbedor.personal.ui.SelectSyncBookFragment;
import com.torbedor.personal.util.CommonUtils2;

public class SelectSyncBookPresenter extends FragmentPresenter<SelectSyncBookFragment> {
    private SyncBookHelper syncHelper;

    public String bookId;
    public String bookName;
    public boolean hasBook;

    public SelectSyncBookPresenter(SelectSyncBookFragment f) {
        super(f);
        syncHelper = new SyncBookHelper(this);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // A missing "talkIsHasBook" argument gives false; the value travels on to the chapter step
        // and its broadcast.
        hasBook = getView().getArguments().getBoolean("talkIsHasBook");
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No saved state is used, so the list is requested again on every view creation.
        getSyncBookList();
    }

    public void getSyncBookList() {
        syncHelper.getSyncBookList();
    }

    public void jumpChapterFragment() {
        // Repeated quick clicks are ignored.
        if (CommonUtils2.inQuickClick()) return;

        // With no bookId chosen, nothing opens.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }

        Bundle bundle = new Bundle();
        // These keys match what SelectSyncChapterPresenter.onCreate reads: "bookid", "bookName"
        // and "talkIsHasBook".
        bundle.putString("bookid", bookId);
        bundle.putString("bookName", bookName);
        bundle.putBoolean("talkIsHasBook", hasBook);
        PluginRely.startActivityOrFragment(getView().getActivity(), "plugin://pluginwebdiff_personal/SelectSyncChapterFragment", bundle);
    }
}
