/*
 * View side of the image picker, which the presenter asks to request images.
 */
package com.pelraro.ledshop.imagepick;

import com.pelraro.ledshop.base.Consumer;

public interface ImagePickView extends Consumer<ImagePickPresenter> {

    void onImagesRequested();
}
