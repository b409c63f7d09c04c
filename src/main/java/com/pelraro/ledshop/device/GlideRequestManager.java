package com.pelraro.ledshop.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class GlideRequestManager extends c.a.a.l {

    public GlideRequestManager(c.a.a.e glide, c.a.a.q.h lifecycle,
                           c.a.a.q.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void u(c.a.a.t.e options) {
        if (options instanceof GlideRequestOptions) {
            super.u((GlideRequestOptions) options);
        } else {
            super.u(new GlideRequestOptions().a(options));
        }
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> c(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public GlideRequestBuilder<Bitmap> d() {
        return (GlideRequestBuilder<Bitmap>) super.d();
    }

    @Override
    public GlideRequestBuilder<Drawable> n() {
        return (GlideRequestBuilder<Drawable>) super.n();
    }

    @Override
    public GlideRequestBuilder<Drawable> r(String path) {
        return (GlideRequestBuilder<Drawable>) super.r(path);
    }
}
