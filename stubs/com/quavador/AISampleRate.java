/*
 * Stand-in for the outside cloud speech engine (com.quavador), which the project cannot obtain.
 * Only the members the SDK calls, with plain behaviour and no real audio or network.
 */
package com.quavador;

/**
 * Audio sample rates the recogniser accepts.
 */
public enum AISampleRate {

    SAMPLE_RATE_8K(8000),

    SAMPLE_RATE_16K(16000);

    private final int value;

    AISampleRate(int value) {
        this.value = value;
    }

    /** the rate in Hz */
    public int getValue() {
        return value;
    }
}
