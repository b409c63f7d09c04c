// Small stand-in for androidx.appcompat.view.ContextThemeWrapper, written for this project: Glide's
// drawable decoder names it next to AppCompatResources, which it calls only when appcompat is
// there. Android links such a method lazily; the JVM under Robolectric verifies the class and needs
// this type to exist. It wraps a context with a theme, as the platform's wrapper does.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    private final Resources.Theme theme;

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, 0);
        this.theme = theme;
    }

    @Override
    public Resources.Theme getTheme() {
        return theme;
    }
}
