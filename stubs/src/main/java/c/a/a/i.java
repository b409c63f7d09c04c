// Stand-in for the request priority type of an image loading library (obfuscated as c.a.a.i);
// only named by GlideRequestOptions.S.
package c.a.a;

public final class i {

    private i() {
    }
}
