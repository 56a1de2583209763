package com.mitetia.sdk.common.instrumentation;

public interface ForeSeePage {
    /**
     * Gets custom page name for your activity or fragment | must implement {@link ForeSeePage} in your class declaration to use
     * @return name of the page
     */
    String foreSeePageName();
}
