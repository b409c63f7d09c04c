// Stand-in for the app module base class of an image loading library (obfuscated as c.a.a.r.a_2),
// which ImageLoaderModule extends; this loader needs no configuration from it.
package c.a.a.r;

public abstract class a_2 {
}
