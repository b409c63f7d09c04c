/*
 * Caches one fragment per page id in a static SparseArray, so the whole app shares the same
 * instances until clear() is called. getFragment checks the cache first and builds a fragment only
 * on a miss. For ids 0 to 3 it also constructs a presenter or binder that takes the fragment, and
 * it caches the fragment whatever the switch produced.
 */
package com.pelraro.ledshop.fragment;

import android.content.Context;
import android.util.SparseArray;

import com.pelraro.ledshop.base.BaseFragment;
import com.pelraro.ledshop.fragment.custom.CustomFragment;
import com.pelraro.ledshop.fragment.custom.CustomPresenter;
import com.pelraro.ledshop.home.HomeFragment;
import com.pelraro.ledshop.home.HomePresenterImpl;
import com.pelraro.ledshop.ui.category.DeviceCategoryFragment;
import com.pelraro.ledshop.netconfig.connect.ConnectFragment;
import com.pelraro.ledshop.netconfig.guide.DeviceGuideFragment;
import com.pelraro.ledshop.netconfig.mode.NetworkModeFragment;
import com.pelraro.ledshop.ui.netconfig.NetworkConfigFragment;
import com.pelraro.ledshop.netconfig.wifi.WifiPasswordFragment;
import com.pelraro.ledshop.preset.PresetFragment;
import com.pelraro.ledshop.preset.PresetViewBinder;
import com.pelraro.ledshop.scan.presenter.ScanPresenterImpl;
import com.pelraro.ledshop.scan.presenter.SettingFragment;

public class FragmentCache {
    /**
     * The array is static, so entries outlive any single screen. The initial capacity of 3 only
     * pre-sizes the array, which grows as more ids are stored.
     */
    private static SparseArray<BaseFragment> cache = new SparseArray<>(3);

    /**
     * Drops every cached fragment, so the next getFragment for any id builds a new fragment and,
     * for ids 0 to 3, a new presenter.
     */
    public static void clear() {
        cache.clear();
    }

    /**
     * Example: calling getFragment(ctx, 3) twice builds one CustomFragment and one CustomPresenter
     * on the first call, then returns that same instance on the second. The presenter objects are
     * not kept here.
     */
    public static BaseFragment getFragment(Context context, int id) {
        BaseFragment fragment = cache.get(id);
        if (fragment == null) {
            switch (id) {
                case 0:
                    fragment = SettingFragment.newInstance();
                    new ScanPresenterImpl(context, (SettingFragment) fragment);
                    break;
                case 1:
                    fragment = HomeFragment.newInstance();
                    new HomePresenterImpl(context, (HomeFragment) fragment);
                    break;
                case 2:
                    fragment = PresetFragment.newInstance();
                    new PresetViewBinder(context, (PresetFragment) fragment);
                    break;
                case 3:
                    fragment = CustomFragment.newInstance();
                    new CustomPresenter(context, (CustomFragment) fragment);
                    break;
                // Ids 4 to 9 get a bare fragment with no presenter built in this method.
                case 4:
                    fragment = DeviceCategoryFragment.newInstance();
                    break;
                case 5:
                    fragment = ConnectFragment.newInstance();
                    break;
                case 6:
                    fragment = NetworkModeFragment.newInstance();
                    break;
                case 7:
                    fragment = NetworkConfigFragment.newInstance();
                    break;
                case 8:
                    fragment = WifiPasswordFragment.newInstance();
                    break;
                case 9:
                    fragment = DeviceGuideFragment.newInstance();
                    break;
                // An id outside 0 to 9 leaves fragment null. That null is cached and returned, and
                // because get() still yields null afterwards, each later call runs the switch
                // again.
                default:
                    break;
            }
            cache.put(id, fragment);
        }
        return fragment;
    }
}
