/*
 * Guice module that binds HttpClientService to ApiGuardDecorator for all injections.
 */
package com.cylavel.mfm.modules;

import com.google.inject.AbstractModule;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.mfm.apiguard.ApiGuardDecorator;

public class ApiGuardModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(HttpClientService.class).to(ApiGuardDecorator.class);
    }
}
