/*
 * Marker type for the custom-screen presenter; it declares no methods.
 */
package com.pelraro.ledshop.fragment.custom;

interface PreviewPresenter {
}
