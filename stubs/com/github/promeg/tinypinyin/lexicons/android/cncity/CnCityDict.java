// Stand-in for TinyPinyin's city lexicon (com.github.promeg:tinypinyin-lexicons-android-cncity, not
// served): the members the app calls. A small lexicon of Chinese place names whose characters are
// read other than usual.
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

import com.github.promeg.pinyinhelper.PinyinDict;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CnCityDict implements PinyinDict {

    private static final String[] ENTRIES = {
            "重庆", "CHONG QING", "长沙", "CHANG SHA", "长春", "CHANG CHUN", "长治", "CHANG ZHI",
            "长汀", "CHANG TING", "厦门", "XIA MEN", "蚌埠", "BENG BU", "六安", "LU AN", "乐山", "LE SHAN",
            "乐亭", "LAO TING", "丽水", "LI SHUI", "丽江", "LI JIANG", "台州", "TAI ZHOU", "朝阳", "CHAO YANG",
            "亳州", "BO ZHOU", "东莞", "DONG GUAN", "番禺", "PAN YU", "铅山", "YAN SHAN", "尉氏", "YU SHI",
            "单县", "SHAN XIAN", "曲阜", "QU FU", "洪洞", "HONG TONG", "涡阳", "GUO YANG", "莎车", "SHA CHE",
            "蔚县", "YU XIAN", "浚县", "XUN XIAN", "荥阳", "XING YANG", "枞阳", "ZONG YANG", "歙县", "SHE XIAN",
            "大冶", "DA YE", "西藏", "XI ZANG", "牟平", "MU PING", "黄陂", "HUANG PI", "吴堡", "WU BU",
            "泌阳", "BI YANG", "茌平", "CHI PING", "宿迁", "SU QIAN", "宿州", "SU ZHOU", "漯河", "LUO HE",
    };

    private static volatile CnCityDict instance;
    private final Map<String, String[]> readings = new HashMap<>();

    private CnCityDict() {
        for (int i = 0; i < ENTRIES.length; i += 2) {
            readings.put(ENTRIES[i], ENTRIES[i + 1].split(" "));
        }
    }

    /**
     * The context is ignored and readings come only from the short ENTRIES table, whereas the
     * library's city lexicon loads a far longer list from an asset through the context.
     */
    public static CnCityDict getInstance(Context context) {
        if (instance == null) {
            synchronized (CnCityDict.class) {
                if (instance == null) instance = new CnCityDict();
            }
        }
        return instance;
    }

    @Override
    public Set<String> words() {
        return Collections.unmodifiableSet(readings.keySet());
    }

    @Override
    public String[] toPinyin(String word) {
        return readings.get(word);
    }
}
