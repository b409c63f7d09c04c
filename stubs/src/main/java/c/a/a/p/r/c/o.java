// Stand-in for a bitmap transformation of an image loading library (obfuscated as c.a.a.p.r.c.o),
// used by ImageAdapter for its grid cells: the largest centred square of the bitmap, scaled to
// fit the target size.
package c.a.a.p.r.c;

import android.graphics.Bitmap;

public class o implements c.a.a.p.n<Bitmap> {

    @Override
    public Bitmap a(Bitmap resource, int outWidth, int outHeight) {
        int w = resource.getWidth();
        int h = resource.getHeight();
        int side = Math.min(w, h);
        int outSide = Math.max(1, Math.min(outWidth, outHeight));
        Bitmap square = side == w && side == h ? resource
                : Bitmap.createBitmap(resource, (w - side) / 2, (h - side) / 2, side, side);
        return outSide == side ? square : Bitmap.createScaledBitmap(square, outSide, outSide, true);
    }
}
