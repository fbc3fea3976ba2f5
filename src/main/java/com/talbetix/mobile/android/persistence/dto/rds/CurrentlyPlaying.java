/*
 * Gson target for the now-playing JSON. It maps the keys of three radio channels, which contain
 * spaces, to RadioShow fields; a missing key leaves its field null.
 */
package com.talbetix.mobile.android.persistence.dto.rds;

import com.google.gson.annotations.SerializedName;

public class CurrentlyPlaying {

    @SerializedName("Current LR1")
    public RadioShow radijasCurrentRadioShow;
    @SerializedName("Current KLASIKA")
    public RadioShow klasikaCurrentRadioShow;
    @SerializedName("Current OPUS")
    public RadioShow opusCurrentRadioShow;

}
