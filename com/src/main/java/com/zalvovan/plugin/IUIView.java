package com.zalvovan.plugin;

import com.zalvovan.UIView;

/**
 * A plug-in that shows a UI view at the locations it owns.
 */
public interface IUIView extends IRequest {
    /**
     * Gives the plug-in the locations start..end.
     */
    void setLocation(int start, int end);

    void show(int location, UIView.UIViewListener listener);

    void close();
}
