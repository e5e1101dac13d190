/*
 * Stand-in for the outside cloud speech engine (com.quavador), which the project cannot obtain.
 * Only the members the SDK calls, with plain behaviour and no real audio or network.
 */
package com.quavador.client;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.EngineConfig;
import com.quavador.common.AIConstant;
import com.quavador.common.AILog;
import com.quavador.params.RecognizerParams;
import com.quavador.speech.SpeechListener;
import com.quavador.speech.SpeechReadyInfo;

/**
 * The cloud recogniser. It records no audio: each {@link #start(RecognizerParams)} plays a short
 * fixed session (ready, begin, a few volume levels, end, one final JSON result whose rec is the
 * system property {@link AIConstant#STUB_RESULT_PROPERTY}, default "你好"). All callbacks are
 * posted to the main thread, {@link #STEP_MS} apart.
 */
public class RecognizerClient {

    private static final String TAG = "RecognizerClient";

    /** time between two callbacks of a session */
    public static final long STEP_MS = 100;

    private static final float[] VOLUMES = { 12f, 40f, 65f, 48f, 20f };

    private static final String DEFAULT_RESULT = "你好";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechListener listener;

    /** 0 when init succeeded, else an AIError id */
    private final int initCode;

    /** bumped by start, stop, cancel and release; callbacks of an older session are dropped */
    private int session;

    /** a session has started and its result is not out yet */
    private boolean running;

    private String recordId;

    /**
     * Checks the config (init(Context) called, keys set, cloud) and reports the outcome through
     * {@link SpeechListener#onInit(int)}.
     */
    public RecognizerClient(SpeechListener listener, EngineConfig config) {
        this.listener = listener;
        if (config.getContext() == null || !config.isCloud()
                || TextUtils.isEmpty(config.getApiKey()) || TextUtils.isEmpty(config.getSecretKey())) {
            initCode = AIError.ERR_INIT;
        } else {
            initCode = 0;
        }
        AILog.info(TAG, "init " + initCode + ", server:" + config.getServer() + " vad:" + config.isVadEnable());
        handler.post(() -> {
            if (this.listener != null) {
                this.listener.onInit(initCode);
            }
        });
    }

    /**
     * Starts a session; before a successful init it reports {@link AIError#ERR_NOT_INIT} instead.
     */
    public void start(RecognizerParams params) {
        final int id = ++session;
        if (initCode != 0) {
            running = false;
            at(id, 0, () -> listener.onError(new AIError(AIError.ERR_NOT_INIT)));
            return;
        }
        running = true;
        recordId = UUID.randomUUID().toString().replace("-", "");
        long t = 0;
        at(id, t, () -> listener.onReady(new SpeechReadyInfo()));
        at(id, t += STEP_MS, () -> listener.onBegin());
        if (params.isVolEnable()) {
            for (final float vol : VOLUMES) {
                at(id, t += STEP_MS, () -> listener.onVolume(vol));
            }
        }
        at(id, t += STEP_MS, () -> finish());
    }

    /**
     * Ends the recording now: the end and the final result follow at once.
     */
    public void stop() {
        if (!running) {
            return;
        }
        final int id = ++session;
        at(id, 0, () -> finish());
    }

    /**
     * Drops the running session; no more callbacks for it.
     */
    public void cancel() {
        ++session;
        running = false;
    }

    /**
     * Frees the client; it sends no more callbacks.
     */
    public void release() {
        ++session;
        running = false;
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /**
     * @param key {@link AIConstant#OPT_GET_RECORD_ID}
     * @return the value, or null for an unknown key
     */
    public String getInfo(int key) {
        if (key == AIConstant.OPT_GET_RECORD_ID) {
            return recordId;
        }
        return null;
    }

    private void finish() {
        running = false;
        listener.onEnd();
        String json;
        try {
            json = new JSONObject()
                    .put("recordId", recordId)
                    .put("eof", 1)
                    .put("result", new JSONObject().put("rec",
                            System.getProperty(AIConstant.STUB_RESULT_PROPERTY, DEFAULT_RESULT)))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onResult(new AIResult(AIConstant.AIENGINE_MESSAGE_TYPE_JSON, json, true));
    }

    /** runs r on the main thread after delayMs, if session id is still the current one */
    private void at(final int id, long delayMs, final Runnable r) {
        handler.postDelayed(() -> {
            if (id == session && listener != null) {
                r.run();
            }
        }, delayMs);
    }
}
