package com.talrator.tujun2.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list adapter. Rows are inflated from the item layout and filled by the callback's
 * getView. While the last page came back full, a loading row from the loading layout ends the
 * list; when it is shown the callback's nextPage is asked once for the following page.
 */
public class BaseListAdapter<T> extends BaseAdapter {

    public interface IBaseListAdapter<T> {
        /** pStart is the number of the page to load (the first page is 1). */
        void nextPage(int pStart, int pSize);

        /** pConvertView is always a row inflated from the item layout. */
        View getView(int pPosition, View pConvertView, ViewGroup pParent, T pValue);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    private LayoutInflater mInflater;
    private IBaseListAdapter<T> mCallback;
    private int mPageSize;
    private int mItemLayout;
    private int mLoadingLayout;
    private List<T> mList = new ArrayList<T>();
    /** Number of the next page to ask for. */
    private int mStartPosition = 1;
    /** True while the last page was full, so another may follow. */
    private boolean mHasMore;
    /** True once nextPage was asked and its page has not arrived yet. */
    private boolean mIsLoadingPage;
    private boolean mIsShowLoadView = true;

    public BaseListAdapter(Context pContext, IBaseListAdapter<T> pCallback, int pPageSize,
                           int pItemLayout, int pLoadingLayout) {
        mInflater = LayoutInflater.from(pContext);
        mCallback = pCallback;
        mPageSize = pPageSize;
        mItemLayout = pItemLayout;
        mLoadingLayout = pLoadingLayout;
    }

    /** Replaces the rows with a first page. */
    public void setInitData(List<T> pList) {
        mList.clear();
        addData(pList);
    }

    /** Appends the next page. */
    public void addData(List<T> pList) {
        if (pList != null) {
            mList.addAll(pList);
        }
        mHasMore = pList != null && pList.size() >= mPageSize;
        mStartPosition++;
        mIsLoadingPage = false;
        notifyDataSetChanged();
    }

    /** Sets the next page to ask for, e.g. 1 before a refresh. */
    public void setStartPosition(int pStartPosition) {
        mStartPosition = pStartPosition;
        mIsLoadingPage = false;
    }

    /** Shows or hides the loading row. */
    public void setmIsShowLoadView(boolean pShow) {
        mIsShowLoadView = pShow;
        notifyDataSetChanged();
    }

    private boolean hasLoadingRow() {
        return mIsShowLoadView && mHasMore && !mList.isEmpty();
    }

    /** True when there are no data rows; the loading row does not count. */
    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public int getCount() {
        return mList.size() + (hasLoadingRow() ? 1 : 0);
    }

    @Override
    public Object getItem(int pPosition) {
        return pPosition < mList.size() ? mList.get(pPosition) : null;
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int pPosition) {
        return pPosition < mList.size() ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** The loading row cannot be clicked. */
    @Override
    public boolean isEnabled(int pPosition) {
        return pPosition < mList.size();
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        if (getItemViewType(pPosition) == TYPE_LOADING) {
            if (pConvertView == null) {
                pConvertView = mInflater.inflate(mLoadingLayout, pParent, false);
            }
            if (!mIsLoadingPage) {
                mIsLoadingPage = true;
                mCallback.nextPage(mStartPosition, mPageSize);
            }
            return pConvertView;
        }
        if (pConvertView == null) {
            pConvertView = mInflater.inflate(mItemLayout, pParent, false);
        }
        return mCallback.getView(pPosition, pConvertView, pParent, mList.get(pPosition));
    }
}
