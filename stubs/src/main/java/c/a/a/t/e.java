// Stand-in for the request options of an image loading library (obfuscated as c.a.a.t.e): the
// placeholder, the bitmap transformations and an override size are used by the loader; the other
// setters exist because GlideRequestOptions overrides them, and change nothing here.
package c.a.a.t;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e implements Cloneable {

    private int placeholderId;
    private int overrideWidth;
    private int overrideHeight;
    private List<c.a.a.p.n<Bitmap>> transformations = new ArrayList<>();

    public int placeholderId() {
        return placeholderId;
    }

    public int overrideWidth() {
        return overrideWidth;
    }

    public int overrideHeight() {
        return overrideHeight;
    }

    public List<c.a.a.p.n<Bitmap>> transformations() {
        return transformations;
    }

    /** Takes over what options set: their placeholder, size and transformations. */
    public e a(e options) {
        if (options.placeholderId != 0) {
            placeholderId = options.placeholderId;
        }
        if (options.overrideWidth > 0 && options.overrideHeight > 0) {
            overrideWidth = options.overrideWidth;
            overrideHeight = options.overrideHeight;
        }
        if (!options.transformations.isEmpty()) {
            transformations = new ArrayList<>(options.transformations);
        }
        return this;
    }

    public e b() {
        return this;
    }

    @Override
    public e clone() {
        try {
            e copy = (e) super.clone();
            copy.transformations = new ArrayList<>(transformations);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public e d(Class<?> resourceClass) {
        return this;
    }

    public e f(c.a.a.p.p.i cacheStrategy) {
        return this;
    }

    public e h(c.a.a.p.r.c.j downsampleStrategy) {
        return this;
    }

    public e K() {
        return this;
    }

    public e L() {
        return this;
    }

    public e M() {
        return this;
    }

    public e N() {
        return this;
    }

    /** Size the transformations work to, instead of the view's. */
    public e Q(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /** Resource shown until the image is loaded. */
    public e R(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public e S(c.a.a.i priority) {
        return this;
    }

    public <T> e V(c.a.a.p.j<T> option, T value) {
        return this;
    }

    public e W(c.a.a.p.h key) {
        return this;
    }

    public e Y(float multiplier) {
        return this;
    }

    public e Z(boolean skip) {
        return this;
    }

    public e a0(c.a.a.p.n<Bitmap> transformation) {
        transformations = new ArrayList<>();
        transformations.add(transformation);
        return this;
    }

    /** Transformations applied, in order, to the decoded bitmap. */
    @SuppressWarnings("unchecked")
    public e e0(c.a.a.p.n<Bitmap>... transformations) {
        this.transformations = new ArrayList<>(Arrays.asList(transformations));
        return this;
    }

    public e f0(boolean flag) {
        return this;
    }
}
