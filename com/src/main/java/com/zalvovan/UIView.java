package com.zalvovan;

import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomShop;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.VirtualAdvertising;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the SDK's UI views by location. Each view plug-in owns a fixed range of locations (given to
 * it through setLocation); show hands the call to the plug-in whose range holds the location.
 */
public class UIView {

    private static final String TAG = UIView.class.getName();

    private static final List<IUIView> views = new ArrayList<IUIView>();
    private static final List<int[]> ranges = new ArrayList<int[]>();

    static {
        addUIView(Notice.getInstance(), 100, 199);
        addUIView(Coupon.getInstance(), 200, 299);
        addUIView(CustomerSupport.getInstance(), 300, 399);
        addUIView(TermsOfService.getInstance(), 400, 499);
        addUIView(CommonWebView.getInstance(), 500, 599);
        addUIView(CustomShop.getInstance(), 600, 699);
        addUIView(VirtualAdvertising.getInstance(), 700, 799);
    }

    /**
     * Gives a view plug-in the locations start..end.
     */
    public static void addUIView(IUIView view, int start, int end) {
        view.setLocation(start, end);
        views.add(view);
        ranges.add(new int[] {start, end});
    }

    /**
     * The registered view plug-ins.
     */
    public static List<IUIView> getUIViews() {
        return views;
    }

    /**
     * Shows the view at the location; an unknown location fails.
     */
    public static void show(int location, UIViewListener listener) {
        Log.APICalled("void UIView.show()", "Parameters\nlocation : " + location + "\nlistener : " + listener);
        for (int i = 0; i < views.size(); i++) {
            if (ranges.get(i)[0] <= location && location <= ranges.get(i)[1]) {
                views.get(i).show(location, listener);
                return;
            }
        }
        Log.w(TAG, "unknown location : " + location);
        if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * Tells the caller what became of a view.
     */
    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }
}
