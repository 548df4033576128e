package com.lorsadex.game.sdk;

/**
 * Pay result, passed by a pay plugin to VeltarexSDK.onPayResult.
 */
public class VeltarexPayResult {
}
