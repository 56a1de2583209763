/*
 * Jackson serializer that writes a Joda LocalDate as its ISO text, the counterpart of
 * LocalDateDeserializer.
 */
package com.cylavel.mfm;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;

public class LocalDateSerializer extends StdScalarSerializer {

    public LocalDateSerializer() {
        super(org.joda.time.LocalDate.class);
    }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        writeLocalDate((org.joda.time.LocalDate) value, gen, serializers);
    }

    public static String formatLocalDate(org.joda.time.LocalDate value) {
        // LocalDate.toString gives the yyyy-MM-dd form; null becomes JSON null through
        // writeString.
        return value != null ? value.toString() : null;
    }

    public void writeLocalDate(org.joda.time.LocalDate value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeString(formatLocalDate(value));
    }

}
