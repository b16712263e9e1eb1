/*
 * Stand-in for the Facebook SDK's WebDialog (see com.facebook.Users for why Facebook is a stand-in).
 * The requests dialog invites every friend of the signed-in user who does not use this app yet,
 * keeps the request in Users.posts, and answers with "request" and "to[i]" as the real one does.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Users;

import org.json.JSONObject;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Session session;
    private final Bundle parameters;
    private OnCompleteListener listener;

    private WebDialog(Session session, Bundle parameters) {
        this.session = session;
        this.parameters = parameters;
    }

    public static class RequestsDialogBuilder {
        private final WebDialog dialog;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            dialog = new WebDialog(session, parameters == null ? new Bundle() : parameters);
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            dialog.listener = listener;
            return this;
        }

        public WebDialog build() {
            return dialog;
        }
    }

    /**
     * No dialog is shown: every friend not yet using the app is invited without the person picking
     * any or being able to cancel, unlike the SDK's web dialog.
     */
    public void show() {
        new Request(session, "me", null, null, new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getError() != null) {
                    listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
                    return;
                }
                JSONObject me = response.getJSONObject();
                Bundle values = new Bundle();
                StringBuilder to = new StringBuilder();
                int i = 0;
                for (String id : Users.friends.get(me.optString("id"))) {
                    if (!Users.appUsers.contains(id)) {
                        values.putString("to[" + i++ + "]", id);
                        to.append(to.length() == 0 ? "" : ",").append(id);
                    }
                }
                Bundle request = new Bundle(parameters);
                request.putString("to", to.toString());
                new Request(session, "apprequests", request, com.facebook.HttpMethod.POST, new Request.Callback() {
                    public void onCompleted(Response response) {
                        Bundle answer = new Bundle();
                        if (response.getJSONObject() != null) {
                            answer.putString("request", response.getJSONObject().optString("id"));
                            answer.putAll(values);
                        }
                        // A failed post still reaches the listener, as an empty Bundle with a null
                        // error.
                        listener.onComplete(answer, null);
                    }
                }).executeAsync();
            }
        }).executeAsync();
    }
}
