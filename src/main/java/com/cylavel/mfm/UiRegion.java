/*
 * Describes navigation regions, each created through Builder, whose constructor registers the new
 * region in a static registry keyed by its constant-style name and its type. Regions built from a
 * Screen template must be INTERNAL and take their name and feature from it. Regions without a
 * template must have another type and a name. An unset type, feature or link handler is inherited
 * from the parent region when possible. The find methods convert a tag to constant form and look
 * it up under one fixed type.
 */
package com.cylavel.mfm;

import android.content.Intent;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.TwoKeyMap;
import com.cylavel.mfm.deep_linking.DeepLinkHandler;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.deep_linking.DeepLinkTarget;
import com.cylavel.mfm.ui.MfmActivity;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A UI region: a named screen tag with its type, feature, deep link handler,
 * {@link MfmActivity} class and parent region.
 */
public class UiRegion
{
	public enum Type
	{
		INTERNAL,
		WEB_APP,
		NATIVE_APP,
		DIALOG
	}

	/**
	 * Keyed by name and type, so one name can appear once for each type; the constructor rejects a
	 * repeated pair.
	 */
	static final TwoKeyMap<String,Type,UiRegion> registry = new TwoKeyMap<>();

	public static final DeepLinkHandler defaultLinkHandler = UiRegion::handleDefaultLink;

	/**
	 * Tells the navigator that the target failed and still returns true, so the link is treated as
	 * handled.
	 */
	private static boolean handleDefaultLink( DeepLinkTarget target, Intent originalIntent )
	{
		ResourceUtils.ServiceRegistry.getInstance( DeepLinkNavigator.class ).onTargetFailed();
		return true;
	}

	/**
	 * Defaults to true in Builder; setActivityClass builds regions with false.
	 */
	public final boolean visible;
	@Nullable
	private final Screen template;
	@Nonnull
	public final Type type;

	/** Region name, registered together with the type. */
	@Nonnull
	public final String name;

	/** Feature of the region or null. */
	@Nullable
	public final InternalFeature feature;

	/** Handles deep links to this region; taken from the parent when not set. */
	public final DeepLinkHandler linkHandler;

	/** Activity class of the region. */
	public final Class<? extends MfmActivity> activityClass;

	/**
	 * The builder's featureName if set, else the feature's enum name, else null.
	 */
	public final String screenName;
	@Nonnull
	public final JsModelPopulator animation;
	public final CharSequence title;

	/** Parent region. */
	@Nullable
	public final UiRegion parent;

	public final boolean singleTop;

	/**
	 * Creates the region and registers it under its name and type; a region may be registered only once.
	 *
	 * @param builder region builder
	 */
	private UiRegion( Builder builder )
	{
		template = builder.template;
		visible = builder.visible;

		// A region without its own type takes the parent's type when it has no template, else INTERNAL.
		if( builder.type == null )
			builder.setType( ( builder.template == null && builder.parent != null ) ? builder.parent.type : Type.INTERNAL );
		type = Preconditions.checkNotNull( builder.type );

		if( template == null )
		{
			Preconditions.checkState( type != Type.INTERNAL );
			// A template-less region needs a name, and the name is stored in constant form so the
			// find methods can match converted tags.
			name = TextUtil.toConstantName( Preconditions.checkNotNull( builder.name ) );
			// An unset feature is copied from the parent when the parent has one.
			feature = ( builder.feature == null && builder.parent != null && builder.parent.feature != null )?
					builder.parent.feature : builder.feature;
		}
		else
		{
			Preconditions.checkState( type == Type.INTERNAL );
			name = template.name;
			feature = template.feature;
		}

		// A second region with the same name and type makes this throw IllegalStateException.
		Preconditions.checkState( registry.putPair( name, type, this ) == null );
		// Builder starts with defaultLinkHandler, so the parent's handler is used only when the
		// builder's handler was set to null explicitly.
		linkHandler = ( builder.linkHandler == null && builder.parent != null && builder.parent.linkHandler != null )?
				builder.parent.linkHandler : builder.linkHandler;
		this.parent = builder.parent;
		this.singleTop = builder.singleTop;
		activityClass = builder.activityClass;
		// Never null: falls back to JsModelPopulator.DEFAULT.
		animation = builder.animation == null ? JsModelPopulator.DEFAULT : builder.animation;
		if( builder.featureName != null )
			screenName = builder.featureName;
		else
			screenName = feature != null ? feature.name() : null;
		title = builder.title;
	}

	public Boolean getAllowBack()
	{
		// Null, not false, for regions without a template.
		return template == null ? null : template.navigable;
	}

	public Set<Screen.Requirement> getFlags()
	{
		// Returns the same template requirements as getPermissions, or an empty set without a
		// template.
		return template == null ? Collections.emptySet() : template.requirements;
	}

	public Set<Screen.Requirement> getPermissions()
	{
		return template == null ? Collections.emptySet() : template.requirements;
	}

	/**
	 * @return {@link UiRegion} if {@code tag} (barely converted to a constant name) has been associated with it before.
	 */
	@Nullable
	public static UiRegion findInternal( @Nullable String tag )
	{
		// Matches only INTERNAL regions; a region with the same name under another type is not
		// found.
		return registry.getPair( TextUtil.toConstantName( tag ), Type.INTERNAL );
	}

	@Nullable
	public static UiRegion findWebApp( String tag )
	{
		return registry.getPair( TextUtil.toConstantName( tag ), Type.WEB_APP );
	}

	@Nullable
	public static UiRegion findNativeApp( String tag )
	{
		return registry.getPair( TextUtil.toConstantName( tag ), Type.NATIVE_APP );
	}

	public static class Builder
	{
		Screen template;
		String name;
		Type type;
		InternalFeature feature;
		boolean visible = true;
		/**
		 * Defaults: INTERNAL type (or the parent's type without a template), visible, and the default link handler.
		 */
		DeepLinkHandler linkHandler = defaultLinkHandler;
		UiRegion parent;
		boolean singleTop;
		JsModelPopulator animation;
		String featureName;
		CharSequence title;
		Class<? extends MfmActivity> activityClass;

		public Builder setTemplate( Screen template )
		{
			this.template = template;
			return this;
		}

		public Builder setName( String name )
		{
			this.name = name;
			return this;
		}

		public Builder setType( Type type )
		{
			this.type = type;
			return this;
		}

		Builder setLinkHandler( DeepLinkHandler linkHandler )
		{
			this.linkHandler = linkHandler;
			return this;
		}

		Builder setLinkHandlerVisible( DeepLinkHandler linkHandler, boolean visible )
		{
			this.visible = visible;
			this.linkHandler = linkHandler;
			return this;
		}

		Builder setActivitySupplier( Supplier<? extends Class<? extends MfmActivity>> activitySupplier, boolean visible )
		{
			this.visible = visible;
			// Replaces any earlier link handler; the new one launches the supplier's activity
			// through the navigator and reports the link as handled.
			this.linkHandler = ( target, intent ) -> openSupplierLink( activitySupplier, target, intent );
			return this;
		}

		private static boolean openSupplierLink( Supplier activitySupplier, DeepLinkTarget target, Intent intent )
		{
			ResourceUtils.ServiceRegistry.getInstance( DeepLinkNavigator.class ).launchActivity( activitySupplier, intent );
			return true;
		}

		public Builder setActivityClass( final Class<? extends MfmActivity> activityClass )
		{
			Preconditions.checkNotNull( activityClass );
			this.activityClass = activityClass;
			// Rejects a null class and makes the region invisible.
			return setActivitySupplier( () -> activityClass, false );
		}

		public Builder setActivityClassVisible( final Class<? extends MfmActivity> activityClass, boolean visible )
		{
			Preconditions.checkNotNull( activityClass );
			this.activityClass = activityClass;
			return setActivitySupplier( () -> activityClass, visible );
		}

		public Builder setFeature( InternalFeature feature )
		{
			this.feature = feature;
			return this;
		}

		public Builder setParent( UiRegion parent )
		{
			this.parent = parent;
			return this;
		}

		public Builder setSingleTop()
		{
			this.singleTop = true;
			return this;
		}

		public Builder setFeatureName( String featureName )
		{
			this.featureName = featureName;
			return this;
		}

		public Builder setTitle( CharSequence title )
		{
			this.title = title;
			return this;
		}

		Builder setAnimation( JsModelPopulator animation )
		{
			this.animation = animation;
			return this;
		}

		public UiRegion build()
		{
			return new UiRegion( this );
		}

		@Nullable
		static UiRegion find( String name, Type type )
		{
			return registry.getPair( name, type );
		}

		static void register( String name, Type type, UiRegion region )
		{
			// Writes directly into the registry, skipping the duplicate check the constructor
			// applies.
			registry.putPair( name, type, region );
		}
	}
}
