/*
 * Lists each supported style property with the StringSetter that applies it. Each handler instance
 * is created once with its constant and shared by every binding and view using that property, so
 * handlers must hold no per-view state. The margin properties come in two sets built from the same
 * four factories: the plain ones pass a SelfVisitor and the ITEM_ ones a ChildrenVisitor.
 * Declaration order is also the iteration order of any EnumMap keyed by this enum, such as
 * StyleBinding.properties.
 */
package com.cylavel.mfm.styling;

import com.cylavel.mfm.styling.drawable.BackgroundResourceStyle;
import com.cylavel.mfm.styling.drawable.CompoundDrawableBottomStyle;
import com.cylavel.mfm.styling.drawable.CompoundDrawableLeftStyle;
import com.cylavel.mfm.styling.drawable.CompoundDrawableRightStyle;
import com.cylavel.mfm.styling.drawable.CompoundDrawableTopStyle;
import com.cylavel.mfm.styling.dimension.PaddingBottomStyle;
import com.cylavel.mfm.styling.dimension.PaddingLeftStyle;
import com.cylavel.mfm.styling.dimension.PaddingRightStyle;
import com.cylavel.mfm.styling.dimension.PaddingTopStyle;
import com.cylavel.mfm.styling.listview.ListDividerColorStyle;
import com.cylavel.mfm.styling.listview.ListDividerHeightStyle;
import com.cylavel.mfm.styling.margin.BottomMarginStyleFactory;
import com.cylavel.mfm.styling.margin.LeftMarginStyleFactory;
import com.cylavel.mfm.styling.margin.RightMarginStyleFactory;
import com.cylavel.mfm.styling.margin.TopMarginStyleFactory;
import com.cylavel.mfm.styling.shadow.ShadowColorStyle;
import com.cylavel.mfm.styling.shadow.ShadowDxStyle;
import com.cylavel.mfm.styling.shadow.ShadowDyStyle;
import com.cylavel.mfm.styling.shadow.ShadowRadiusStyle;

public enum StyleProperty {
    BACKGROUND_COLOR(new BackgroundColorPropertyHandler()),
    BACKGROUND_IMAGE(new BackgroundResourceStyle()),
    TEXT_COLOR(new TextColorStyle()),
    TEXT_SIZE(new TextSizeStyle()),
    TEXT(new HtmlTextStyle()),
    TEXT_STYLE(new TextStylePropertyHandler()),
    HINT(new TextHintStyle()),
    HINT_TEXT_COLOR(new TextHintColorStyle()),
    MARGIN_TOP(new TopMarginStyleFactory(new SelfVisitor())),
    MARGIN_LEFT(new LeftMarginStyleFactory(new SelfVisitor())),
    MARGIN_RIGHT(new RightMarginStyleFactory(new SelfVisitor())),
    MARGIN_BOTTOM(new BottomMarginStyleFactory(new SelfVisitor())),
    ITEM_MARGIN_TOP(new TopMarginStyleFactory(new ChildrenVisitor())),
    ITEM_MARGIN_LEFT(new LeftMarginStyleFactory(new ChildrenVisitor())),
    ITEM_MARGIN_RIGHT(new RightMarginStyleFactory(new ChildrenVisitor())),
    ITEM_MARGIN_BOTTOM(new BottomMarginStyleFactory(new ChildrenVisitor())),
    /**
     * Values match the names gone, invisible and visible in any case.
     */
    VISIBILITY(new VisibilityPropertyHandler()),
    COMPOUND_IMAGE_RIGHT(new CompoundDrawableRightStyle()),
    COMPOUND_IMAGE_LEFT(new CompoundDrawableLeftStyle()),
    COMPOUND_IMAGE_TOP(new CompoundDrawableTopStyle()),
    COMPOUND_IMAGE_BOTTOM(new CompoundDrawableBottomStyle()),
    IMAGE_PADDING(new CompoundDrawablePaddingStyle()),
    PADDING_LEFT(new PaddingLeftStyle()),
    PADDING_RIGHT(new PaddingRightStyle()),
    PADDING_TOP(new PaddingTopStyle()),
    PADDING_BOTTOM(new PaddingBottomStyle()),
    FONT(new TypefaceStyle()),
    SHADOW_COLOR(new ShadowColorStyle()),
    SHADOW_DX(new ShadowDxStyle()),
    SHADOW_DY(new ShadowDyStyle()),
    SHADOW_RADIUS(new ShadowRadiusStyle()),
    DIVIDER_COLOR(new ListDividerColorStyle()),
    DIVIDER_HEIGHT(new ListDividerHeightStyle()),
    GRAVITY(new GravityPropertyHandler()),
    /**
     * This handler puts a new button in the old view's place in its parent, so other references to
     * the old view no longer point at what is shown.
     */
    TOGGLE_BUTTON_TYPE(new ToggleButtonTypeHandler()),
    /**
     * Takes effect only when the view already has a background drawable.
     */
    BACKGROUND_ALPHA(new BackgroundAlphaPropertyHandler()),
    ALPHA(new AlphaPropertyHandler());

    public final StringSetter handler;

    private StyleProperty(StringSetter handler) {
        this.handler = handler;
    }
}
