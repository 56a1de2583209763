package com.cylavel.mfm.analytics;

import com.cylavel.common.lang.Functions;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.DateSerializer;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Encapsulates an analytics event and its meta fields. */
public class AnalyticsMetaEvent {
	public static final String RESULT_SUCCESS = "success";
	public static final String RESULT_CANCELED = "canceled";
	public static final String RESULT_FAILED = "failed";

	/** Meta data fields. */
	private final Map<AnalyticsMetaField<?>, Object> metaMap;

	/** Analytics event type. */
	private final EventType eventType;

	/** Action of the event. */
	@Nullable
	public String actionName;

	/** Result name of the event. */
	@Nullable
	public String resultName;

	/** Computes whether Event was a success. */
	@Nullable
	public Functions.Supplier<Boolean> successSupplier;

	/** Internal flag - whether the action is hidden (no action name). */
	private boolean hidden;

	/** @param eventType The analytics event type. */
	public AnalyticsMetaEvent(EventType eventType) {
		this.eventType = eventType;
		metaMap = new HashMap<>();
	}

	/**
	 * Decorates meta-data with the incoming values in order to prepare for the analytics processing.
	 * @param actionName          The name of the action
	 * @param resultName          The name of the result
	 * @param timestamp           The timestamp of the event
	 * @param successSupplier     Computes whether Event was a success.
	 * @param durationFunction    Computes the length of an event.
	 * @param serverTimeFunction  Computes a server time at any given time.
	 * @return this event
	 */
	@SuppressWarnings("unchecked")
	public AnalyticsMetaEvent populate(
			String actionName,
			String resultName,
			long timestamp,
			Functions.Supplier<Boolean> successSupplier,
			Functions.Function2<Long, Long> durationFunction,
			Functions.Function2<Long, Long> serverTimeFunction) {

		this.actionName = actionName;
		this.resultName = resultName;
		this.successSupplier = successSupplier;
		// An empty action marks the event hidden. Its ACTION attribute is then prefixed with "~"
		// in the payload.
		this.hidden = StringUtils.isEmpty(actionName);
		// This supplier is evaluated right away. The two suppliers below are stored and evaluated
		// only when the payload is built.
		put(AnalyticsMetaField.JAIL_BROKEN, BooleanUtils.isTrue(successSupplier.get()));
		put(AnalyticsMetaField.TIME_TO_END_OF_SESSION, (Functions.Supplier<Long>)() -> computeLong(durationFunction, timestamp));
		put(AnalyticsMetaField.TIMESTAMP_UTC, (Functions.Supplier<String>)() -> formatTimestamp(serverTimeFunction, timestamp));

		return this;
	}

	private static Long computeLong(Functions.Function2<Long, Long> longAndLongFunction, long value1) {
		return longAndLongFunction.apply(value1);
	}

	private static String formatTimestamp(Functions.Function2<Long, Long> longAndLongFunction, long value1) {
		return DateSerializer.formatDate(new Date(longAndLongFunction.apply(value1)));
	}

	/**
	 * Populates a meta field for the analytics event.
	 * @param field the field to store
	 * @param value the value to store in the field
	 * @param <T> the associated data type to use for this meta field to ensure strong typing
	 * @return this event for chaining puts
	 */
	public <T> AnalyticsMetaEvent put(AnalyticsMetaField<T> field, T value) {
		metaMap.put(field, value);
		return this;
	}

	/**
	 * Populates a meta field for the analytics event if the condtion is met.
	 * @param condition the condition required to be met before updating the event
	 * @param field the field to store
	 * @param value the value to store in the field
	 * @param <T> the associated data type to use for this meta field to ensure strong typing
	 * @return this event for chaining puts
	 */
	public <T> AnalyticsMetaEvent putIf(boolean condition, AnalyticsMetaField<T> field, T value) {
		if (condition) {
			metaMap.put(field, value);
		}
		return this;
	}

	/**
	 * Reads content for the associated field from analytics event; child fields read their parent's value.
	 * @param field The analytics field to read.
	 * @param <T> The data type for the field.
	 * @return The data value for the field.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(AnalyticsMetaField<T> field) {
		// Child fields share their parent's storage. For example, CATEGORY reads the value stored
		// under SCREEN.
		return (T)metaMap.get((field.getParent() == null) ? field : field.getParent());
	}

	/**
	 * Determines if the field is represented in the analytics event.
	 * @param field The analytics field to check.
	 * @return {@code true} when the field is found in the analytics event; {@code false} otherwise.
	 */
	public boolean contains(AnalyticsMetaField<?> field) {
		// A child field counts as present when its parent has a value.
		return metaMap.containsKey(field) || metaMap.containsKey(field.getParent());
	}

	JsonBuilder toPayload() {
		final JsonBuilder attributes = new JsonBuilder();
		forEachField(
				(field, o) -> addAttribute(attributes, field, o),
				this.eventType.getMwFields()
		);
		// Reads TIMESTAMP_UTC unconditionally, so populate must have run before the payload is
		// built.
		return new JsonBuilder()
				.putString("Type", this.eventType.getMwName())
				.putString(AnalyticsMetaField.TIMESTAMP_UTC.getName(), this.get(AnalyticsMetaField.TIMESTAMP_UTC).get())
				.putObject("Attributes", attributes)
				;

	}

	@SuppressWarnings("unchecked")
	private void addAttribute(JsonBuilder attributes, AnalyticsMetaField field, Object value) {

		// Attribute names are capitalized; null values are skipped.
		String capitalized = TextUtil.capitalize(field.getName());
		// List values are written as string arrays, and null values are skipped.
		if (value instanceof List) {
			attributes.putStrings(capitalized, (List<String>)value);
		}
		else if (value != null) {
			// The jailbroken flag is only sent when set.
			if (field == AnalyticsMetaField.JAIL_BROKEN) {
				// A false flag is left out entirely.
				if ((Boolean)value) {
					attributes.putChecked(capitalized, value);
				}
			}
			else {
				// Hidden actions are prefixed with a tilde.
				attributes.putChecked(
						capitalized,
						((field == AnalyticsMetaField.ACTION) && hidden) ? "~" + value : value
				);
			}
		}
	}

	void forEachField(Functions.BiConsumer<AnalyticsMetaField, Object> biConsumer, AnalyticsMetaField<?>[] fields) {
		for (AnalyticsMetaField field: fields) {
			if (contains(field)) {
				Object object = get(field);
				biConsumer.accept(
						field,
						(object instanceof Functions.Supplier) ? ((Functions.Supplier) object).get() : object
				);
			}
		}
	}

	public String getFirebaseName() {
		return this.eventType.getFirebaseName();
	}

	public static boolean isValid(AnalyticsMetaEvent event) {
		// Both fields must be present and non-blank. Whitespace-only values fail.
		return event.contains(AnalyticsMetaField.RESULT_KEY) && event.contains(AnalyticsMetaField.ACTION)
				&& StringUtils.isNotBlank(event.get(AnalyticsMetaField.RESULT_KEY))
				&& StringUtils.isNotBlank(event.get(AnalyticsMetaField.ACTION));
	}

	public EventType getEventType() {
		return this.eventType;
	}

	public boolean hasMwFields() {
		return ArrayUtils.isNotEmpty(this.eventType.getMwFields());
	}

	@Override
	public String toString() {
		return "AnalyticsMetaEvent{" +
				"eventType=" + eventType +
				", metaMap=" + metaMap +
				'}';
	}
}
