/*
 * Reads configuration JSON from the app's assets or raw resources, parses it with Gson into the
 * type a subclass names, validates it and, for Configuration results, stamps a hash. Subclasses
 * supply the target type, the deserializer and the default file name. The one-argument
 * loadFromConfigFile tries the asset N.json first and then the raw resource N, and both readers
 * end in loadFromJSON. Read failures surface as IOException and parse failures as
 * JsonSyntaxException, except in the one-argument loadFromConfigFile, which logs either and
 * returns null.
 */
package com.mitetia.sdk.common.configuration;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.utils.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public abstract class BaseConfigurationLoader<T> {

	abstract Type getConfigurationType();
	abstract JsonSerializer<T> getSerializer();
	/**
	 * May return null, in which case loadFromJSON parses with Gson's default reflection and no
	 * custom adapter.
	 */
	abstract JsonDeserializer<T> getDeserializer();
	/**
	 * Base name without extension: loadFromConfigFile adds ".json" for the asset lookup and uses
	 * it bare as the raw resource name.
	 */
	abstract String getConfigurationFileName();

	public T loadFromConfigAsset(Context context, String filename) throws IOException{
		StringBuilder sb = new StringBuilder();
		String line = null;
		AssetManager am = context.getAssets();

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(am.open(filename)));
			try {
				while ((line = reader.readLine()) != null) {
					// Each line is rejoined with CRLF, so a file holding "{", a newline and "}"
					// becomes "{", CRLF, "}", CRLF, and this rebuilt text, not the file bytes, is
					// what loadFromJSON parses and hashes.
					sb.append(line).append("\r\n");
				}
			}
			catch (IOException e) {
				SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"Error reading configuration file", e);
				throw new IOException("Error reading configuration file");
			}
			finally {
				try {
					reader.close();
				}
				catch (Exception e) {
					SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,e.getMessage(),e);
				}
			}
		}
		catch (IOException ioe) {
			// This outer handler also catches the IOException rethrown by the read handler, so a
			// read error also reaches the caller as "not found".
			SdkLogger.logWhenEnabled(SdkLogger.LogLevel.WARN, LogTags.CONFIG,String.format("Configuration file, %s, not found in assets", filename));
			throw new IOException(String.format("Configuration file, %s, not found", filename));
		}


		return loadFromJSON(sb.toString());
	}

	/**
	 * Returns null when neither location holds the file or its content cannot be parsed, after
	 * logging guidance; callers must check for null.
	 */
	public T loadFromConfigFile(Context context){
		T configuration = null;

		try {
			configuration = loadFromConfigFile(context, getConfigurationFileName());
		}
		catch (IOException ioe) {
			// Error loading configuration file
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"Error loading ForeSee configuration; ForeSee SDK will not start");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"-------------------------------------------------------");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"There was an error accessing the default ForeSee");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,String.format("configuration file (%s.json)", ConfigurationLoader.getInstance().getConfigurationFileName()));
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"Please make sure you have included this file in your app.");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"For detailed instructions on how to do this, please refer ");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"to the Quick Start section of the documentation");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"-------------------------------------------------------");
		}
		catch (JsonSyntaxException jse) {
			// Error parsing configuration file
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"ForeSee configuration is formatted incorrectly; ForeSee SDK will not start");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"-------------------------------------------------------");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"Caused by: " + jse.getCause().getLocalizedMessage());
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"-------------------------------------------------------");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"Please make sure you run your configuration through a");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"JSON syntax analysis tool before adding to your app");
			SdkLogger.logMessage(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"-------------------------------------------------------");
		}

		return configuration;
	}
	/**
	 * If the configuration file was malformed, throw the exception. If not found, try again
	 * with another location. If not found by then, throw the exception
	 */
	public T loadFromConfigFile(Context context, String fileName) throws IOException{
		T configuration = null;
		try {
			// For a name such as settings, the asset settings.json is tried first; only an
			// IOException from that lookup moves on to the raw resource settings.
			configuration = loadFromConfigAsset(context,fileName + ".json");
		}
		catch (IOException ioe) {
			try {
				configuration = loadFromConfigResource(context, fileName);
			}
			catch (IOException ioe2) {
				throw new IOException(String.format("Configuration file, %s, not found", fileName));
			}
			catch (JsonSyntaxException jse2) {
				throw new JsonSyntaxException(String.format("Configuration file, %s, was malformed", fileName), jse2);
			}
		}
		catch (JsonSyntaxException jse) {
			// A malformed asset is not retried from resources; its parse error is rethrown with
			// the file name and the original as cause.
			throw new JsonSyntaxException(String.format("Configuration file, %s, was malformed", fileName),jse);
		}
		return configuration;
	}

	public T loadFromConfigResource(Context context, String fileName) throws IOException{

		StringBuilder sb = new StringBuilder();
		String line = null;
		Resources res = context.getResources();
		String error = String.format("Configuration file, %s, not found in resources", fileName);

		BufferedReader reader = null;

		try {
			// getIdentifier returns 0 when no raw resource has this name, and openRawResource then
			// throws Resources.NotFoundException, which the catch-all below turns into
			// IOException.
			int identifier = context.getResources().getIdentifier(fileName,"raw",context.getPackageName());
			reader = new BufferedReader(
							new InputStreamReader(res.openRawResource(identifier)) );
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\r\n");
				}
			}

			catch (IOException e) {
				SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"Error reading configuration file", e);
				throw new IOException("Error reading configuration file");
			}

			finally {
				try {
					reader.close();
				}
				catch (Exception e) {
					SdkLogger.logWhenEnabled(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,e.getMessage(),e);
				}
			}

		}
		catch (Exception ioe) {
			// Catching Exception rather than IOException also converts that runtime not-found
			// error; as in the asset reader, a read error is reported as not found too.
			SdkLogger.logWhenEnabled(SdkLogger.LogLevel.WARN, LogTags.CONFIG,error);
			throw new IOException(error);
		}


		return loadFromJSON(sb.toString());

	}



	/**
	 * Builds a fresh Gson on every call; input that Util.isBlank reports as blank throws
	 * JsonSyntaxException before any parsing.
	 */
	public T loadFromJSON(String jsonString){

		if(Util.isBlank(jsonString)) throw new JsonSyntaxException("Empty JSON string cannot be parsed.");

		Gson gson = null;
		T configuration = null;

		GsonBuilder builder = new GsonBuilder();

		if(getDeserializer() != null){
			builder.registerTypeAdapter(getConfigurationType(),getDeserializer());
		}

		gson = builder.create();

		try {
			configuration = gson.fromJson(jsonString, getConfigurationType());
		}
		catch (Exception e) {
			// Any failure from Gson, including one thrown by the deserializer, is rethrown as a
			// JsonSyntaxException without the original cause, which is only logged here.
			SdkLogger.logException(SdkLogger.LogLevel.ERROR, LogTags.CONFIG,"Error processing config JSON:", e );
			throw new JsonSyntaxException("Something went wrong while parsing config JSON. (JSON string malformed?)");
		}

		ConfigurationValidator validator = new ConfigurationValidator();
		// Validation runs on the raw string only after parsing succeeds, and a failed check only
		// logs a warning; the parsed configuration is still returned.
		if(!validator.validate(jsonString)) {
			SdkLogger.logMessage(SdkLogger.LogLevel.WARN, LogTags.SDK_LIB,"JSON string contains some errors in the settings.");
		}

		// Only Configuration results get a hash, computed by Util.sha256 over the exact string
		// parsed, so its input includes the CRLF endings the readers add.
		if(configuration instanceof Configuration ) {
			((Configuration) configuration).setSha256Hash(Util.sha256(jsonString));
		}

		return configuration;
	}
}
