/*
 * Wraps an IdLoader in an AsyncTask: the constructor stores the same loader in both fields, while
 * the background step, the post-execute step and both a overloads are native.
 */
package com.bun.miitmdid.task;

import android.os.AsyncTask;
import android.support.annotation.Keep;

@Keep
class IdLoadTask extends AsyncTask {
    @Keep
    final IdLoader idLoader;
    @Keep
    IdLoader loader;

    @Keep
    IdLoadTask(IdLoader idLoader) {
        this.idLoader = idLoader;
        this.loader = idLoader;
    }

    @Keep
    @Override
    protected native Object doInBackground(Object[] objects);

    @Keep
    protected native IdLoader.IdResult a(Void... voids);

    @Keep
    @Override
    protected native void onPostExecute(Object object);

    @Keep
    protected native void a(IdLoader.IdResult result);
}
