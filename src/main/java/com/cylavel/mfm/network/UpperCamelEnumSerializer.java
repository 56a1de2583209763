/*
 * Serializes enum values as JSON strings in upper camel case built from the constant name, so
 * ORDER_STATUS is written as OrderStatus.
 */
package com.cylavel.mfm.network;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.base.CaseFormat;

import java.io.IOException;

public class UpperCamelEnumSerializer extends StdSerializer<Enum> {
    public UpperCamelEnumSerializer() {super(Enum.class);}

    @Override
    public void serialize(Enum value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        writeEnumName(value, gen, provider);
    }

    public void writeEnumName(Enum e, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Uses the declared name(), not toString(), so toString overrides have no effect.
        gen.writeString(CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, e.name()));
    }
}
