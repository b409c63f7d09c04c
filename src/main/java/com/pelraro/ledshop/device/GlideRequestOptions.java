package com.pelraro.ledshop.device;

import android.graphics.Bitmap;

public final class GlideRequestOptions extends c.a.a.t.e implements Cloneable {
    @Override
    public final GlideRequestOptions a(c.a.a.t.e options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public final GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public final GlideRequestOptions d(Class<?> resourceClass) {
        return (GlideRequestOptions) super.d(resourceClass);
    }

    @Override
    public final GlideRequestOptions f(c.a.a.p.p.i cacheStrategy) {
        return (GlideRequestOptions) super.f(cacheStrategy);
    }

    @Override
    public final GlideRequestOptions h(c.a.a.p.r.c.j downsampleStrategy) {
        return (GlideRequestOptions) super.h(downsampleStrategy);
    }

    @Override
    public final GlideRequestOptions K() {
        super.K();
        return this;
    }

    @Override
    public final GlideRequestOptions L() {
        return (GlideRequestOptions) super.L();
    }

    @Override
    public final GlideRequestOptions M() {
        return (GlideRequestOptions) super.M();
    }

    @Override
    public final GlideRequestOptions N() {
        return (GlideRequestOptions) super.N();
    }

    @Override
    public final GlideRequestOptions Q(int width, int height) {
        return (GlideRequestOptions) super.Q(width, height);
    }

    @Override
    public final GlideRequestOptions R(int resourceId) {
        return (GlideRequestOptions) super.R(resourceId);
    }

    @Override
    public final GlideRequestOptions S(c.a.a.i priority) {
        return (GlideRequestOptions) super.S(priority);
    }

    @Override
    public final <T> GlideRequestOptions V(c.a.a.p.j<T> option, T value) {
        return (GlideRequestOptions) super.V(option, value);
    }

    @Override
    public final GlideRequestOptions W(c.a.a.p.h key) {
        return (GlideRequestOptions) super.W(key);
    }

    @Override
    public final GlideRequestOptions Y(float multiplier) {
        return (GlideRequestOptions) super.Y(multiplier);
    }

    @Override
    public final GlideRequestOptions Z(boolean skip) {
        return (GlideRequestOptions) super.Z(skip);
    }

    @Override
    public final GlideRequestOptions a0(c.a.a.p.n<Bitmap> transformation) {
        return (GlideRequestOptions) super.a0(transformation);
    }

    @Override
    @SafeVarargs
    public final GlideRequestOptions e0(c.a.a.p.n<Bitmap>... transformations) {
        return (GlideRequestOptions) super.e0(transformations);
    }

    @Override
    public final GlideRequestOptions f0(boolean flag) {
        return (GlideRequestOptions) super.f0(flag);
    }
}
