/*
 * Holds the display flags for the forum web view, set through a Builder and exported as JSON. The
 * Builder creates one private instance up front and each setter writes straight into it, so build
 * returns that same object: setters called after build still change it, and two builds give one
 * shared instance. The field initializers are the defaults, which ForumUIView uses when
 * setViewConfiguration is never called. toJSONObject flattens every flag, nests the controller
 * bar's five buttons and writes the immersive mode as its integer code.
 */
package com.zalvovan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the forum's web view looks and behaves. A com.zalvovan.uiview.CommonWebViewConfiguration
 * holds one, so the dialog reads these flags: all but useDetailTitleBar and useLocalData. Built
 * with {@link Builder}.
 */
public class ForumViewConfiguration {

    /**
     * Immersive full-screen mode: NONE keeps the activity's own, USE and NOT_USE force it on or
     * off. getValue is the code that Unity sends.
     */
    public enum ImmersiveMode {
        /**
         * Codes 0 to 2 are what toJSONObject writes under useImmersiveSticky; NONE is the default.
         */
        NONE(0), USE(1), NOT_USE(2);

        private final int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The buttons of the controller bar.
     */
    public static class ControllerBarConfiguration {
        /**
         * Every button starts enabled, so a new ControllerBarConfiguration serializes all five
         * keys as true.
         */
        private boolean useBack = true;
        private boolean useForward = true;
        private boolean useRefresh = true;
        private boolean useBrowser = true;
        private boolean useShare = true;

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * Builds a fresh object on each call, so a later setter change shows in the next call but
         * not in a JSONObject already returned.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("useBack", useBack);
                json.put("useForward", useForward);
                json.put("useRefresh", useRefresh);
                json.put("useBrowser", useBrowser);
                json.put("useShare", useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    public static class Builder {
        /**
         * Created with the builder, so the defaults are in place before any setter runs.
         */
        private final ForumViewConfiguration configuration = new ForumViewConfiguration();

        public Builder setUseTitleBar(boolean useTitleBar) {
            configuration.useTitleBar = useTitleBar;
            return this;
        }

        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            configuration.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        public Builder setStrokeColor(String strokeColor) {
            configuration.strokeColor = strokeColor;
            return this;
        }

        public Builder setUseDim(boolean useDim) {
            configuration.useDim = useDim;
            return this;
        }

        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            configuration.useFloatingBackButton = useFloatingBackButton;
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            configuration.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * The object is stored, not copied, so later changes to that ControllerBarConfiguration
         * reach the built configuration.
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            configuration.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        public Builder setUseRotation(boolean useRotation) {
            configuration.useRotation = useRotation;
            return this;
        }

        public Builder setUseProgressBar(boolean useProgressBar) {
            configuration.useProgressBar = useProgressBar;
            return this;
        }

        public Builder setUseNotShowToday(boolean useNotShowToday) {
            configuration.useNotShowToday = useNotShowToday;
            return this;
        }

        public Builder setUseLocalData(boolean useLocalData) {
            configuration.useLocalData = useLocalData;
            return this;
        }

        /**
         * Takes the enum rather than a code, so toJSONObject's getValue call is the only place the
         * code appears.
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            configuration.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Returns the builder's own instance each time rather than a new one.
         */
        public ForumViewConfiguration build() {
            return configuration;
        }
    }

    private boolean useTitleBar = false;
    private boolean useDetailTitleBar = false;
    /**
     * Passed through as given in both the getter and the JSON; no format check happens here.
     */
    private String strokeColor = "#006DCD";
    private boolean useDim = true;
    private boolean useFloatingBackButton = true;
    private boolean useControllerBar = false;
    private ControllerBarConfiguration controllerBarConfiguration = new ControllerBarConfiguration();
    private boolean useRotation = false;
    private boolean useProgressBar = true;
    private boolean useNotShowToday = false;
    private boolean useLocalData = false;
    private ImmersiveMode useImmersiveSticky = ImmersiveMode.NONE;

    /**
     * Private, so outside this class the Builder is the only way to get an instance.
     */
    private ForumViewConfiguration() {
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim() {
        return useDim;
    }

    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    public boolean isUseRotation() {
        return useRotation;
    }

    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    /**
     * The flags under the keys that nmg_forum_setViewConfiguration reads.
     */
    public JSONObject toJSONObject() {
        // Writes all twelve fields as twelve keys, including the two that have no getter.
        JSONObject json = new JSONObject();
        try {
            json.put("useTitleBar", useTitleBar);
            json.put("useDetailTitleBar", useDetailTitleBar);
            json.put("strokeColor", strokeColor);
            json.put("useDim", useDim);
            json.put("useFloatingBackButton", useFloatingBackButton);
            json.put("useControllerBar", useControllerBar);
            json.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            json.put("useRotation", useRotation);
            json.put("useProgressBar", useProgressBar);
            json.put("useNotShowToday", useNotShowToday);
            json.put("useLocalData", useLocalData);
            // Written as an int, for example USE becomes 1 and the default NONE becomes 0.
            json.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // ForumUIView.setViewConfiguration logs the configuration through this, so its log line
        // shows the full JSON.
        return toJSONObject().toString();
    }
}
