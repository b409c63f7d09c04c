// Stand-in for the lifecycle type of an image loading library (obfuscated as c.a.a.q.h); only
// passed through GlideRequestManager's constructor.
package c.a.a.q;

public interface h {
}
