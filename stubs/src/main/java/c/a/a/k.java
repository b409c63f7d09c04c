// Stand-in for the request builder of an image loading library (obfuscated as c.a.a.k): loads a
// file path or a file:///android_asset/ path into an ImageView, placeholder first, then the
// decoded and transformed bitmap (decoded synchronously).
package c.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class k<T> implements Cloneable {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;
    private Object model;
    private c.a.a.t.e options;
    private m<?, ? super T> transition;

    public k(e glide, l requestManager, Class<T> transcodeClass, Context context) {
        this.context = context;
        this.options = requestManager.defaultOptions().clone();
    }

    public k<T> m(Object model) {
        this.model = model;
        return this;
    }

    public k<T> n(String model) {
        return m(model);
    }

    @Override
    @SuppressWarnings("unchecked")
    public k<T> clone() {
        try {
            k<T> copy = (k<T>) super.clone();
            copy.options = options.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public k<T> a(c.a.a.t.e options) {
        this.options = this.options.clone().a(options);
        return this;
    }

    public k<T> q(m<?, ? super T> transitionOptions) {
        this.transition = transitionOptions;
        return this;
    }

    /** Loads the image into view; when it cannot be read, the placeholder stays. */
    public void k(ImageView view) {
        int placeholder = options.placeholderId();
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        Bitmap bitmap = model == null ? null : decode(model.toString());
        if (bitmap == null) {
            return;
        }
        int width = options.overrideWidth() > 0 ? options.overrideWidth()
                : view.getWidth() > 0 ? view.getWidth() : bitmap.getWidth();
        int height = options.overrideHeight() > 0 ? options.overrideHeight()
                : view.getHeight() > 0 ? view.getHeight() : bitmap.getHeight();
        for (c.a.a.p.n<Bitmap> transformation : options.transformations()) {
            bitmap = transformation.a(bitmap, width, height);
        }
        view.setImageBitmap(bitmap);
        if (transition != null) {
            transition.a(view);
        }
    }

    private Bitmap decode(String path) {
        String file = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        try (InputStream in = path.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                : new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
