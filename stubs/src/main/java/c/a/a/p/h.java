// Stand-in for the cache key type of an image loading library (obfuscated as c.a.a.p.h); only
// named by GlideRequestOptions.W.
package c.a.a.p;

public interface h {
}
