/*
 * Pairs a list of TV shows with a maximum day count. Both are kept exactly as passed in, the list
 * by reference.
 */
package com.talbetix.mobile.android.engine;

import com.talbetix.mobile.android.engine.entities.TvShow;

import java.util.List;

public class TvGuideMessage {

    private final List<TvShow> tvGuideList;
    private final int maxDays;

    public TvGuideMessage(List<TvShow> tvGuideList, int maxDays) {
        this.tvGuideList = tvGuideList;
        this.maxDays = maxDays;
    }

    public List<TvShow> getTvGuideList() {
        return tvGuideList;
    }

    public int getMaxDays() {
        return maxDays;
    }

}
