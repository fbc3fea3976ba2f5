package com.talbetix.mobile.android.persistence.providers;

import com.talbetix.mobile.android.persistence.dto.epg.Epg;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;

public interface EpgService {
	
	@GET("/media/RDS/LTV2.XML")
	Call<Epg> getTvEpg();
	
	@GET("/media/RDS/Radio/radio.xml")
	Call<Epg> getRadioEpg();
	
	/**
	 * Both XML feeds parse into the same Epg type, so the provider can merge them into one list.
	 */
	EpgService INSTANCE = new Retrofit.Builder()
			.baseUrl(System.getProperty("server.url", "http://www.lrt.lt"))
			.addConverterFactory(SimpleXmlConverterFactory.create())
			.build()
			.create(EpgService.class);
}
