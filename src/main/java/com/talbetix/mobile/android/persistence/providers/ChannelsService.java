/*
 * Declares a Retrofit endpoint that fetches the live channel list and decodes it with Gson into
 * Channels, together with one shared client instance.
 */
package com.talbetix.mobile.android.persistence.providers;

import com.talbetix.mobile.android.persistence.dto.channels.Channels;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public interface ChannelsService {
	
	@GET("/data-service/module/live")
	Call<Channels> getChannels();
	
	/**
	 * Created once with the interface; the server.url system property overrides the default host,
	 * and this default uses HTTPS while the other services default to HTTP.
	 */
	ChannelsService INSTANCE = new Retrofit.Builder()
			.baseUrl(System.getProperty("server.url", "https://www.lrt.lt"))
			.addConverterFactory(GsonConverterFactory.create())
			.build()
			.create(ChannelsService.class);
	
}
