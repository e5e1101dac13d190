package com.evdavan.pay;

import android.content.Context;

public abstract class SdkFactory {
    
    public PaySdk createSdk(Context context) {
        return null;        
    }
    
    public PaySdk createFallbackSdk() {
        return null;        
    }

    /**
     * Returns the sdk built by createSdk, or the fallback sdk when createSdk gives null.
     */
    public PaySdk getPaySdk(Context context) {
        PaySdk sdk = createSdk(context);
        return sdk != null ? sdk : createFallbackSdk();
    }
}
