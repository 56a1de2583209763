/*
 * Supplies the Configuration type, its deserializer and the default file name to the base loader,
 * and as a lazily created singleton keeps the last configuration it parsed.
 */
package com.mitetia.sdk.common.configuration;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ConfigurationLoader extends BaseConfigurationLoader<Configuration>{
	static ConfigurationLoader instance;
	private static final String DEFAULT_CONFIG_FILE = "foresee_configuration";
	private static final String DEFAULT_JSON_STRING = String.format(
			"",
			"clientId","");

	private Configuration currentConfiguration;

	public static ConfigurationLoader getInstance(){
		if(instance == null){
			instance = new ConfigurationLoader();
		}
		return instance;
	}

	@Override
	Type getConfigurationType() {
		return Configuration.class;
	}

	@Override
	JsonSerializer<Configuration> getSerializer() {
		return new Configuration.ConfigurationSerializer();
	}

	@Override
	JsonDeserializer<Configuration> getDeserializer() {
		return new Configuration.ConfigurationDeserializer();
	}

	public Configuration getCurrentConfiguration() {
		return currentConfiguration;
	}

	@Override
	String getConfigurationFileName() {
		return DEFAULT_CONFIG_FILE;
	}

	@Override
	public Configuration loadFromJSON(String jsonString){
		if(jsonString.length() > 0) System.out.println("Configuration:" + jsonString);

		// currentConfiguration changes only when parsing succeeds; if the base method throws, the
		// previous value stays.
		currentConfiguration = super.loadFromJSON(jsonString);
		return currentConfiguration;
	}

	/**
	 * Parses the built-in default string through the same override, so its result also replaces
	 * the current configuration.
	 */
	public Configuration loadWithoutMeasures() {
		return loadFromJSON(DEFAULT_JSON_STRING);
	}
}
