// Stand-in for the drawable transition options of an image loading library (obfuscated as
// c.a.a.p.r.e.c_2): h() gives the default fade-in.
package c.a.a.p.r.e;

import android.graphics.drawable.Drawable;

public final class c_2 extends c.a.a.m<c_2, Drawable> {

    private c_2(int duration) {
        super(duration);
    }

    public static c_2 h() {
        return new c_2(300);
    }
}
