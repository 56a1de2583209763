/*
 * Builds two shared Gson instances for event payloads. Both format Dates in UTC through a
 * DateAdapter and handle BaseEvent values through EventTypeAdapter. The with-type instance adds an
 * internalType field holding the event's class name, so reading can rebuild the concrete subclass
 * via Class.forName. The without-type instance omits that field and also writes null fields;
 * EventScheduler uses it for transmission. Each instance is built on first request and reused.
 */
package com.mitetia.sdk.common.serialization;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.payload.BaseEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventJson {
	public static final String INTERNAL_TYPE_KEY = "internalType";
	static final String EMPTY = "";
	private static Gson gsonWithType;
	private static Gson gsonWithoutType;

	/**
	 * Registered for BaseEvent itself, so Gson uses it where the declared type is BaseEvent, such
	 * as a field or list element of that type, but not for values declared as a concrete subclass.
	 */
	private static class EventTypeAdapter implements JsonDeserializer,
											 JsonSerializer {
		boolean includeType = true;
		public EventTypeAdapter(boolean includeType){
			this.includeType = includeType;
		}

		public BaseEvent readEvent(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			JsonObject jsonObject = json.getAsJsonObject();

			JsonElement elementType = jsonObject.get(INTERNAL_TYPE_KEY);
			// Without a type tag the event cannot be rebuilt, so null is returned in its place
			// instead of throwing.
			if (elementType==null) {
				SdkLogger.logWhenEnabled(SdkLogger.LogLevel.WARN,
						LogTags.EVENTS,
						"Error de-serializing event object:" + jsonObject.toString());
				return null;
			}
			String type = elementType.getAsString();
			try {
				// Deserializing with the named class, not BaseEvent, lets Gson fill the subclass's
				// fields without choosing this adapter again.
				return (BaseEvent) context.deserialize(json, Class.forName(type));
			} catch (ClassNotFoundException cnfe) {
				throw new JsonParseException("Unknown element type: " + type, cnfe);
			}
		}

		public JsonElement writeEvent(BaseEvent src, Type typeOfSrc, JsonSerializationContext context) {
			// Serializing with the runtime class likewise avoids re-entering this adapter and
			// picks up the subclass's own fields.
			JsonObject jsonObject = context.serialize(src,src.getClass()).getAsJsonObject();
			if(includeType){
				// The tag is the canonical class name that readEvent later passes to
				// Class.forName.
				jsonObject.add(INTERNAL_TYPE_KEY, new JsonPrimitive(src.getClass().getCanonicalName()));
			}
			return jsonObject;
		}

		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			return readEvent(json, typeOfT, context);
		}

		@Override
		public JsonElement serialize(Object src, Type typeOfSrc,JsonSerializationContext context) {
			return writeEvent((BaseEvent) src, typeOfSrc, context);
		}
	}

	private static class DateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

		private final DateFormat formatter = new SimpleDateFormat(EMPTY,
				Locale.CANADA);

		public DateAdapter() {
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		/**
		 * Synchronized because one SimpleDateFormat serves every call through its Gson, and that
		 * class keeps mutable state while parsing and formatting.
		 */
		@Override
		public synchronized Date deserialize(JsonElement json,
				Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			try {
				return formatter.parse(json.getAsString());
			}
			catch (ParseException e) {
				throw new JsonParseException(e);
			}
		}

		@Override
		public synchronized JsonElement serialize(Date date, Type type,
				JsonSerializationContext jsonSerializationContext) {
			return new JsonPrimitive(formatter.format(date));
		}
	}

	public static Gson getGsonWithType() {
		if (gsonWithType == null) {
			gsonWithType = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).registerTypeAdapter(BaseEvent.class, new EventTypeAdapter(true)).create();
		}
		return gsonWithType;
	}

	public static Gson getGsonWithoutType() {
		if (gsonWithoutType == null) {
			gsonWithoutType = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).registerTypeAdapter(BaseEvent.class, new EventTypeAdapter(false)).serializeNulls().create();
		}
		return gsonWithoutType;
	}
}
// End EventJson.java
