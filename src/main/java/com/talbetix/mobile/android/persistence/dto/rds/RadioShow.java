/*
 * Holds the Rds text from one radio channel's entry in the now-playing JSON.
 */
package com.talbetix.mobile.android.persistence.dto.rds;

import com.google.gson.annotations.SerializedName;

public class RadioShow {

    @SerializedName("Rds")
    public String rds;

}
