/*
 * Shows the terms-of-service dialog once per player and reports the result to a UIViewListener.
 * show() screens out a missing activity, a player who already agreed and a request still waiting
 * on the session. If the session is not yet initialized it queues showAtQueue, which re-runs
 * show() when initialization ends. Once the session is ready the dialog is built on the UI thread
 * from the terms and privacy URLs, and its dismissal reports success only when both items were
 * selected.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;

public class TermsOfService implements IUIView {

	private final static String VERSION = "1.0.0";
	private static final String TAG = TermsOfService.class.getName();
	public static int TERMS_OF_SERVICE;
	/**
	 * True only while a request waits on the session queue; showAtQueue clears it, and an open
	 * dialog does not set it.
	 */
	private boolean isAddedTermsOfServiceView = false;
	private TermsOfServiceDialog termsOfServiceDialog = null;

	@Override
	public void setLocation(int start, int end) {
		// Only start is used; show() passes its location along but never compares it with this
		// value.
		TermsOfService.TERMS_OF_SERVICE = start;
	}

	@Override
	public void show(final int location, final UIView.UIViewListener listener) {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "Activity is null");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}

		// Agreement is stored per player ID, so a player who has agreed gets onClosed at once and
		// never sees the dialog again.
		boolean isAgreeTermsOfService = SessionDataManager.getAgreeTermsOfService(activity, SessionImpl.getInstance().getPlayerID());
		if (isAgreeTermsOfService) {
			Log.e(TAG, "TermsOfService View is show only once.");
			if (listener != null) {
				listener.onClosed();
			}
			return;
		}

		// Rejects a second call only while an earlier one waits in the session queue.
		if (true == isAddedTermsOfServiceView) {
			Log.e(TAG, "Terms of service is progress.");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}

		final SessionImpl sessionImpl = SessionImpl.getInstance();
		SessionStatus sessionStatus = sessionImpl.getStatus();

		if (SessionStatus.NONE == sessionStatus) {
			Log.d(TAG, "session not initialized. waiting...");
			// Set before queuing so calls made during initialization fail at the check above.
			isAddedTermsOfServiceView = true;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					showAtQueue(location, listener);
				}
			};
			sessionImpl.getQueue().add(runnable);

			// Initialization is started only after the runnable is queued; in the INITIALIZING
			// branch the queue entry alone is enough.
			sessionImpl.initialize();
		} else if (SessionStatus.INITIALIZING == sessionStatus) {
			Log.d(TAG, "session initialing.. waiting...");
			isAddedTermsOfServiceView = true;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					showAtQueue(location, listener);
				}
			};
			sessionImpl.getQueue().add(runnable);
		} else if (null != activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SessionImpl sessionImpl = SessionImpl.getInstance();
					String termsOfServiceURL = sessionImpl.getUrl("termsOfServiceURL");
					String privacyPolicyURL = sessionImpl.getUrl("privacyPolicyURL");

					// Both URLs must be empty to skip the dialog; with only one present the dialog
					// is still built.
					if (TextUtils.isEmpty(termsOfServiceURL) && TextUtils.isEmpty(privacyPolicyURL)) {
						Log.e(TAG, "termsOfServiceURL is null or privacyPolicyURL is null");
						if (listener != null) {
							listener.onClosed();
						}
						return;
					}

					// An earlier dialog is closed before the field is replaced.
					close();
					termsOfServiceDialog = new TermsOfServiceDialog(activity, termsOfServiceURL, privacyPolicyURL);
					termsOfServiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (listener != null) {
								// Success needs both selections: terms selected alone, or nothing
								// selected, gives onFailed.
								if (true == termsOfServiceDialog.isSelectedTermsOfService && true == termsOfServiceDialog.isSelectedPersonal) {
									listener.onClosed();
								} else {
									listener.onFailed();
								}
							}
						}
					});

					termsOfServiceDialog.show();

					if (listener != null) {
						// Reported right after show() within the same UI-thread runnable.
						listener.onOpened();
					}
				}
			});
		}
	}

	/**
	 * The queued show() once the initialization ends: it opens the dialog, or fails once when
	 * the session did not initialize.
	 */
	private void showAtQueue(int location, UIView.UIViewListener listener) {
		// Cleared before the status check so both the failure path and the re-entry into show()
		// run unguarded; otherwise show() would reject its own retry.
		isAddedTermsOfServiceView = false;
		// Re-entering show() here while the status is still NONE would queue again; failing
		// instead ends the request.
		if (SessionImpl.getInstance().getStatus().compare(SessionStatus.INITIALIZED) < 0) {
			Log.e(TAG, "Fail to get zalvovanS constants");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}
		show(location, listener);
	}

	@Override
	public void close() {
		if (termsOfServiceDialog != null) {
			termsOfServiceDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		if (null != termsOfServiceDialog && true == termsOfServiceDialog.isShowing()) {
			termsOfServiceDialog.onResume();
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
		if (null != termsOfServiceDialog) {
			termsOfServiceDialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (null != termsOfServiceDialog && true == termsOfServiceDialog.isShowing()) {
			termsOfServiceDialog.onConfigurationChanged();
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

	private TermsOfService() {
		android.util.Log.i(TAG, "[Plug-in Version] Terms of Service : " + VERSION);
	}

	/**
	 * Holder idiom: the single instance is created on the first getInstance() call.
	 */
	public static TermsOfService getInstance() {
		return TermsOfServiceHolder.instance;
	}

	private static class TermsOfServiceHolder {
		static final TermsOfService instance = new TermsOfService();
	}
}
