package com.pelraro.ledshop.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initContext();
    }
    
    /**
     * The application context is kept so it outlives the activity. If getActivity() returns null,
     * context stays null.
     */
    private void initContext() {
        Activity activity = getActivity();
        if(activity != null) {
            this.context = activity.getApplicationContext();
        }
    }
    
    public void onReady() {
    }
}
