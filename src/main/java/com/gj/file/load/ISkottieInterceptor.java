/*
 * Hook that receives an effect config and its listener, returning a boolean.
 */
package com.gj.file.load;

import com.gj.effect.EffectConfig;
import com.gj.effect.OnEffectConfigListener;

public interface ISkottieInterceptor {

    public boolean intercept(final EffectConfig config, final OnEffectConfigListener listener);
}
