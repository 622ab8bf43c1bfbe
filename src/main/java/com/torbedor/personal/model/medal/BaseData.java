/*
 * Abstract base for serializable page responses, where subclasses report a status code, list
 * contents, paging and error state through the abstract methods. MultiShapePresenter keeps one as
 * its data and saves it in the instance state bundle.
 */
package com.torbedor.personal.model.medal;

import com.torbedor.personal.model.HolderBean;

import java.io.Serializable;
import java.util.List;

public abstract class BaseData<T> implements HolderBean, Serializable {

    public static boolean hasMore = true;
    /**
     * Page index starts at 1.
     */
    public int             page   = 1;
    public boolean isCache;

    public abstract List getList();

    public abstract void addAll(T other);

    public abstract void addAll(int index, T other);

    public abstract int getCode();

    public abstract boolean hasMore();

    public abstract int getCount();

    public abstract boolean isEmpty();

    public abstract boolean loadDataError();
}
