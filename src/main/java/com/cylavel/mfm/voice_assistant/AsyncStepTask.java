/*
 * Base for voice assistant steps. A false return from runSafely means validate already failed and
 * the listener has been told. Errors from load are kept until onPostExecute, and apply runs on the
 * main thread only when load succeeded. The listener receives null only when load and apply both
 * completed without throwing.
 */
package com.cylavel.mfm.voice_assistant;

import android.os.AsyncTask;

/**
 * Runs validate() when started through runSafely(), load() on a background thread
 * and apply() after the background work; every outcome is reported to the listener.
 */
public abstract class AsyncStepTask extends AsyncTask<Void, Void, Void> {
    final TaskCallback listener;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes fields written in the
     * background visible to onPostExecute.
     */
    private Throwable error;

    AsyncStepTask(TaskCallback listener) {
        this.listener = listener;
    }

    boolean runSafely() {
        try {
            validate();
        } catch (Throwable e) {
            listener.onTaskComplete(e);
            return false;
        }
        return true;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            load();
        } catch (Throwable e) {
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onTaskFinished(aVoid);
    }

    protected abstract void validate();
    protected abstract void load();
    protected abstract void apply();

    protected void onTaskFinished(Void aVoid) {
        super.onPostExecute(aVoid);
        // A load failure skips apply entirely.
        if (error != null) {
            listener.onTaskComplete(error);
            return;
        }

        try {
            apply();
            listener.onTaskComplete(null);
        } catch (Throwable e) {
            listener.onTaskComplete(e);
        }
    }
}
