/*
 * Fixed set of channels, each pairing a numeric id with a display name and a drawable logo;
 * Channel.initAsLrtChannel copies these three values, and TvShow.getChannelId returns these ids.
 */
package com.talbetix.mobile.android.engine.entities;

import com.talbetix.mobile.android.lrt.R;

public enum LrtChannel {

    TELEVIZIJA(1, "LRT Televizija", R.drawable.televizija),
    KULTURA(2, "LRT Plius", R.drawable.kultura),
    LITUANICA(455, "LRT Lituanica", R.drawable.lituanica),
    RADIJAS(448, "LRT Radijas", R.drawable.radijas),
    KLASIKA(447, "LRT Klasika", R.drawable.klasika),
    OPUS(449, "LRT Opus", R.drawable.opus);

    private final int id;
    private final String displayName;
    private final int logoResourceId;

    private LrtChannel(int id, String displayName, int logoResourceId) {
        this.id = id;
        this.displayName = displayName;
        this.logoResourceId = logoResourceId;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
    	return displayName;
    }
    
    public int getLogoResourceId() {
        return logoResourceId;
    }

    /**
     * Returns the display name, so a constant shows as e.g. "LRT Opus" wherever it is turned into
     * text.
     */
    @Override
    public String toString() {
    	return getDisplayName();
    }

}
