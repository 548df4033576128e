/*
 * Lazily created singleton that holds the pay plugin fetched in init; before init, or when the
 * factory returns null, isSupport reports false and pay does nothing.
 */
package com.lorsadex.game.sdk.plugin;

import com.lorsadex.game.sdk.VeltarexPay;
import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.game.sdk.VeltarexPluginFactory;

public class ThreeFiveZeroPay {
    private static ThreeFiveZeroPay instance;

    public static ThreeFiveZeroPay getInstance(){
        if(instance == null){
            instance = new ThreeFiveZeroPay();
        }
        return instance;
    }

    private ThreeFiveZeroPay(){}

    private VeltarexPay payPlugin;

    public void init(){
        // The cast passes a null through, leaving the no-op guards in place, but throws
        // ClassCastException if the factory returns another plugin type.
        this.payPlugin = ((VeltarexPay) VeltarexPluginFactory.getInstance().initPlugin(VeltarexPay.PLUGIN_TYPE));
    }

    public boolean isSupport(String methodName){
        if(payPlugin == null){
            return false;
        }
        return this.payPlugin.isSupportMethod(methodName);
    }

    public void pay(VeltarexPayParams params){
        if(payPlugin == null){
            return;
        }
        this.payPlugin.pay(params);
    }
}
