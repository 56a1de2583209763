package com.cylavel.mfm.analytics;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.ConfigNode;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.text.StrSubstitutor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.inject.Inject;

/** Compiles the institution analytics filter rules (state and action allow/reject lists). */
@IwsScoped
class AnalyticsFilter {
	private final List<FilterRule> actionRules = new ArrayList<>();
	private final List<FilterRule> stateRules = new ArrayList<>();

	/** Builds the rules from the institution and resource filter configurations. */
	@Inject
	private AnalyticsFilter(InstitutionSettings institutionSettings, StoragePaths paths) {
		// Institution rules are added before the file rules. Under first-match, institution rules
		// therefore take precedence.
		loadFilters(institutionSettings.adobeAnalytics);
		loadFilters(ConfigNode.parse(paths.resolvePath("adobe_analytics_filter.xml", null)));
	}

	/** Reports whether a state is allowed by the rules (default permit). */
	boolean isStateAllowed(String state) {
		return isAllowed(state, stateRules, true);
	}

	/** Reports whether an action is allowed by the rules (default deny). */
	boolean isActionAllowed(String action) {
		return isAllowed(action, actionRules, false);
	}

	/** First matching rule wins; {@code defaultAllow} applies when none match. Empty events are never allowed. */
	private static boolean isAllowed(String event, List<FilterRule> rules, boolean defaultAllow) {
		// Empty or null events are rejected regardless of the rules.
		if (org.springframework.util.StringUtils.isEmpty((Object) event)) {
			return false;
		}
		for (FilterRule rule : rules) {
			// matches() requires the whole event name to match the pattern, not just a substring.
			if (rule.pattern.matcher(event).matches()) {
				return rule.allow;
			}
		}
		return defaultAllow;
	}

	/** Loads the state and action rules from a filter specification. */
	private void loadFilters(ConfigNode filterSpec) {
		if (filterSpec != null) {
			loadFilterList(filterSpec, "STATE_FILTER", stateRules);
			loadFilterList(filterSpec, "ACTION_FILTER", actionRules);
		}
	}

	private static void loadFilterList(ConfigNode filterSpec, String filterName, List<FilterRule> filterList) {
		try {
			ConfigNode analyticsFilters = filterSpec.findElement(filterName, false);
			if (analyticsFilters != null) {
				for (ConfigNode filter = analyticsFilters.firstChild; filter != null; filter = filter.nextSibling) {
					boolean allow;
					// The rule value must be ALLOW or REJECT, in any case. Any other value aborts
					// loading. Rules already added stay in the list.
					if (filter.text.equalsIgnoreCase("ALLOW")) {
						allow = true;
					}
					else if (filter.text.equalsIgnoreCase("REJECT")) {
						allow = false;
					}
					else {
						throw new ClientMessageException(ResourceUtils.getString(R.string.msgErrorAnalyticsFilter));
					}
					filterList.add(new FilterRule(filter.name, allow));
				}
			}
		}
		catch (PatternSyntaxException e) {
			throw new ClientMessageException(ResourceUtils.getString(R.string.msgErrorAnalyticsFilter),
					new Throwable(new StrSubstitutor(ImmutableMap.of("filterName", filterName, "pattern", e.getPattern(), "description", e.getDescription()))
							.replace(ResourceUtils.getString(R.string.msgDescriptionAnalyticsFilter)), e));
		}
	}

	private static class FilterRule {
		final Pattern pattern;
		final boolean allow;

		FilterRule(String regex, boolean allow) {
			// Compiled once at load time. A syntax error surfaces here as PatternSyntaxException.
			pattern = Pattern.compile(regex);
			this.allow = allow;
		}
	}
}
