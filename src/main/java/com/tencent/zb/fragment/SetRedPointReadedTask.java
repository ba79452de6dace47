/*
 * Marks one kind of the user's messages as read on the server, off the UI thread. MyGuildFragment
 * starts it with kind 3 from the handled-feedback entry, and doInBackground delegates to the
 * fragment's setMyMessageReadedFromRemote.
 */
package com.tencent.zb.fragment;

import android.os.AsyncTask;

import com.tencent.zb.utils.Log;

class SetRedPointReadedTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "MyGuildFragment";
    final MyGuildFragment fragment;
    private int kind;

    public SetRedPointReadedTask(MyGuildFragment _fragment, int _kind) {
        super();
        fragment = _fragment;
        kind = _kind;
    }

    private boolean run() {
        Log.d(TAG, "setRedPointReadedTask start");
        // True whenever the server answered with a parsable result, whatever its value.
        boolean result = fragment.setMyMessageReadedFromRemote(kind);

        // report failure if the task was cancelled
        if (isCancelled()) result = false;

        return result;
    }

    protected Boolean doInBackground(Void... args) {
        boolean result;
        try {
            result = run();
        }catch(Exception ex){
            // Runtime exceptions escaping the fragment call become false instead of ending the
            // worker with an error.
            result = false;
        }

        return result;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Failure is neither logged nor shown; only success produces a log line.
        if (result) {
            Log.d(TAG, "setRedPointReadedTask success");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
