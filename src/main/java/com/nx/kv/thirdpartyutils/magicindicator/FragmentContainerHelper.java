package com.nx.kv.thirdpartyutils.magicindicator;

/**
 * Keeps the selected page of a fragment container and the one shown before it, for the
 * indicators that follow the container.
 */
public class FragmentContainerHelper {
    private int selectedIndex;
    private int lastIndex;

    /**
     * Selecting the page already shown changes nothing.
     */
    public void handlePageSelected(int selectedIndex, boolean smooth) {
        if (this.selectedIndex == selectedIndex) {
            return;
        }
        lastIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
    }
}
