/*
 * Defines the string command codes, such as LOCK_DOOR, as constants on an annotation type.
 */
package com.nx.isuzu.utils;

public @interface BlueCmdAnnotation {
    String LOCK_DOOR = "11100";
    String OPEN_DOOR = "11101";
    String OPEN_TRUNK = "11103";
    String SEARCH_FLASH = "11102";
    String DOWN_WINDOW = "11104";
    String UP_WINDOW = "11105";
}
