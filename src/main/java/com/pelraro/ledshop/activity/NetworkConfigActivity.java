/*
 * Shows one fragment at a time in id_content, chosen from FragmentCache by an int type, starting
 * with type 8 on create. The public methods move between pages, and switchFragment can also pass
 * arguments and choose the slide direction. Tapping the root view hides the soft keyboard, and the
 * back view acts like the system back action.
 */
package com.pelraro.ledshop.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.base.BaseActivity;
import com.pelraro.ledshop.base.BaseFragment;
import com.pelraro.ledshop.fragment.FragmentCache;
import com.google.android.material.textfield.TextInputEditText;

public class NetworkConfigActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private BaseFragment currentFragment;

    private void goBack() {
        onBackPressed();
    }

    private void onRootClick(View v) {
        hideKeyboard();
    }

    private void onBackClick(View v) {
        goBack();
    }

    public void showFragment(int fragmentType, boolean animate) {
        switchFragment(fragmentType, null, animate, false);
    }

    public void showFragmentAnimated(int fragmentType, boolean animate, boolean isComingBack) {
        switchFragment(fragmentType, null, animate, isComingBack);
    }

    /**
     * Returns without change when FragmentCache has no fragment for the type. Arguments are set
     * only when bundle is non-null, so a cached fragment otherwise keeps the arguments it had
     * before. isComingBack matters only when animate is true: it swaps the enter and exit slides
     * so the new page enters from the left instead of the right.
     */
    public void switchFragment(int fragmentType, Bundle bundle, boolean animate, boolean isComingBack) {
        currentFragment = FragmentCache.getFragment(this, fragmentType);
        if (currentFragment == null) {
            return;
        }
        if (bundle != null) {
            currentFragment.setArguments(bundle);
        }
        if (animate) {
            FragmentTransaction transaction;
            if (isComingBack) {
                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
            }
            transaction.replace(R.id.id_content, currentFragment);
            transaction.commit();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.id_content, currentFragment);
            transaction.commit();
        }
    }

    /**
     * Hides the keyboard only when the focused view is a TextInputEditText; focus on any other
     * view, or no focus, leaves the keyboard as it is.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view instanceof TextInputEditText) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lo_network_config_act);

        View rootView = findViewById(R.id.id_rt_view);
        rootView.setOnClickListener(this::onRootClick);
        View backView = findViewById(R.id.id_back);
        backView.setOnClickListener(this::onBackClick);

        fragmentManager = getSupportFragmentManager();
        // The first page is the type-8 fragment, shown without animation.
        showFragment(8, false);

    }

}
