/*
 * Jackson serializer that writes a java.util.Date as an ISO-8601 string in UTC through Joda
 * DateTime; formatDate can also be used on its own.
 */
package com.cylavel.mfm;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.util.Date;

import org.joda.time.DateTimeZone;

public class DateSerializer extends StdScalarSerializer {

    public DateSerializer() {
        super(Date.class);
    }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers)
        throws IOException {
        writeDate((Date) value, gen, serializers);
    }

    public static String formatDate(Date value) {
        // Switching to UTC changes only the printed offset, not the instant. A null date gives
        // null, which writeString emits as JSON null.
        return value != null ? new org.joda.time.DateTime(value).withZone(DateTimeZone.UTC).toString() : null;
    }

    public void writeDate(Date value, JsonGenerator gen, SerializerProvider serializers)
        throws IOException {
        gen.writeString(formatDate(value));
    }

}
