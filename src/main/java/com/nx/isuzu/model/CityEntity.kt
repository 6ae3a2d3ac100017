package com.nx.isuzu.model

import me.yokeyword.indexablerv.IndexableEntity

/**
 * A city of the city pickers, indexed by the pinyin of its nick.
 */
class CityEntity(var nick: String?, var name: String?) : IndexableEntity {
    var pinyin: String? = null

    override fun getFieldIndexBy(): String? = nick

    override fun setFieldIndexBy(indexField: String?) {
        nick = indexField
    }

    override fun setFieldPinyinIndexBy(pinyin: String?) {
        this.pinyin = pinyin
    }
}
