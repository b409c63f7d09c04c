// Stand-in for the option key type of an image loading library (obfuscated as c.a.a.p.j); only
// named by GlideRequestOptions.V.
package c.a.a.p;

public final class j<T> {

    private j() {
    }
}
