/*
 * Single-method callback that is passed an EffectConfig through onLoadComplete.
 */
package com.gj.effect;

public interface OnEffectConfigListener {
    void onLoadComplete(EffectConfig config);
}
