// Stand-in for IndexableRecyclerView (me.yokeyword:indexablerecyclerview, not served): the members the app
// calls, on the support RecyclerView.
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Rows shown above the indexed groups, under their own entry [index] of the index bar. */
public abstract class IndexableHeaderAdapter<T> {

    final String index;
    final String indexTitle;
    final List<T> datas;

    public IndexableHeaderAdapter(String index, String indexTitle, List<T> datas) {
        this.index = index;
        this.indexTitle = indexTitle;
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    /** The RecyclerView view type of this header's rows; distinct per header. */
    public abstract int getItemViewType();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);
}
