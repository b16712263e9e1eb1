/*
 * Shows the notice dialog as a singleton plug-in and reports each outcome to the caller's
 * UIViewListener. show() enters showNotice, which may park itself on the session's queue until
 * initialization ends and then re-enters with isRequestAtQueue set. For the intro location it
 * first asks NoticeNetwork for a notice count and skips the dialog when there are none, while
 * other locations go straight to the dialog. The dialog is built on the activity's UI thread and
 * kept in noticeDialog, which close() and the lifecycle callbacks forward to.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.notice.NoticeNetwork;
import com.zalvovan.util.CookieHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton plug-in that shows the notice dialog. isCalledNotice blocks a second direct show()
 * while one is pending or open, and each terminal outcome in showNotice clears it, except opening
 * the dialog and rejecting such a second call.
 */
public class Notice implements IUIView {

	private final static String VERSION = "1.0.0";
	private static String TAG = Notice.class.getName();
	/**
	 * Offsets added to the start passed to setLocation; for a start of 100, INTRO becomes 100 and
	 * INGAME 101.
	 */
	private static final int LOC_NOTICE_INTRO = 0, LOC_NOTICE_INGAME = 1;
	/**
	 * Both stay 0 until setLocation runs, so until then a location of 0 takes the intro path in
	 * showNotice.
	 */
	public static int INTRO, INGAME;
	/**
	 * Written from the HTTP callback and from queued runnables as well as from show() callers;
	 * volatile makes each write visible across those threads.
	 */
	private volatile boolean isCalledNotice = false;

	private Notice() {
		android.util.Log.i(TAG, "[Plug-in Version] Notice : " + VERSION);
	}

	@Override
	public void setLocation(int start, int end) {
		Notice.INTRO = start + LOC_NOTICE_INTRO;
		Notice.INGAME = start + LOC_NOTICE_INGAME;

		Log.i(TAG, "Notice Intro: " + Notice.INTRO);
		Log.i(TAG, "Notice InGame: " + Notice.INGAME);
	}

	@Override
	public void show(int location, final UIView.UIViewListener listener) {
		showNotice(location, listener, false);
	}

	@Override
	public void close() {
		if (null != noticeDialog && true == noticeDialog.isShowing()) {
			noticeDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		if (null != noticeDialog && true == noticeDialog.isShowing()) {
			noticeDialog.onResume();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		if (null != noticeDialog) {
			noticeDialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (null != noticeDialog && true == noticeDialog.isShowing()) {
			noticeDialog.onConfigurationChanged();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreatedSession() {
	}

	@Override
	public void onInitializedSession() {
	}

	@Override
	public void onSignedSession() {
	}

	@Override
	public void onUpdatedSession(int actionType) {
	}

	/**
	 * Public way to set or clear the re-entry guard; showNotice does not clear it when the dialog
	 * opens.
	 */
	public void setIsCalledNotice(boolean isCalled) {
		isCalledNotice = isCalled;
	}

	private void showNotice(final int noticeLocation, final UIView.UIViewListener uiViewListener, final boolean isRequestAtQueue) {
		final SessionImpl sessionImpl = SessionImpl.getInstance();
		SessionStatus sessionStatus = sessionImpl.getStatus();
		final Activity activity = ActivityManager.getInstance().getActivity();

		// Only a queued retry reaches this branch: initialization ended but the status is still
		// below INITIALIZED, so the caller fails and the guard is released for the next show().
		if ((true == isRequestAtQueue) && (sessionStatus.compare(SessionStatus.INITIALIZED) < 0)) {
			Log.e(TAG, "Fail to get zalvovanS constants");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != uiViewListener) {
						uiViewListener.onFailed();
					}
				}
			});
			isCalledNotice = false;
		} else if ((false == isRequestAtQueue) && (true == isCalledNotice)) {
			Log.e(TAG, "Already API called : showNotice");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != uiViewListener) {
						uiViewListener.onFailed();
					}
				}
			});
		} else {
			// Set before every path below, so a direct show() arriving while the session
			// initializes or the count request runs is rejected.
			isCalledNotice = true;
			if (SessionStatus.NONE == sessionStatus) {
				Log.d(TAG, "session not initialized. waiting...");
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						showNotice(noticeLocation, uiViewListener, true);
					}
				};

				// The retry re-enters with isRequestAtQueue true, which bypasses the guard check
				// that would otherwise reject it now that the flag is set.
				sessionImpl.getQueue().add(runnable);

				// The runnable is queued first and then initialization is started; in the
				// INITIALIZING branch below only the queue entry is needed.
				sessionImpl.initialize();
			} else if (SessionStatus.INITIALIZING == sessionStatus) {
				Log.d(TAG, "session initialing.. waiting...");
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						showNotice(noticeLocation, uiViewListener, true);
					}
				};

				sessionImpl.getQueue().add(runnable);
			} else if (INTRO == noticeLocation) {
				HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
					@Override
					public void onReceive(Result result, String content) {
						if (true == result.isSuccess()) {
							try {
								JSONObject object = new JSONObject(content);
								// A missing totalCount reads as 0 and a missing rtnCode as -99,
								// which lands in the failure branch.
								int totalCount = object.optInt("totalCount");
								int rtnCode = object.optInt("rtnCode", -99);
								// only rtnCode 0 and -1 are not treated as failures
								if ((0 != rtnCode) && (-1 != rtnCode)) {
									if (null != uiViewListener) {
										uiViewListener.onFailed();
									}
									isCalledNotice = false;
								} else {
									// With rtnCode 0 or -1 and no notices, the caller gets
									// onClosed and no dialog is built.
									if (0 == totalCount) {
										if (null != uiViewListener) {
											uiViewListener.onClosed();
										}
										isCalledNotice = false;
									} else {
										// The guard stays set here because the dialog is about to
										// open.
										showNotice(uiViewListener);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (null != uiViewListener) {
									uiViewListener.onFailed();
								}
								isCalledNotice = false;
							}
						} else {
							Log.w(TAG, "Fail to get notice count : " + result.getMessage());
							if (null != uiViewListener) {
								uiViewListener.onFailed();
							}
							isCalledNotice = false;
						}
					}
				};

				String webViewUrl = sessionImpl.getUrl("webviewUrl");

				String gameCode = com.zalvovan.Configuration.getGameCode();
				String marketType = com.zalvovan.Configuration.getMarket();

				// Nothing more happens on this path until the reply reaches httpAsyncTaskListener
				// above.
				NoticeNetwork.getNoticeCount(webViewUrl, gameCode, marketType, httpAsyncTaskListener);
			} else {
				showNotice(uiViewListener);
			}
		}
	}

	private void showNotice(final UIView.UIViewListener uiViewListener) {
		final SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = ActivityManager.getInstance().getActivity();

		String noticeUrl = sessionImpl.getUrl("noticeUrl");

		String gameCode = com.zalvovan.Configuration.getGameCode();
		// For a game code G the list address is noticeUrl followed by /G/list.
		final String url = noticeUrl + "/" + gameCode + "/list";

		// Dialog creation and show() are posted to the activity so they run on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");
				noticeDialog = new NoticeDialog(activity, theme, url, gameInfoUrl, uiViewListener);

				// Both cookie maps go through CookieHelper before the dialog is shown, the common
				// map second.
				Map<String, String> cookie = SessionImpl.getInstance().getCookieForPromotionView();
				CookieHelper.setZalvovanCookies(activity, cookie);

				Map<String, String> cookieCommon = SessionImpl.getInstance().getCommonCookies();
				CookieHelper.setZalvovanCookies(activity, cookieCommon);

				// Covers every dismissal, including one from close() or onDestroy(), so each
				// dismissed dialog reports onClosed.
				noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (null != uiViewListener) {
							uiViewListener.onClosed();
						}
					}
				});

				noticeDialog.show();
			}
		});
	}

	/**
	 * Replaced only inside the UI-thread runnable in showNotice; null until the first dialog is
	 * built.
	 */
	private NoticeDialog noticeDialog;

	/**
	 * The holder class defers creating the single instance until the first getInstance() call.
	 */
	public static Notice getInstance() {
		return NoticeHolder.instance;
	}

	private static class NoticeHolder {
		static final Notice instance = new Notice();
	}

}
