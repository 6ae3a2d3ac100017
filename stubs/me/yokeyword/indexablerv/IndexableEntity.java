// Stand-in for IndexableRecyclerView (me.yokeyword:indexablerecyclerview, not served): the members the app
// calls, on the support RecyclerView.
package me.yokeyword.indexablerv;

/** An item of an indexed list: indexed by the pinyin of getFieldIndexBy(). */
public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
