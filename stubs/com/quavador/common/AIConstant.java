/*
 * Stand-in for the outside cloud speech engine (com.quavador), which the project cannot obtain.
 * Only the members the SDK calls, with plain behaviour and no real audio or network.
 */
package com.quavador.common;

/**
 * Engine constants.
 */
public final class AIConstant {

    /** {@link com.quavador.AIResult#getResultType()}: the result object is a JSON String */
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 0;

    /** key for {@link com.quavador.client.RecognizerClient#getInfo(int)}: the last session's record id */
    public static final int OPT_GET_RECORD_ID = 1;

    /**
     * System property with the text the stand-in recogniser "hears" (its final result's rec);
     * an empty value gives a result with no text.
     */
    public static final String STUB_RESULT_PROPERTY = "quavador.stub.result";

    private AIConstant() {
    }
}
