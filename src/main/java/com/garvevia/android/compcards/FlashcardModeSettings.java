/*
 * Holds a single flag, fixed at construction and read through isStarredOnly, with no setter.
 */
package com.garvevia.android.compcards;

public class FlashcardModeSettings {
    private boolean starredOnly;

    public FlashcardModeSettings(boolean starredOnly) {
        this.starredOnly = starredOnly;
    }

    public boolean isStarredOnly() {
        return starredOnly;
    }

}
