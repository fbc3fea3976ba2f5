/*
 * Models one playable channel: Gson fills the stream URI, type and clip id from JSON, and skips
 * the transient fields, which are filled later by initAsLrtChannel and the TV-show setters.
 * getStreams pairs the URI and clip id into one Stream, and isRadio derives the channel kind from
 * the type string.
 */
package com.talbetix.mobile.android.engine.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class Channel {

    @SerializedName("content") private final String streamUri;
    @SerializedName("type") private final String type;

    /**
     * Read from the JSON key "id" but kept as a string clip id, separate from the numeric
     * transient id below.
     */
    @SerializedName("id") private final String clip_id;
    // not included, transient
    private transient int id;

    private transient String name;
    private transient int logoResourceId;

    private transient TvShow currentTvShow;
    private transient TvShow nextTvShow;

    private transient List<TvShow> tvShows;

    public Channel(String channelName, String streamUri, String type, String clip_id) {
        this.name = channelName;
        this.streamUri = streamUri;
        this.type = type;
        this.clip_id = clip_id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The list always holds exactly one Stream and cannot be modified.
     */
    public List<Stream> getStreams() {
        return Collections.singletonList(new Stream(streamUri, clip_id));
    }

    /**
     * The match ignores case, so "Radio" or "RADIO" count, and a null type gives false instead of
     * throwing.
     */
    public boolean isRadio() {
        return "radio".equalsIgnoreCase(type);
    }

    /**
     * Overwrites the name set by the constructor, so call this after construction when the enum's
     * display name should replace it.
     */
    public void initAsLrtChannel(LrtChannel lrtChannel) {
        this.id = lrtChannel.getId();
        this.name = lrtChannel.getDisplayName();
        this.logoResourceId = lrtChannel.getLogoResourceId();
    }

    public int getId() {
        return id;
    }

    public int getLogoResourceId() {
        return logoResourceId;
    }

    public TvShow getCurrentTvShow() {
        return currentTvShow;
    }

    public void setCurrentTvShow(TvShow currentTvShow) {
        this.currentTvShow = currentTvShow;
    }

    public TvShow getNextTvShow() {
        return nextTvShow;
    }

    public void setNextTvShow(TvShow nextTvShow) {
        this.nextTvShow = nextTvShow;
    }

    public List<TvShow> getTvShows() {
        return tvShows;
    }

    public void setTvShows(List<TvShow> tvShows) {
        this.tvShows = tvShows;
    }

}
