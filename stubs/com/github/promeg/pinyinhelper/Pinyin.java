// Stand-in for TinyPinyin (com.github.promeg:tinypinyin, not served): the members the app calls.
// Single characters are read with the served pinyin4j (com.belerweb:pinyin4j), first reading, upper
// case, no tone; words of the dictionaries given to init() take their own readings (longest match
// first), as in "重庆" -> CHONG QING.
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

public final class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    private static volatile List<PinyinDict> dicts = new ArrayList<>();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private Pinyin() {
    }

    public static void init(Config config) {
        dicts = config == null ? new ArrayList<PinyinDict>() : new ArrayList<>(config.dicts);
    }

    public static Config newConfig() {
        return new Config();
    }

    public static boolean isChinese(char c) {
        return readings(c) != null;
    }

    /** The reading of [c]; a character that is not Chinese stays as it is. */
    public static String toPinyin(char c) {
        String[] readings = readings(c);
        return readings == null ? String.valueOf(c) : readings[0];
    }

    /** The readings of each character (or dictionary word) of [str], joined by [separator]. */
    public static String toPinyin(String str, String separator) {
        if (str == null || str.isEmpty()) return str;
        List<String> syllables = new ArrayList<>();
        int i = 0;
        while (i < str.length()) {
            String word = null;
            PinyinDict wordDict = null;
            for (PinyinDict dict : dicts) {
                for (String candidate : dict.words()) {
                    if (str.startsWith(candidate, i) && (word == null || candidate.length() > word.length())) {
                        word = candidate;
                        wordDict = dict;
                    }
                }
            }
            if (word != null) {
                for (String syllable : wordDict.toPinyin(word)) syllables.add(syllable);
                i += word.length();
            } else {
                syllables.add(toPinyin(str.charAt(i)));
                i++;
            }
        }
        StringBuilder result = new StringBuilder();
        for (int k = 0; k < syllables.size(); k++) {
            if (k > 0) result.append(separator);
            result.append(syllables.get(k));
        }
        return result.toString();
    }

    private static String[] readings(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? null : readings;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Config {
        final List<PinyinDict> dicts = new ArrayList<>();

        public Config with(PinyinDict dict) {
            if (dict != null) dicts.add(dict);
            return this;
        }
    }
}
