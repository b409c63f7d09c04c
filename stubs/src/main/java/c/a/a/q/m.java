// Stand-in for the request manager tree node type of an image loading library (obfuscated as
// c.a.a.q.m); only passed through GlideRequestManager's constructor.
package c.a.a.q;

public interface m {
}
