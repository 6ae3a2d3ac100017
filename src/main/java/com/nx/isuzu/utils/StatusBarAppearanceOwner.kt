/*
 * Lets an activity choose the status bar setting used by StatusBarAppearanceHelper.
 */
package com.nx.isuzu.utils

interface StatusBarAppearanceOwner {
    fun useLightStatusBarIcons(): Boolean
}
