/*
 * Top-level Gson wrapper for the live channel list JSON, holding its nested response object.
 */
package com.talbetix.mobile.android.persistence.dto.channels;

public class Channels {

    public Response response;

}
