package com.cylavel.mfm.analytics;

import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.ofxclmobile.R;

import javax.annotation.Nonnull;

/** Abstract view event task. */
public abstract class ViewEventTask implements Runnable {

	private static final Logger2 log = Logger2.LogFactory.getLogger();

	@Nonnull
	protected final View view;

	/**
	 * @param view the view to track
	 */
	protected ViewEventTask(View view) {
		// A null view is rejected at construction, so later methods can rely on the view.
		this.view = Preconditions.checkNotNull(view);
	}

	/**
	 * Determine the label for the view being used.
	 * @return The analytics view label.
	 */
	protected String getViewLabel() {
		return ViewAnalytics.getRegionLabel(view);
	}

	/**
	 * @return The view for which the event is being tracked.
	 */
	@Nonnull
	protected View getView() {
		return view;
	}

	/**
	 * Return the analytics label for the view.
	 * @return The analytics label for the view.
	 */
	protected CharSequence getLabel() {
		//Use the analytics label tag if set.
		CharSequence label = (CharSequence)view.getTag(R.id.analyticsLabel);
		// An explicit analytics label tag takes precedence over every other source.
		if (label != null) {
			return label;
		}
		// Views without a resource entry throw on lookup. In that case the numeric id string is
		// used instead.
		try {
			//Use the resource name (if available)
			label = ResourceUtils.resources.getResourceEntryName(view.getId());
		}
		catch (Exception ex) {
			log.d(ex);
			//Use the view id
			label = String.valueOf(view.getId());
		}
		if (label != null) {
			return label;
		}
		//Fall back to the text (if any).
		if (view instanceof TextView) {
			label = String.valueOf(((TextView)view).getText());
		}
		return label;
	}

	@Override
	public final void run() {
		String screen = getViewLabel();
		String action = getInteractionType();
		String result = getEventName();

		//If any of the parameters need to be built and that
		//fails (isn't available), bail if so.
		if (screen == null || action == null || result == null) {
			return;
		}

		// Action and result are converted to constant-style names before logging.
		Analytics2.logEvent(
				decorate(
						new AnalyticsMetaEvent(getEventType())
								.put(AnalyticsMetaField.SCREEN, screen)
								.put(AnalyticsMetaField.ACTION, TextUtil.toConstantName(action))
								.put(AnalyticsMetaField.RESULT_KEY, TextUtil.toConstantName(result))
								.put(AnalyticsMetaField.VALUE, getExtra())
				)
		);
	}

	/**
	 * Returns the event type to log, by default, for a view.
	 * @return the event type for the view event
	 */
	protected EventType getEventType() {
		return EventType.EVENT_TYPE;
	}

	/**
	 * Decorates this event with additional meta data (extra)
	 * @param event the event to decorate
	 * @return the incoming {@code event} so that calls can be chained
	 */
	protected AnalyticsMetaEvent decorate(AnalyticsMetaEvent event) {
		// By default the event is unchanged. Subclasses override this to add fields before the
		// event is logged.
		return event;
	}

	/** Returns the event name for the task. */
	protected abstract String getEventName();

	/** Constant value representing the default interaction type of user interaction. */
	protected String getInteractionType() {
		return "USER_INTERACTION";
	}

	/** Returns any additional optional data related to the view event. */
	protected Object getExtra() {
		return null;
	}
}
