/*
 * Stand-in for the outside cloud speech engine (com.quavador), which the project cannot obtain.
 * Only the members the SDK calls, with plain behaviour and no real audio or network.
 */
package com.quavador;

/**
 * An engine error: a numeric id and a readable message.
 */
public class AIError {

    /** start() was called while the engine had not been initialised successfully. */
    public static final int ERR_NOT_INIT = 70901;

    /** the engine could not be initialised (no context, no api/secret key, or no cloud config). */
    public static final int ERR_INIT = 70902;

    /** nothing was recognised. */
    public static final int ERR_NO_SPEECH = 70904;

    private final int errId;

    private final String error;

    public AIError(int errId) {
        this.errId = errId;
        this.error = describe(errId);
    }

    public int getErrId() {
        return errId;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "AIError " + errId + ": " + error;
    }

    private static String describe(int errId) {
        switch (errId) {
        case ERR_NOT_INIT:
            return "engine not initialised";
        case ERR_INIT:
            return "engine init failed";
        case ERR_NO_SPEECH:
            return "no speech recognised";
        default:
            return "engine error";
        }
    }
}
