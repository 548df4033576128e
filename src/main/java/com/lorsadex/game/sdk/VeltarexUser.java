/*
 * Declares the user-account plugin contract, from SDK setup through login, logout, exit and data
 * reporting; PLUGIN_TYPE 1 is the key ThreeFiveZeroUser passes to the plugin factory.
 */
package com.lorsadex.game.sdk;

public interface VeltarexUser extends VeltarexPlugin {
   int PLUGIN_TYPE = 1;

   void init();

   void realNameRegister();

   void argeePrivacy();

   void login();

   void loginCustom(String customString);

   void switchLogin();

   void logout();

   void exit();

   void submitExtraData(VeltarexUserExtraData extraData);

   void postGiftCode(String giftCode);

   boolean showAccountCenter();

   void queryAntiAddiction();
}
