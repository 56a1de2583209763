/*
 * Builds Retrofit instances and the Jackson mapper they use for JSON bodies. createObjectMapper
 * holds the shared JSON conventions, and createRetrofit adds further options on top before wiring
 * the mapper, an RxJava 2 call adapter and the given OkHttp client together.
 */
package com.cylavel.mfm.network;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.cylavel.mfm.DateDeserializer;
import com.cylavel.mfm.DateSerializer;
import com.cylavel.mfm.EnumDeserializerModifier;
import com.cylavel.mfm.LocalDateDeserializer;
import com.cylavel.mfm.LocalDateSerializer;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Date;

import okhttp3.OkHttpClient;

import org.joda.time.LocalDate;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitFactory {

    public static Retrofit createRetrofit(OkHttpClient httpClient, String apiBaseUrl) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // NON_NULL omits null fields from serialized request bodies, and the extra module installs
        // EnumDeserializerModifier for reading enum values.
        ObjectMapper objectMapper = createObjectMapper()
                .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                .registerModule(new SimpleModule().setDeserializerModifier(new EnumDeserializerModifier()));
        return new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build();
    }

    public static ObjectMapper createObjectMapper() {
        return new ObjectMapper()
                .setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
                .registerModule(new SimpleModule()
                        .addDeserializer(LocalDate.class, new LocalDateDeserializer())
                        .addDeserializer(Date.class, new DateDeserializer())
                        .addSerializer(LocalDate.class, new LocalDateSerializer())
                        .addSerializer(Date.class, new DateSerializer())
                        .addSerializer(Enum.class, new UpperCamelEnumSerializer())
                );
    }
}
