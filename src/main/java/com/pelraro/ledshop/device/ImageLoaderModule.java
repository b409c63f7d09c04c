/*
 * Subclasses Glide's AppGlideModule without overrides, so Glide's default configuration applies
 * unchanged.
 */
package com.pelraro.ledshop.device;

import com.bumptech.glide.module.AppGlideModule;

public final class ImageLoaderModule extends AppGlideModule {

}
