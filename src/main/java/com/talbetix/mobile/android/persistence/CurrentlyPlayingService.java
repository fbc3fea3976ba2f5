/*
 * Declares a Retrofit endpoint that fetches the radio now-playing file and decodes it with Gson
 * into CurrentlyPlaying, together with one shared client instance that RTManager calls.
 */
package com.talbetix.mobile.android.persistence;

import com.talbetix.mobile.android.persistence.dto.rds.CurrentlyPlaying;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public interface CurrentlyPlayingService {

    @GET("/media/RDS/Radio/LRRDS.txt")
    Call<CurrentlyPlaying> getCurrentlyPlayingOnRadio();

    /**
     * Built once, when the interface is first initialised; the server.url system property
     * overrides the built-in default host, and Gson parses the body as JSON even though the path
     * ends in .txt.
     */
    CurrentlyPlayingService INSTANCE = new Retrofit.Builder()
            .baseUrl(System.getProperty("server.url", "http://www.lrt.lt"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CurrentlyPlayingService.class);

}
