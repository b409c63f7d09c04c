// Stand-in for the dialog of a material dialogs library (obfuscated as c.d.a.a.a_2, built with
// its builder a_2.g): a title, a custom view, positive and negative buttons whose clicks call
// the given callbacks; a() dismisses it.
package c.d.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class a_2 extends AlertDialog {

    /** Called when a button is clicked, with the dialog. */
    public interface ButtonCallback {
        void onClick(a_2 dialog);
    }

    private final g builder;

    private a_2(g builder) {
        super(builder.context);
        this.builder = builder;
        setTitle(builder.title);
        setView(builder.view);
        // The listeners are set on the buttons in onCreate, so that a click does not always dismiss.
        setButton(BUTTON_POSITIVE, builder.context.getText(builder.positiveText),
                (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, builder.context.getText(builder.negativeText),
                (DialogInterface.OnClickListener) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> onButton(builder.positiveCallback));
        getButton(BUTTON_NEGATIVE).setOnClickListener(v -> onButton(builder.negativeCallback));
    }

    private void onButton(ButtonCallback callback) {
        if (callback != null) {
            callback.onClick(this);
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    /** Dismisses the dialog; may be called from any thread. */
    public void a() {
        dismiss();
    }

    public static class g {

        private final Context context;
        private int title;
        private View view;
        private int positiveText;
        private int negativeText;
        private boolean autoDismiss = true;
        private ButtonCallback positiveCallback;
        private ButtonCallback negativeCallback;

        public g(Context context) {
            this.context = context;
        }

        /** Title. */
        public g j(int titleRes) {
            this.title = titleRes;
            return this;
        }

        /** Custom content view. */
        public g e(View view) {
            this.view = view;
            return this;
        }

        /** Positive button text. */
        public g h(int textRes) {
            this.positiveText = textRes;
            return this;
        }

        /** Negative button text. */
        public g f(int textRes) {
            this.negativeText = textRes;
            return this;
        }

        /** false: a button click does not dismiss the dialog by itself. */
        public g a(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Positive button callback. */
        public g d(ButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        /** Negative button callback. */
        public g c(ButtonCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        /** Builds the dialog and shows it. */
        public a_2 l() {
            a_2 dialog = new a_2(this);
            dialog.show();
            return dialog;
        }
    }
}
