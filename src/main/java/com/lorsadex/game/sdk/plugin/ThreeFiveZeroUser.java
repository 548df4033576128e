/*
 * Lazily created singleton that fetches the user plugin of type 1 from the plugin factory in init,
 * starts it, and then forwards account calls to it. Each forwarding method returns silently while
 * the plugin field is null, so calls made before init are dropped with no error.
 */
package com.lorsadex.game.sdk.plugin;

import com.lorsadex.game.sdk.VeltarexPluginFactory;
import com.lorsadex.game.sdk.VeltarexUser;
import com.lorsadex.game.sdk.VeltarexUserExtraData;

public class ThreeFiveZeroUser {
    private static ThreeFiveZeroUser instance;

    public static ThreeFiveZeroUser getInstance(){
        if(instance == null){
            instance = new ThreeFiveZeroUser();
        }
        return instance;
    }

    private ThreeFiveZeroUser(){}

    private VeltarexUser userPlugin;

    public void init(){
        this.userPlugin = ((VeltarexUser) VeltarexPluginFactory.getInstance().initPlugin(VeltarexUser.PLUGIN_TYPE));
        // Unlike the pay wrapper, init calls the plugin right away, so a null from the factory
        // throws NullPointerException here.
        this.userPlugin.init();
    }

    /**
     * Reports false when init has not run, regardless of methodName.
     */
    public boolean isSupport(String methodName){
        if(userPlugin == null){
            return false;
        }
        return this.userPlugin.isSupportMethod(methodName);
    }
    public void argeePrivacy(){
       if(userPlugin == null){
           return;
       }
       this.userPlugin.argeePrivacy();
    }
    public void login(){
        if(userPlugin == null){
            return;
        }
        this.userPlugin.login();
    }
    public void switchLogin(){
        if(userPlugin == null){
            return;
        }
        this.userPlugin.switchLogin();
    }
    public void logout(){
        if(userPlugin == null){
            return;
        }
        this.userPlugin.logout();
    }
    public void exit(){
        if(userPlugin == null){
            return;
        }
        this.userPlugin.exit();
    }
    public void submitExtraData(final VeltarexUserExtraData extraData) {
        if(userPlugin == null){
            return;
        }
        this.userPlugin.submitExtraData(extraData);
    }
    public void postGiftCode(String giftCode){
        if(userPlugin == null){
            return;
        }
        this.userPlugin.postGiftCode(giftCode);
    }
    public void showAccountCenter(){
        if(userPlugin == null){
            return;
        }
        // The plugin's boolean result is discarded; callers of this wrapper get nothing back.
        this.userPlugin.showAccountCenter();
    }

    /**
     * This overload routes to loginCustom, not login.
     */
    public void login(String customString) {
        if(userPlugin == null){
            return;
        }
        this.userPlugin.loginCustom(customString);
    }
}
