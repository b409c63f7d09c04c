package com.pelraro.ledshop.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void i0(Bundle savedInstanceState) {
        super.i0(savedInstanceState);
        initContext();
    }
    
    /**
     * The application context is kept so it outlives the activity. If w() returns null, context
     * stays null.
     */
    private void initContext() {
        Activity activity = w();
        if(activity != null) {
            this.context = activity.getApplicationContext();
        }
    }
    
    public void onReady() {
    }
}
