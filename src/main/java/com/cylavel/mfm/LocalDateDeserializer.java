/*
 * Jackson deserializer for Joda LocalDate: a trimmed string value is parsed as a full date-time
 * and cut down to its date part.
 */
package com.cylavel.mfm;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class LocalDateDeserializer extends StdScalarDeserializer {

    public LocalDateDeserializer() {
        super(org.joda.time.LocalDate.class);
    }

    @Override
    public Object deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        return deserializeLocalDate(parser, context);
    }

    public org.joda.time.LocalDate deserializeLocalDate(JsonParser parser, DeserializationContext context) throws IOException {
        String string = readTrimmedString(parser);
        // Non-string or blank input gives null. An unparseable string throws from DateTime.parse,
        // unlike DateDeserializer.parseDate, which returns null.
        return string == null ? null : org.joda.time.DateTime.parse(string).toLocalDate();
    }

    static String readTrimmedString(JsonParser parser) throws IOException {
        // Shared with DateDeserializer. Returns null for any non-string token and for empty or
        // whitespace-only text; for example, "  " gives null and " x " gives "x".
        return parser.currentToken() == JsonToken.VALUE_STRING
            ? StringUtils.trimToNull(parser.getText())
            : null;
    }

}
