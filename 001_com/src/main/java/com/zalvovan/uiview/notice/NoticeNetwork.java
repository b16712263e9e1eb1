package com.zalvovan.uiview.notice;

import com.zalvovan.network.HttpAsyncTask;

/**
 * The notice server's calls.
 */
public class NoticeNetwork {

    /**
     * Asks how many notices the game has for its market; the listener gets the answer's JSON
     * (totalCount, rtnCode).
     */
    public static void getNoticeCount(String webViewUrl, String gameCode, String marketType,
                                      HttpAsyncTask.HttpAsyncTaskListener listener) {
    }
}
