package com.zalvovan.uiview.customersupport;

import com.zalvovan.core.LogImpl;

/**
 * The customer support view's platform logs.
 */
public class CustomerSupportLog {
    public static final int CUSTOMER_SUPPORT = 1200;

    /**
     * Sent each time the consult view opens.
     */
    public static void showConsultView() {
        LogImpl.getInstance().sendPlatformLog(CUSTOMER_SUPPORT, 1, null);
    }
}
