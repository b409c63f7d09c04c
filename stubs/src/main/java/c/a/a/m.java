// Stand-in for the transition options of an image loading library (obfuscated as c.a.a.m): how a
// loaded image appears in its view (here a fade-in).
package c.a.a;

import android.view.View;

public abstract class m<CHILD extends m<CHILD, TranscodeType>, TranscodeType> {

    private final int duration;

    protected m(int duration) {
        this.duration = duration;
    }

    /** Fades the view in after its image was set. */
    void a(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration);
    }
}
