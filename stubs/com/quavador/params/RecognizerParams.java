/*
 * Stand-in for the outside cloud speech engine (com.quavador), which the project cannot obtain.
 * Only the members the SDK calls, with plain behaviour and no real audio or network.
 */
package com.quavador.params;

import org.json.JSONObject;

import com.quavador.AISampleRate;

/**
 * Request parameters of one recognition session. The stand-in honours volEnable (volume
 * callbacks); the others are only kept and shown by {@link #toString()}.
 */
public class RecognizerParams {

    private int attachAudioUrl;

    private String custom;

    private int maxSpeechTimeS = 60;

    private int nBest = 1;

    private int noSpeechTimeOutMs = 5000;

    private int rtMode;

    private String res;

    private AISampleRate sampleRate = AISampleRate.SAMPLE_RATE_16K;

    private String saveAudioPath;

    private boolean useTxtPost;

    private String userId;

    private String userKey;

    private boolean vadEnable = true;

    private boolean volEnable = true;

    public void setAttachAudioUrl(int attachAudioUrl) {
        this.attachAudioUrl = attachAudioUrl;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setMaxSpeechTimeS(int maxSpeechTimeS) {
        this.maxSpeechTimeS = maxSpeechTimeS;
    }

    public void setNBest(int nBest) {
        this.nBest = nBest;
    }

    public void setNoSpeechTimeOut(int noSpeechTimeOutMs) {
        this.noSpeechTimeOutMs = noSpeechTimeOutMs;
    }

    /** 0: one result at the end of the session */
    public int getRTMode() {
        return rtMode;
    }

    public void setRTMode(int rtMode) {
        this.rtMode = rtMode;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setSampleRate(AISampleRate sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSaveAudioPath(String saveAudioPath) {
        this.saveAudioPath = saveAudioPath;
    }

    public void setUseTxtPost(boolean useTxtPost) {
        this.useTxtPost = useTxtPost;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }

    /** whether the session reports the input volume */
    public boolean isVolEnable() {
        return volEnable;
    }

    public void setVolEnable(boolean volEnable) {
        this.volEnable = volEnable;
    }

    /** the parameters as a JSON text */
    @Override
    public String toString() {
        return "{\"attachAudioUrl\":" + attachAudioUrl
                + ",\"custom\":" + JSONObject.quote(custom)
                + ",\"maxSpeechTimeS\":" + maxSpeechTimeS
                + ",\"nBest\":" + nBest
                + ",\"noSpeechTimeOut\":" + noSpeechTimeOutMs
                + ",\"rtMode\":" + rtMode
                + ",\"res\":" + JSONObject.quote(res)
                + ",\"sampleRate\":" + sampleRate.getValue()
                + ",\"saveAudioPath\":" + JSONObject.quote(saveAudioPath)
                + ",\"useTxtPost\":" + useTxtPost
                + ",\"userId\":" + JSONObject.quote(userId)
                + ",\"userKey\":" + JSONObject.quote(userKey)
                + ",\"vadEnable\":" + vadEnable
                + ",\"volEnable\":" + volEnable + "}";
    }
}
