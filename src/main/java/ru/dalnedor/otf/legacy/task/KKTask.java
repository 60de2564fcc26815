package ru.dalnedor.otf.legacy.task;

import android.os.AsyncTask;

import org.json.simple.JSONObject;

import java.io.IOException;

import retrofit2.Call;

/**
 * Runs one web-service call in the background and hands the answer (when there is one) to the
 * handler on the main thread. Like every AsyncTask it runs once.
 */
public class KKTask<T> extends AsyncTask<JSONObject, Void, T> {

    public interface CallMaker<T> {
        Call<? extends T> make(JSONObject params);
    }

    public interface ResultHandler<T> {
        void handle(T result);
    }

    private final CallMaker<T> callMaker;
    private final ResultHandler<T> handler;

    public KKTask(CallMaker<T> callMaker, ResultHandler<T> handler) {
        this.callMaker = callMaker;
        this.handler = handler;
    }

    @Override
    protected T doInBackground(JSONObject... params) {
        try {
            return callMaker.make(params[0]).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (result != null) {
            handler.handle(result);
        }
    }
}
