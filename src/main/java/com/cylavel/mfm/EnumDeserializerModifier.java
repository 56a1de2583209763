/*
 * Replaces Jackson's enum deserialization so enum values can be read by ordinal or by a loose name
 * match. modifyEnumDeserializer returns a deserializer that checks the current token. An integer
 * picks the constant at that ordinal, and any other token is read as text and matched by
 * findEnumByName. Both lookups return null instead of failing when nothing matches.
 */
package com.cylavel.mfm;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;

import java.io.IOException;

public class EnumDeserializerModifier extends BeanDeserializerModifier
{
    public static <T extends Enum<T>> T findEnumByName(Class<T> enumClass, String name)
    {
        for (T each: enumClass.getEnumConstants())
        {
            // Underscores are stripped and both sides upper-cased, so "OnHold", "on_hold" and
            // "ONHOLD" all match ON_HOLD; if two constants normalize alike, the first in
            // declaration order wins.
            if (each.name().replaceAll("_", "").toUpperCase().equals(name.replaceAll("_", "").toUpperCase()))
                return each;
        }
        return null;
    }

    private static <T extends Enum<T>> T findEnumByOrdinal(Class<T> enumClass, int ordinal)
    {
        T[] values = enumClass.getEnumConstants();
        // An out-of-range ordinal, such as 5 or -1 for a three-constant enum, gives null rather
        // than an exception.
        if (ordinal < 0 || ordinal >= values.length) return null;
        return values[ordinal];
    }

    @Override
    public JsonDeserializer<Enum> modifyEnumDeserializer(final DeserializationConfig config, final JavaType type, BeanDescription beanDesc, final JsonDeserializer<?> deserializer)
    {
        return new JsonDeserializer()
        {

            @Override
            public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
            {
                return deserializeEnum(jp, ctxt);
            }

            public Enum deserializeEnum(JsonParser jp, DeserializationContext ctxt) throws IOException
            {
                Class rawClass = type.getRawClass();
                if (jp.currentToken() == JsonToken.VALUE_NUMBER_INT)
                    return findEnumByOrdinal(rawClass, jp.getValueAsInt());

                return findEnumByName(rawClass, jp.getValueAsString());
            }
        };
    }
}
