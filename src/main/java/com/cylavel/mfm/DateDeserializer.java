/*
 * Jackson deserializer for java.util.Date: a string token is trimmed and parsed with Joda's ISO
 * parser, and any other token goes to the base class's date handling.
 */
package com.cylavel.mfm;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;
import java.util.Date;

public class DateDeserializer extends StdScalarDeserializer {

    public DateDeserializer() {
        super(Date.class);
    }

    @Override
    public Object deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        return deserializeDate(parser, context);
    }

    /**
     * Returns null instead of throwing when Joda cannot parse the text, so a malformed string
     * becomes a null field.
     */
    public static Date parseDate(String value) {
        try {
            return org.joda.time.DateTime.parse(value).toDate();
        } catch (Exception e) {
            return null;
        }
    }

    public Date deserializeDate(JsonParser parser, DeserializationContext context) throws IOException {
        String trimmed = LocalDateDeserializer.readTrimmedString(parser);
        // readTrimmedString gives null for a non-string token or a blank string, and the inherited
        // _parseDate then handles the token, for example a numeric epoch-milliseconds value.
        return trimmed == null ? super._parseDate(parser, context) : parseDate(trimmed);
    }

}
