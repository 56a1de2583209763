/*
 * Writes an enum as a string in UpperCamel form built from its constant name, so ON_HOLD becomes
 * "OnHold". EnumDeserializerModifier.findEnumByName reads that back, since it ignores underscores
 * and case.
 */
package com.cylavel.mfm;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.base.CaseFormat;

import java.io.IOException;

public class EnumNameSerializer extends StdSerializer<Enum>
{
    public EnumNameSerializer()
    {
        super(Enum.class);
    }

    @Override
    public void serialize(Enum value, JsonGenerator jgen, SerializerProvider provider) throws IOException
    {
        writeEnum(value, jgen, provider);
    }

    public void writeEnum(Enum value, JsonGenerator jgen, SerializerProvider provider) throws IOException
    {
        jgen.writeString(CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, value.name()));
    }
}
