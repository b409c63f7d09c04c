// Stand-in for the disk cache strategy type of an image loading library (obfuscated as
// c.a.a.p.p.i); only named by GlideRequestOptions.f.
package c.a.a.p.p;

public final class i {

    private i() {
    }
}
