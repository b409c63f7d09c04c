package com.pelraro.ledshop.fragment.custom;

import com.pelraro.ledshop.base.Consumer;

public interface PreviewPresenter extends Consumer<PreviewView> {
}
