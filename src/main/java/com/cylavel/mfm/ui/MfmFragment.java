/*
 * Base fragment that fixes the lifecycle order for its subclasses and wraps most callbacks in
 * ResourceUtils.enterScope and exitScope for the owning activity. onCreateView inflates the
 * layout, binds the optional UiRegion, wraps the view with ads and registers the fab footer.
 * onViewCreated then runs onViewReady before onViewInitialized, onScopedStart applies styles and
 * tracks the screen, and onScopeReady prepares the model and shows the floating menu. Activity
 * results go to the permission handler first, and the showMessage family ends there too.
 * Subclasses override the empty hooks, not the final callbacks.
 */
package com.cylavel.mfm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ScopedFragment;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.ForeSeeSurveyManager;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MfmApplication;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.styling.StyleApplier;
import com.cylavel.mfm.targeted_ads.AdBannerManager;
import com.cylavel.mfm.ui.fab.FloatingMenuPresenter;
import com.cylavel.ofxclmobile.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public class MfmFragment extends ScopedFragment {

	/*Inject members*/
	@Inject
	private UiRegionRegistry regionBinder;
	@Inject
	private Tracer tracer;
	@Inject
	private AdBannerManager targetedAds;
	@Inject
	private Provider<FloatingMenuPresenter> fabProvider;
	@Inject
	protected AuthComponent authSession;
	@Inject
	private AppStartup featureFlags;
	@Inject
	private PermissionHandler permissionRouter;

	/**
	 * Set of all the views registered for placing the fab over them
	 */
	private final Set<View> attachedViews = new HashSet<View>();

	/**
	 * Read-only view of the registered views
	 */
	final Set<View> attachedViewsReadOnly = Collections
			.unmodifiableSet(attachedViews);

	/**
	 * Base layout for the screen
	 */
	private final int layoutId;

	/**
	 * Region which defines common logic for this view.
	 */
	@RecordManaged
	public UiRegion region;

	/**
	 * Constructor with defined region.
	 */
	protected MfmFragment(int layoutId, UiRegion region) {
		this.layoutId = layoutId;
		this.region = region;
	}

	/**
	 * Constructor without an initial region.
	 */
	protected MfmFragment(int layoutId) {
		this(layoutId, null);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Scope is entered before inflation so resource lookups resolve against this activity; the
		// finally keeps enter and exit paired even if inflation throws.
		ResourceUtils.enterScope(getEnhancedActivity());
		try {
			onBeforeCreateView();

			View v = ViewListeners.inflateStyledView(layoutId, container, false);

			// With no region the raw inflated layout is returned, without region binding or the
			// ads wrapper.
			if (region != null) {
				regionBinder.bindViewRegion(v, region);

				// The wrapper returned by wrapFrom here becomes the fragment's root; a root that
				// is not a ViewGroup stays unwrapped.
				if (v instanceof ViewGroup)
					v = targetedAds.wrapWithAds(region.name, (ViewGroup) v);
			}

			// The footer is looked up inside the possibly wrapped root, after any ads wrapping.
			MfmApp.getCurrentActivity().registerBottomOffsetView(
					v.findViewById(R.id.fabFooterView));

			return v;

		} finally {
			ResourceUtils.exitScope();
		}

	}

	/**
	 * Insert custom logic before the view creation
	 */
	protected void onBeforeCreateView() {
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ResourceUtils.enterScope(getEnhancedActivity());
		try {
			// Both hooks run inside the scope, and onViewReady always runs before
			// onViewInitialized.
			onViewReady(view);
			onViewInitialized(view, savedInstanceState);
		} finally {
			ResourceUtils.exitScope();
		}
	}

	/**
	 * The fragment can do some slow initialization here, for example pull up an
	 * adapter, set views up and populate them with data
	 */
	protected void onViewReady(View v) {
	}

	/**
	 * The fragment can do some slow initialization here, for example pull up an
	 * adapter, set views up and populate them with data
	 */
	protected void onViewInitialized(View v, Bundle savedInstanceState) {
	}

	/**
	 * Prepare fragment for display
	 */
	@Override
	protected final void onScopedStart() {
		// onBeforeStart runs before StyleApplier, so views it changes are styled as well.
		onBeforeStart();

		StyleApplier.apply(getView());

		if (region != null)
			ForeSeeSurveyManager.trackScreenView(region.name);
	}

	protected void onBeforeStart() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ResourceUtils.enterScope(getEnhancedActivity());
		try {
			super.onActivityResult(requestCode, resultCode, data);

			// Only request codes the permission handler does not claim reach onResult.
			if (!permissionRouter.onActivityResult(requestCode))
				onResult(requestCode, resultCode, data);
		} finally {
			ResourceUtils.exitScope();
		}
	}

	protected void onResult(int requestCode, int resultCode, Intent data) {
	}

	public void setRegion(UiRegion region) {

		// Reference comparison: setting the same region again does nothing, and listeners are told
		// only while the fragment is active.
		if (region != this.region) {
			this.region = region;
			regionBinder.bindViewRegion(getView(), region);
			if (isFragmentActive())
				regionBinder.notifyRegionListeners(region);
		}
	}

	protected void onEvent(int eventId, Object o) {
	}

	protected void onEventWithArgs(int eventId, Object o, String[] args,
			List<String> resArg) {
	}


	@Override
	public final void onRequestPermissionsResult(int i,
			String[] strings, int[] ints) {
		// Every permission result goes to the handler by request code alone; the permission names
		// and grant results are not passed on.
		permissionRouter.onPermissionsResult(i);
	}

	/**
	 * Register views for placing fab over them
	 */
	protected void registerViews(View... views) {
		// The set drops duplicate views, and the fab offset is recomputed after every
		// registration.
		attachedViews.addAll(Arrays.asList(views));
		MfmApp.getCurrentActivity().recomputeFabOffset();
	}

	public void showMessage(int message, String... values) {
		// Defaults: showMessage(m, "a") becomes showMessageFull(0, null, m, false, true, true,
		// "a").
		showMessageWithTarget(0, null, message, values);
	}

	public void showMessageWithTarget(int target, Object state, int message, String... values) {
		showMessageWithFlags(target, state, message, false, values);
	}

	public void showMessageWithFlags(int target, Object state, int message, boolean isError, String... values) {
		showMessageFull(target, state, message, isError, true, true, values);
	}

	public void showMessageFull(int target, Object state, int message, boolean isError,
	                            boolean omniTrackMessage, boolean omniTrackError, String... values) {
		// Every message variant ends here and passes its arguments to the permission handler
		// unchanged.
		permissionRouter.requestPermissions(target, state, message, isError, omniTrackMessage,
				omniTrackError, values);
	}


	@Override
	protected final void onScopeReady() {
		ResourceUtils.enterScope(getEnhancedActivity());
		try {

			// The section name uses the runtime subclass, e.g.
			// "IwsConfigFragment#enhancedOnModelChanged"; endSection in finally uses the same
			// string, so sections stay balanced if onPrepareModel throws.
			tracer.beginSection(getClass().getSimpleName()  + "#enhancedOnModelChanged");
			onPrepareModel();
			// The floating menu is shown only in the foreground with a valid session, and the host
			// activity must be an MfmActivity for the cast.
			if (isInForeground() && featureFlags.isSessionValid()) {
				fabProvider.get().show(region, (MfmActivity) getActivity());
			}
		} finally {
			tracer.endSection(getClass().getSimpleName()  + "#enhancedOnModelChanged");
			ResourceUtils.exitScope();
		}
	}

	protected void onPrepareModel() {
	}


	public MfmApplication getMfmApplication() {
		// The cast requires the application object to be an MfmApplication.
		return (MfmApplication) getContext().getApplicationContext().getApplicationContext();
	}
}
