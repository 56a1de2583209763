/*
 * Copies the passed checks into its own EnumSet, so later changes to the caller's set do not alter
 * the result.
 */
package com.lanlazo.misnap.analyzer;

import java.util.EnumSet;
import java.util.Set;

/**
 * The checks a preview frame passed in document analysis.
 */
public class MiSnapAnalyzerResult {
    public enum FrameChecks {
        FOUR_CORNER_CONFIDENCE, MIN_PADDING, HORIZONTAL_MINFILL, MAX_BRIGHTNESS, MIN_BRIGHTNESS
    }

    private final Set<FrameChecks> passed;

    public MiSnapAnalyzerResult(Set<FrameChecks> passed) {
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the separate
        // empty case.
        this.passed = passed.isEmpty() ? EnumSet.noneOf(FrameChecks.class) : EnumSet.copyOf(passed);
    }

    public boolean getCheckPassed(FrameChecks check) {
        return passed.contains(check);
    }
}
