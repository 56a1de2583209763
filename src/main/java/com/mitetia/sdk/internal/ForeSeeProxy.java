/*
 * Static helpers over ForeSee: configuration comes from the inherited getSDKConfiguration, and
 * environment reads and writes go through the Environment singleton.
 */
package com.mitetia.sdk.internal;

import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.common.configuration.Configuration;
import com.mitetia.sdk.common.environment.Environment;

public class ForeSeeProxy extends ForeSee {
	/**
	 * Get the Configuration object
	 */
	public static Configuration getConfiguration(){
		return getSDKConfiguration();
	}

	public static Environment.EnvTypes getEnvironment(){
		return Environment.instance().getEnvironment();
	}

	public static void setEnvironment(Environment.EnvTypes envToSet){
		Environment.instance().setEnvironment(envToSet);
	}

	/**
	 * Overwrites the inherited static instance and config fields outright, letting tests inject a
	 * facade and a configuration.
	 */
	public static void createInstanceForTests(ForeSeeFacade instance, Configuration config){
		ForeSeeProxy.instance = instance;
		ForeSeeProxy.config = config;
	}

}
