// Stand-in for the downsample strategy type of an image loading library (obfuscated as
// c.a.a.p.r.c.j); only named by GlideRequestOptions.h.
package c.a.a.p.r.c;

public final class j {

    private j() {
    }
}
