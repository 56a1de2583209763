/*
 * Prunes a ConfigNode tree to the nodes that apply to this app, whose version is fixed at 4.42.61
 * when the singleton is built. Node names carry their requirements as dash-separated suffixes.
 * applyVersionFilter walks the tree, unlinks each child that fails its suffixes together with its
 * whole subtree, and strips the suffixes from the nodes it keeps. Versions are compared as single
 * long values built by encodeVersion.
 */
package com.cylavel.mfm.iws;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.inject.Singleton;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.ConfigNode;
import org.apache.commons.lang3.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public @Singleton class VersionFilter {
    private static final Logger2 log = Logger2.LogFactory.getInstance();

    /**
     * versionPattern takes the first x.y.z found anywhere in a string; suffixPattern must match a
     * whole token, with an optional v and one to three numeric parts.
     */
    private static final Pattern
            versionPattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)"),
            suffixPattern = Pattern.compile("^v?(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?$", Pattern.CASE_INSENSITIVE);

    private final long minVersion;

    private @Inject VersionFilter() {
        minVersion = parseVersion("4.42.61");
    }

    /**
     * The injector lookup runs the first time InstanceHolder is touched, giving static access to
     * the same singleton the injector hands out.
     */
    public static class InstanceHolder {

        public static final VersionFilter INSTANCE = ResourceUtils.injector.getInstance(VersionFilter.class);

        private InstanceHolder() {}
    }

    public void applyVersionFilter(ConfigNode cfg) {
        //the root node itself must never be filtered out
        checkState(stripIncompatible(cfg));

        // The pruned tree is serialized only when debug logging is on.
        if (log.isDebugEnabled()) {
            log.debug(cfg.toXml());
        }
    }

    /**
     * Returns false when root itself fails, which tells the caller to unlink it. prev is the last
     * kept child. A dropped child is bypassed by relinking either firstChild or prev.nextSibling,
     * and the loop still advances through the dropped node's own nextSibling. Dropped subtrees are
     * never visited.
     */
    private boolean stripIncompatible(ConfigNode root) {
        if (!matchesVersion(root)) return false;

        ConfigNode prev = null;
        for (ConfigNode child = root.firstChild; child != null; child = child.nextSibling) {
            if (stripIncompatible(child)) {
                prev = child;
            } else if (prev == null) {
                root.firstChild = child.nextSibling;
            } else {
                prev.nextSibling = child.nextSibling;
            }
        }

        return true;
    }

    /**
     * At 4.42.61, encoded as 4000042000061: "menu-v4.40" needs 4000040000000, so it passes and is
     * renamed "menu". "menu-v5" needs 5000000000000 and fails. "menu-ios" fails because its token
     * is not a version. "menu-android-4.1" skips android and passes. Every token must pass, and
     * the name changes only when all of them do.
     */
    private boolean matchesVersion(ConfigNode cn) {
        if (cn.name.indexOf('-') == -1) return true;

        // StringUtils.split drops empty tokens, so "a--v4" yields a and v4.
        String[] tokens = StringUtils.split(cn.name, '-');
        for (int i = 1, n = tokens.length; i < n; ++i) {
            String token = tokens[i];
            if (token.equalsIgnoreCase("android")) continue;

            Matcher matcher = suffixPattern.matcher(token);
            if (!matcher.find()) return false;
            long minRequiredVersion = encodeVersion(
                    Integer.parseInt(matcher.group(1)),
                    matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2)),
                    matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)));

            if (minVersion < minRequiredVersion) return false;
        }

        cn.name = tokens[0];
        return true;
    }

    private static long parseVersion(CharSequence s) {
        Matcher m = versionPattern.matcher(s);
        checkState(m.find(), "Incorrect version format: %s", s);
        return encodeVersion(
                Integer.parseInt(m.group(1)),
                Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)));
    }

    /**
     * Packs each part into its own six-digit field, so 4.42.61 becomes 4000042000061. A part of a
     * million or more would spill into the next field, so checkArgument rejects it with
     * IllegalArgumentException, which escapes applyVersionFilter.
     */
    private static long encodeVersion(int major, int minor, int build) {
        checkArgument(major < 1_000_000 && minor < 1_000_000 && build < 1_000_000);
        return (long) major * 1_000_000_000_000L + minor * 1_000_000L + build;
    }
}
