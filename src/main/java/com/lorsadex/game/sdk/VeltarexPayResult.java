package com.lorsadex.game.sdk;

/**
 * 支付结果, passed by a pay plugin to VeltarexSDK.onPayResult.
 */
public class VeltarexPayResult {
}
