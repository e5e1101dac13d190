/*
 * Stand-in for the outside cloud speech engine (com.quavador), which the project cannot obtain.
 * Only the members the SDK calls, with plain behaviour and no real audio or network.
 */
package com.quavador;

/**
 * One recognition result as the engine delivers it.
 */
public class AIResult {

    private final int resultType;

    private final Object resultObject;

    private final boolean last;

    /**
     * @param resultType   a {@code com.quavador.common.AIConstant.AIENGINE_MESSAGE_TYPE_*} value
     * @param resultObject for the JSON type, the result JSON as a String
     * @param last         true for the final result of a session
     */
    public AIResult(int resultType, Object resultObject, boolean last) {
        this.resultType = resultType;
        this.resultObject = resultObject;
        this.last = last;
    }

    public int getResultType() {
        return resultType;
    }

    public Object getResultObject() {
        return resultObject;
    }

    public boolean isLast() {
        return last;
    }
}
