// Stand-in for the transformation type of an image loading library (obfuscated as c.a.a.p.n):
// turns a decoded resource into the one shown, for a target of the given size.
package c.a.a.p;

public interface n<T> {

    T a(T resource, int outWidth, int outHeight);
}
