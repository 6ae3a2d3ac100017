/*
 * Keeps the rows in mData and adds at most one footer row after them; getLoadMoreViewCount decides
 * whether that footer exists, and getItemCount, getItemViewType and every insert or remove
 * notification are worked out from it. The footer moves through a small status cycle: binding it
 * in DEFAULT marks it LOADING and asks the RequestLoadMoreListener for a page, and the caller then
 * reports back with loadMoreComplete, loadMoreFail or loadMoreEnd. No footer appears until
 * setOnLoadMoreListener has been called and the list has at least one row. Row clicks are wired
 * once per holder in onCreateViewHolder.
 */
package com.nx.kv.projectstructureutils.base.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list: one row layout, bound in convert, with item, child and long
 * click listeners, and an optional load-more footer that asks its listener for the next page when
 * it comes into view.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * getItemViewType returns this for every position at or past mData.size(); rows get the
     * default type from the superclass.
     */
    public static final int LOADING_VIEW = 0x00000222;

    /**
     * In DEFAULT the next bind of the footer asks for a page; LOADING stops rebinds from asking
     * again while a request is out; END shows the no-more text; FAIL shows the retry text and
     * waits for a tap.
     */
    private static final int STATUS_DEFAULT = 1;
    private static final int STATUS_LOADING = 2;
    private static final int STATUS_END = 3;
    private static final int STATUS_FAIL = 4;

    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first holder is
     * created.
     */
    protected Context mContext;
    protected int mLayoutResId;
    /**
     * Never null: the constructors and setNewData put an empty list in place of null.
     */
    protected List<T> mData;

    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private RecyclerView mRecyclerView;
    /**
     * The footer needs all three flags to line up: mLoadMoreEnable on, and not the pair
     * mNextLoadEnable off with mLoadMoreEndGone on (which is what loadMoreEnd(true) sets).
     */
    private boolean mLoadMoreEnable = false;
    private boolean mNextLoadEnable = false;
    private boolean mLoadMoreEndGone = false;
    private int mLoadMoreStatus = STATUS_DEFAULT;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.mLayoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        // Returns null for a position outside 0..size-1 instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Shows a new list (kept, not copied) and opens load-more again. */
    public void setNewData(@Nullable List<T> data) {
        // The load-more flags are reset only when a listener is set, so a new list gets its footer
        // back after an earlier loadMoreEnd.
        this.mData = data == null ? new ArrayList<T>() : data;
        if (mRequestLoadMoreListener != null) {
            mNextLoadEnable = true;
            mLoadMoreEnable = true;
            mLoadMoreEndGone = false;
            mLoadMoreStatus = STATUS_DEFAULT;
        }
        notifyDataSetChanged();
    }

    public void addData(@NonNull T data) {
        // The footer count is read before adding because an empty list has no footer: with a
        // listener set, adding to an empty list takes the count from 0 to 1, so the footer is also
        // announced at position 1.
        int footer = getLoadMoreViewCount();
        mData.add(data);
        notifyItemInserted(mData.size() - 1);
        // the load-more footer arrives with the first row
        if (footer < getLoadMoreViewCount()) notifyItemInserted(mData.size());
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        int footer = getLoadMoreViewCount();
        mData.addAll(newData);
        // The new rows start where the old list ended; for example 3 rows plus 2 new ones are
        // inserted at position 3 with a count of 2.
        notifyItemRangeInserted(mData.size() - newData.size(), newData.size());
        if (footer < getLoadMoreViewCount()) notifyItemInserted(mData.size());
    }

    public void remove(int position) {
        int footer = getLoadMoreViewCount();
        // The position must lie within 0..size-1, or the list throws.
        mData.remove(position);
        notifyItemRemoved(position);
        // the load-more footer leaves with the last row
        if (footer > getLoadMoreViewCount()) notifyItemRemoved(mData.size());
        // Rows after the removed one are rebound so that they see their new positions.
        notifyItemRangeChanged(position, mData.size() - position);
    }

    @Override
    public int getItemCount() {
        return mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? super.getItemViewType(position) : LOADING_VIEW;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == LOADING_VIEW) {
            TextView footer = new TextView(mContext);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            // A padding of 12 dp in pixels; at a density of 2 this is 24 px.
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            // After a failed page a tap on the footer asks for it again.
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a failed footer reacts. Setting it back to DEFAULT and rebinding it
                    // makes onBindViewHolder ask for the page again.
                    if (mLoadMoreStatus == STATUS_FAIL) {
                        mLoadMoreStatus = STATUS_DEFAULT;
                        notifyItemChanged(mData.size());
                    }
                }
            });
            // The footer holder gets no adapter link and no item click or long-click listeners.
            return (K) new BaseViewHolder(footer);
        }
        final K holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
        holder.adapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives while the row has no layout position, such as during its
                // removal, is dropped.
                if (mOnItemClickListener != null && holder.getLayoutPosition() != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false without a listener, so the long click is not consumed.
                return mOnItemLongClickListener != null && holder.getLayoutPosition() != RecyclerView.NO_POSITION
                        && mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, holder.getLayoutPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (holder.getItemViewType() != LOADING_VIEW) {
            convert(holder, getItem(position));
            return;
        }
        ((TextView) holder.itemView).setText(mLoadMoreStatus == STATUS_END ? "没有更多数据了"
                : mLoadMoreStatus == STATUS_FAIL ? "加载失败，点击重试" : "加载中...");
        // The status is set to LOADING before the listener is called, so a rebind while the page
        // is on its way does not ask twice.
        if (mLoadMoreStatus == STATUS_DEFAULT) {
            mLoadMoreStatus = STATUS_LOADING;
            if (mRecyclerView != null) {
                // Posting runs the listener after the current bind, so it can change the data and
                // notify the adapter outside the layout pass.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRequestLoadMoreListener.onLoadMoreRequested();
                    }
                });
            } else {
                // Without a RecyclerView the listener is called at once, from inside the bind.
                mRequestLoadMoreListener.onLoadMoreRequested();
            }
        }
    }

    /** 1 while the footer is shown: a listener is set, load-more is on, and there are rows. */
    private int getLoadMoreViewCount() {
        if (mRequestLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        // After loadMoreEnd(false) the footer stays to show the end text; only loadMoreEnd(true)
        // hides it.
        return !mNextLoadEnable && mLoadMoreEndGone ? 0 : 1;
    }

    /** The listener is asked for the next page (posted to recyclerView) when the footer shows. */
    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        // Nothing is notified here; the footer shows once the data or layout next changes.
        this.mRequestLoadMoreListener = requestLoadMoreListener;
        this.mRecyclerView = recyclerView;
        mNextLoadEnable = true;
        mLoadMoreEnable = true;
        mLoadMoreStatus = STATUS_DEFAULT;
    }

    public void setEnableLoadMore(boolean enable) {
        // The count is compared before and after the change so that only the footer's own insert
        // or removal is announced; turning it back on resets it to DEFAULT so that it asks for a
        // page.
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(mData.size());
        } else if (oldCount == 0 && newCount == 1) {
            mLoadMoreStatus = STATUS_DEFAULT;
            notifyItemInserted(mData.size());
        }
    }

    /** The page arrived and more may follow: the footer asks again when it next shows. */
    public void loadMoreComplete() {
        // Without a footer there is nothing to update.
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mNextLoadEnable = true;
        mLoadMoreStatus = STATUS_DEFAULT;
        notifyItemChanged(mData.size());
    }

    /** The page failed: the footer says so and a tap on it asks again. */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoadMoreStatus = STATUS_FAIL;
        notifyItemChanged(mData.size());
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more pages: the footer says so, or goes away when gone is true. */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        // Once mNextLoadEnable is false, gone=true brings the footer count to 0, so it is
        // announced as removed at position mData.size().
        mNextLoadEnable = false;
        mLoadMoreEndGone = gone;
        mLoadMoreStatus = STATUS_END;
        if (gone) {
            notifyItemRemoved(mData.size());
        } else {
            notifyItemChanged(mData.size());
        }
    }

    public final void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Child views are wired to this listener by BaseViewHolder.addOnClickListener.
     */
    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public final OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public final OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * Returning true consumes the long click.
         */
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    /**
     * Called from the footer's bind when the status is DEFAULT.
     */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
