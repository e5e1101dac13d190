/*
 * Stand-in for the outside cloud speech engine (com.quavador), which the project cannot obtain.
 * Only the members the SDK calls, with plain behaviour and no real audio or network.
 */
package com.quavador.speech;

import com.quavador.AIError;
import com.quavador.AIResult;

/**
 * Callbacks of a recognition session. {@link com.quavador.client.RecognizerClient} calls them on
 * the main thread.
 */
public interface SpeechListener {

    /** recorded audio; the stand-in records none and never calls it */
    void onAudio(byte[] buffer, long size);

    /** the user started speaking */
    void onBegin();

    /** recording ended; the final result follows */
    void onEnd();

    void onError(AIError error);

    /** init result: 0 on success, else an {@link AIError} id */
    void onInit(int what);

    /** the recorder is ready, the user may speak */
    void onReady(SpeechReadyInfo info);

    void onResult(AIResult result);

    /** input volume, 0 to 100 */
    void onVolume(float vol);
}
