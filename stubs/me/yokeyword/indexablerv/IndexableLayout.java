// Stand-in for IndexableRecyclerView (me.yokeyword:indexablerecyclerview, not served): the members the app
// calls, on the support RecyclerView.
// The entities are grouped by the first letter of the pinyin of getFieldIndexBy() (TinyPinyin),
// A-Z then '#', after the header rows; the index bar on the right scrolls to a group.
package me.yokeyword.indexablerv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Flattens the header adapters' rows and the adapter's entities into one row list, which a single
 * RecyclerView adapter serves and a drawn index bar mirrors. Each setAdapter, addHeaderAdapter,
 * setCompareMode or notifyDataSetChanged call rebuilds the whole list at once on the calling
 * thread and recomputes each entity's pinyin. A header's view type is matched by equality with its
 * getItemViewType. Only entity rows get a click listener, which reports the entity's index in the
 * given list and its current row.
 */
public class IndexableLayout extends FrameLayout {

    /** Groups are ordered by their first letter only. */
    public static final int MODE_FAST = 0;
    /** Groups are ordered by the whole pinyin. */
    public static final int MODE_ALL_LETTERS = 1;

    private static final int TYPE_TITLE = Integer.MAX_VALUE;
    private static final int TYPE_CONTENT = Integer.MAX_VALUE - 1;

    private final RecyclerView recyclerView;
    private final IndexBar indexBar;
    private final List<IndexableHeaderAdapter<?>> headerAdapters = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private final RowAdapter rowAdapter = new RowAdapter();
    private IndexableAdapter<? extends IndexableEntity> adapter;
    private TextView overlay;
    private int compareMode = MODE_FAST;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(context);
        int barWidth = (int) (24 * getResources().getDisplayMetrics().density);
        addView(indexBar, new LayoutParams(barWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(final IndexableAdapter<T> adapter) {
        if (this.adapter != null) this.adapter.setDataObserver(null);
        this.adapter = adapter;
        adapter.setDataObserver(new Runnable() {
            @Override
            public void run() {
                rebuild();
            }
        });
        recyclerView.setAdapter(rowAdapter);
        rebuild();
    }

    public <T> void addHeaderAdapter(IndexableHeaderAdapter<T> headerAdapter) {
        headerAdapters.add(headerAdapter);
        rebuild();
    }

    public void setCompareMode(int mode) {
        compareMode = mode;
        rebuild();
    }

    /** A large letter in the middle of the layout while the index bar is touched. */
    public void setOverlayStyle_Center() {
        if (overlay != null) return;
        float density = getResources().getDisplayMetrics().density;
        overlay = new TextView(getContext());
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(36);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(0x99000000);
        overlay.setVisibility(GONE);
        int size = (int) (72 * density);
        addView(overlay, new LayoutParams(size, size, Gravity.CENTER));
    }

    private void rebuild() {
        rows.clear();
        List<String> indexes = new ArrayList<>();
        for (IndexableHeaderAdapter<?> header : headerAdapters) {
            if (header.index != null) indexes.add(header.index);
            if (header.indexTitle != null) rows.add(Row.title(header.indexTitle, header.index));
            for (Object item : header.datas) rows.add(Row.header(header, item, header.index));
        }
        if (adapter != null) addEntities(adapter.getItems(), indexes);
        indexBar.setIndexes(indexes);
        rowAdapter.notifyDataSetChanged();
    }

    private void addEntities(List<? extends IndexableEntity> items, List<String> indexes) {
        List<Row> content = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            IndexableEntity entity = items.get(i);
            String field = entity.getFieldIndexBy() == null ? "" : entity.getFieldIndexBy().trim();
            String pinyin = Pinyin.toPinyin(field, "").toUpperCase(Locale.ROOT);
            entity.setFieldPinyinIndexBy(pinyin);
            String letter = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1);
            if (letter.charAt(0) < 'A' || letter.charAt(0) > 'Z') letter = "#";
            content.add(Row.content(entity, i, letter, pinyin));
        }
        Collections.sort(content, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                if (!a.index.equals(b.index)) {
                    if (a.index.equals("#")) return 1;
                    if (b.index.equals("#")) return -1;
                    return a.index.compareTo(b.index);
                }
                return compareMode == MODE_ALL_LETTERS ? a.pinyin.compareTo(b.pinyin) : 0;
            }
        });
        String current = null;
        for (Row row : content) {
            if (!row.index.equals(current)) {
                current = row.index;
                indexes.add(current);
                rows.add(Row.title(current, current));
            }
            rows.add(row);
        }
    }

    private void scrollToIndex(String index) {
        for (int i = 0; i < rows.size(); i++) {
            if (index.equals(rows.get(i).index)) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) manager).scrollToPositionWithOffset(i, 0);
                } else if (manager != null) {
                    manager.scrollToPosition(i);
                }
                return;
            }
        }
    }

    private static final class Row {
        int type;
        String index;
        String title;
        IndexableHeaderAdapter<?> header;
        Object item;
        int originalPosition = -1;
        String pinyin = "";

        static Row title(String title, String index) {
            Row row = new Row();
            row.type = TYPE_TITLE;
            row.title = title;
            row.index = index;
            return row;
        }

        static Row header(IndexableHeaderAdapter<?> header, Object item, String index) {
            Row row = new Row();
            row.type = header.getItemViewType();
            row.header = header;
            row.item = item;
            row.index = index;
            return row;
        }

        static Row content(IndexableEntity entity, int originalPosition, String index, String pinyin) {
            Row row = new Row();
            row.type = TYPE_CONTENT;
            row.item = entity;
            row.originalPosition = originalPosition;
            row.index = index;
            row.pinyin = pinyin;
            return row;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) return adapter.onCreateTitleViewHolder(parent);
            if (viewType == TYPE_CONTENT) return adapter.onCreateContentViewHolder(parent);
            for (IndexableHeaderAdapter<?> header : headerAdapters) {
                if (header.getItemViewType() == viewType) return header.onCreateContentViewHolder(parent);
            }
            throw new IllegalStateException("no adapter for view type " + viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Row row = rows.get(position);
            if (row.type == TYPE_TITLE) {
                adapter.onBindTitleViewHolder(holder, row.title);
            } else if (row.type == TYPE_CONTENT) {
                ((IndexableAdapter) adapter).onBindContentViewHolder(holder, (IndexableEntity) row.item);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IndexableAdapter.OnItemContentClickListener listener = adapter.getOnItemContentClickListener();
                        if (listener != null) {
                            listener.onItemClick(v, row.originalPosition, holder.getAdapterPosition(), row.item);
                        }
                    }
                });
            } else {
                ((IndexableHeaderAdapter) row.header).onBindContentViewHolder(holder, row.item);
            }
        }
    }

    /** The column of index letters; touching one scrolls to its group. */
    private final class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<String> indexes = new ArrayList<>();

        IndexBar(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        void setIndexes(List<String> indexes) {
            this.indexes = indexes;
            invalidate();
        }

        private float rowHeight() {
            return paint.getTextSize() * 1.4f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float top = (getHeight() - rowHeight() * indexes.size()) / 2f;
            for (int i = 0; i < indexes.size(); i++) {
                canvas.drawText(indexes.get(i), getWidth() / 2f, top + rowHeight() * (i + 1) - paint.descent(), paint);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (indexes.isEmpty()) return false;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (overlay != null) overlay.setVisibility(GONE);
                return true;
            }
            float top = (getHeight() - rowHeight() * indexes.size()) / 2f;
            int i = (int) ((event.getY() - top) / rowHeight());
            String index = indexes.get(Math.max(0, Math.min(i, indexes.size() - 1)));
            if (overlay != null) {
                overlay.setText(index);
                overlay.setVisibility(VISIBLE);
            }
            scrollToIndex(index);
            return true;
        }
    }
}
