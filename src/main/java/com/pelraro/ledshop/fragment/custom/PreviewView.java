/*
 * View side of the custom screen, which receives its presenter through Consumer's accept.
 */
package com.pelraro.ledshop.fragment.custom;

import com.pelraro.ledshop.base.Consumer;

public interface PreviewView extends Consumer<PreviewPresenter> {
}
