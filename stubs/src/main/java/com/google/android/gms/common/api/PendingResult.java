/* Stand-in for Play services' PendingResult (not served by any registry): hands the answer to the callback. */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private R result;
    private ResultCallback<? super R> callback;

    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        deliver();
    }

    /** Stand-in helper: the API hands over its answer (on the main thread). */
    public void setResult(R result) {
        this.result = result;
        deliver();
    }

    private void deliver() {
        if (result != null && callback != null) {
            ResultCallback<? super R> c = callback;
            callback = null;
            c.onResult(result);
        }
    }
}
