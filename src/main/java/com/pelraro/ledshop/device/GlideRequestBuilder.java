package com.pelraro.ledshop.device;

import android.content.Context;

public class GlideRequestBuilder<TranscodeType> extends c.a.a.k<TranscodeType> implements Cloneable {

    GlideRequestBuilder(c.a.a.e glide, c.a.a.l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> m(Object model) {
        super.m(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> n(String model) {
        super.n(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(c.a.a.t.e options) {
        super.a(options);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> q(c.a.a.m<?, ? super TranscodeType> transitionOptions) {
        super.q(transitionOptions);
        return this;
    }
}
