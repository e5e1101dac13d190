/*
 * Stand-in for the outside cloud speech engine (com.quavador), which the project cannot obtain.
 * Only the members the SDK calls, with plain behaviour and no real audio or network.
 */
package com.quavador.speech;

/**
 * Passed to {@link SpeechListener#onReady(SpeechReadyInfo)}; the SDK reads nothing from it.
 */
public class SpeechReadyInfo {
}
