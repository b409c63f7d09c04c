// Stand-in for the request manager of an image loading library (obfuscated as c.a.a.l): starts
// request builders that carry its default options.
package c.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class l {

    protected final e a;
    protected final Context b;
    private c.a.a.t.e defaultOptions;

    public l(e glide, c.a.a.q.h lifecycle, c.a.a.q.m treeNode, Context context) {
        this.a = glide;
        this.b = context;
        u(new c.a.a.t.e());
    }

    /** Sets the options every new request starts from. */
    protected void u(c.a.a.t.e options) {
        defaultOptions = options.clone();
    }

    c.a.a.t.e defaultOptions() {
        return defaultOptions;
    }

    public <ResourceType> k<ResourceType> c(Class<ResourceType> resourceClass) {
        return new k<>(a, this, resourceClass, b);
    }

    public k<Bitmap> d() {
        return c(Bitmap.class);
    }

    public k<Drawable> n() {
        return c(Drawable.class);
    }

    /** A request for the image at path: a file path or file:///android_asset/... */
    public k<Drawable> r(String path) {
        return n().n(path);
    }
}
