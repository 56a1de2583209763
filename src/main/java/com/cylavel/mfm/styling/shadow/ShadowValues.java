/*
 * Holds four optional shadow parts; isComplete is true only once color, dx, dy and radius are all
 * non-null.
 */
package com.cylavel.mfm.styling.shadow;

class ShadowValues
{
    Integer color;
    Float dx;
    Float dy;
    Float radius;

    boolean isComplete()
    {
        return (this.color != null) && (this.dx != null) && (this.dy != null) && (this.radius != null);
    }
}
