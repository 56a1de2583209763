package com.mitetia.sdk.common.configuration;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The purpose of writing a custom GSON TypeAdapter is to support the inclusion of MeasureConfiguration objects in
 * our configuration JSON with nesting.
 */
public class MeasureConfigurationTypeAdapter extends TypeAdapter<MeasureConfigurationInternal> {

    /**
     * Writes a value to the JsonWriter if the value is NOT {@link Integer#MAX_VALUE}. {@link Integer#MAX_VALUE} is
     * used in our business logic to mean "disabled".
     *
     * @param out   the JsonWriter
     * @param name  the name of the field
     * @param value the value of the field
     */
    private void writeIfNotDisabled(JsonWriter out, String name, int value) throws IOException {
        // Integer.MAX_VALUE is how we represent disabled values. We won't write them to file.
        if (value != Integer.MAX_VALUE) {
            out.name(name).value(value);
        }
    }

    /**
     * Reads one JSON object into a configuration, recursing for nested criteria. Fields left
     * absent keep whatever the no-arg constructor of MeasureConfigurationInternal set, so an
     * omitted threshold is only disabled if that constructor defaults it to Integer.MAX_VALUE.
     */
    @Override
    public MeasureConfigurationInternal read(JsonReader in) throws IOException {
        MeasureConfigurationInternal configuration = new MeasureConfigurationInternal();

        in.beginObject();
        while (in.hasNext()) {
            String fieldName = in.nextName();
            // Unknown field names fall to the default branch, which skips their value.
            switch (fieldName) {
                case "launchCount":
                    configuration.setMaxLaunchCount(in.nextInt());
                    break;

                // Both spellings feed the same setter; when both appear, the later one in the
                // document wins.
                case "daysSinceFirstLaunch":
                case "daysSinceLaunch":
                    configuration.setMaxDaysSinceFirstLaunch(in.nextInt());
                    break;

                case "daysSinceLastLaunch":
                    configuration.setMaxDaysSinceLastLaunch(in.nextInt());
                    break;

                case "pageViews":
                    configuration.setMaxPageViews(in.nextInt());
                    break;

                // A duplicate key inside this object overwrites the earlier count through
                // HashMap.put, and an empty object yields an empty map rather than null.
                case "significantEventThresholds":
                    in.beginObject();
                    Map<String, Integer> significantEventThresholds = new HashMap<String, Integer>();
                    while (in.hasNext()) {
                        significantEventThresholds.put(in.nextName(), in.nextInt());
                    }
                    configuration.setSignificantEventThresholds(significantEventThresholds);
                    in.endObject();
                    break;

                case "combinedCriteria":
                    in.beginArray();
                    // Each array element must be an object, since read() starts with
                    // beginObject(); nesting depth is bounded only by the stack.
                    ArrayList<MeasureConfigurationInternal> combinedCriteria = new ArrayList<MeasureConfigurationInternal>();
                    while (in.hasNext()) {
                        // Nested configurations are read recursively.
                        combinedCriteria.add(this.read(in));
                    }
                    configuration.setCombinedCriteria(combinedCriteria);
                    in.endArray();
                    break;

                case "surveyId":
                    configuration.setSurveyId(in.nextString());
                    break;

                case "surveyStyle":
                    configuration.setSurveyStyle(in.nextString());
                    break;

                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();

        return configuration;
    }

    /**
     * The output uses only the primary key names, so "daysSinceLaunch" input is written back as
     * "daysSinceFirstLaunch". Disabled ints, null or empty strings and empty collections are all
     * omitted, which means they read back as absent rather than as empty.
     */
    @Override
    public void write(JsonWriter out, MeasureConfigurationInternal configuration) throws IOException {
        out.beginObject();

        this.writeIfNotDisabled(out, "launchCount", configuration.getMaxLaunchCount());
        this.writeIfNotDisabled(out, "daysSinceLastLaunch", configuration.getMaxDaysSinceLastLaunch());
        this.writeIfNotDisabled(out, "pageViews", configuration.getMaxPageViews());
        this.writeIfNotDisabled(out, "daysSinceFirstLaunch", configuration.getMaxDaysSinceFirstLaunch());

        if (configuration.getSurveyId() != null && !configuration.getSurveyId().isEmpty()) {
            out.name("surveyId").value(configuration.getSurveyId());
        }

        if (configuration.getSurveyStyle() != null && !configuration.getSurveyStyle().isEmpty()) {
            out.name("surveyStyle").value(configuration.getSurveyStyle());
        }

        if (configuration.getSignificantEventThresholds() != null && !configuration.getSignificantEventThresholds().isEmpty()) {
            out.name("significantEventThresholds");
            out.beginObject();
            for (Map.Entry<String, Integer> entry : configuration.getSignificantEventThresholds().entrySet()) {
                out.name(entry.getKey()).value(entry.getValue());
            }
            out.endObject();
        }

        if (configuration.getCombinedCriteria() != null && !configuration.getCombinedCriteria().isEmpty()) {
            out.name("combinedCriteria");
            out.beginArray();
            for (MeasureConfigurationInternal configs : configuration.getCombinedCriteria()) {
                // Nested configurations are written recursively.
                this.write(out, configs);
            }
            out.endArray();
        }
        out.endObject();
    }
}
