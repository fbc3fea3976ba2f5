/*
 * Maps the six channel entries of the live channel JSON onto Channel fields by their JSON keys. A
 * key missing from the JSON leaves its field null, and LrtChannelProvider skips such fields.
 */
package com.talbetix.mobile.android.persistence.dto.channels;

import com.google.gson.annotations.SerializedName;
import com.talbetix.mobile.android.engine.entities.Channel;

public class Data {

    @SerializedName("LTV1")
    public Channel televizija;
    @SerializedName("LTV2")
    public Channel kultura;
    @SerializedName("WORLD")
    public Channel lituanica;
    @SerializedName("LR")
    public Channel radijas;
    @SerializedName("Klasika")
    public Channel klasika;
    @SerializedName("Opus")
    public Channel opus;

}
