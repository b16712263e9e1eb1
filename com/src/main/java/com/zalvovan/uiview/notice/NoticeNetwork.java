package com.zalvovan.uiview.notice;

import android.net.Uri;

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
        String url = Uri.parse(webViewUrl + "/notice/count").buildUpon()
                .appendQueryParameter("gameCode", gameCode)
                .appendQueryParameter("marketType", marketType).build().toString();
        new HttpAsyncTask(url, listener).execute();
    }
}
