// Stand-in for TinyPinyin (com.github.promeg:tinypinyin, not served): the members the app calls.
package com.github.promeg.pinyinhelper;

import java.util.Set;

/** A lexicon of words whose reading differs from their characters' usual ones. */
public interface PinyinDict {
    Set<String> words();

    /** One upper-case syllable per character of [word]. */
    String[] toPinyin(String word);
}
