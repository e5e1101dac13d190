package com.evdavan.pay;

import android.content.Context;

public abstract class SdkFactory {
    
    public PaySdk createSdk(Context context) {
        return null;        
    }
    
    public PaySdk createFallbackSdk() {
        return null;        
    }
}
