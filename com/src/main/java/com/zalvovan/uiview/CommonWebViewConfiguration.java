package com.zalvovan.uiview;

import com.zalvovan.ForumViewConfiguration;

/**
 * The settings of a common web view. The flags themselves are a {@link ForumViewConfiguration},
 * so the forum's settings reach the web view as they are.
 */
public class CommonWebViewConfiguration {
    private final ForumViewConfiguration viewConfiguration;

    public CommonWebViewConfiguration(ForumViewConfiguration viewConfiguration) {
        this.viewConfiguration = (viewConfiguration != null) ? viewConfiguration
                : new ForumViewConfiguration.Builder().build();
    }

    public ForumViewConfiguration getViewConfiguration() {
        return viewConfiguration;
    }

    public boolean isUseRotation() {
        return viewConfiguration.isUseRotation();
    }

    @Override
    public String toString() {
        return viewConfiguration.toString();
    }

    /**
     * Builds a configuration with the default flags.
     */
    public static class Builder {
        public CommonWebViewConfiguration build() {
            return new CommonWebViewConfiguration(null);
        }
    }
}
