/*
 * Middle layer of the live channel JSON, holding the data object with the per-channel entries.
 */
package com.talbetix.mobile.android.persistence.dto.channels;

public class Response {

    public Data data;

}
