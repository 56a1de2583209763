/*
 * One check image as Base64 text, tagged with its side, its color mode and a list of Attribute
 * values.
 */
package com.cylavel.mfm.rdc.json;

import java.util.List;

public class RdcImageItem
{
    public String base64 = "";
    public RdcImageType type;
    public ColorType colorType;

    public List<Attribute> attributes;

    /**
     * Package-private no-arg form: base64 stays empty, while type, colorType and attributes stay
     * null.
     */
    RdcImageItem() {}

    public RdcImageItem(String base64, RdcImageType type, ColorType colorType)
    {
        this.base64 = base64;
        this.type = type;
        this.colorType = colorType;
    }
}
