/*
 * Settings screen that binds to WifiService and hosts a scan fragment driven by ScanPresenterImpl.
 * The status cache is cleared both on create and on destroy. When the service connects, its
 * instance goes to the DeviceManager singleton and the fragment restarts its scan; on disconnect
 * the singleton drops the service. On destroy the activity releases DeviceManager and then
 * unbinds.
 */
package com.pelraro.ledshop.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelraro.ledshop.R;
import com.pelraro.ledshop.device.DeviceManager;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.scan.presenter.ScanPresenterImpl;
import com.pelraro.ledshop.scan.presenter.SettingFragment;
import com.pelraro.ledshop.service.WifiService;

public class SettingActivity extends AppCompatActivity {

    private ServiceConnection serviceConnection;
    private SettingFragment settingFragment;

    /**
     * Builds the connection only once. bindService and unbindService must receive the same object,
     * so it stays in a field until onDestroy.
     */
    private void initServiceConnection() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    WifiService.LocalBinder binder = (WifiService.LocalBinder) service;
                    DeviceManager.getInstance().setWifiService(binder.getService());
                    //Start Scan
                    if (settingFragment != null) {
                        settingFragment.restartScan();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    DeviceManager.getInstance().clearWifiService();
                }
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the fragment when one exists; the superclass sees them only when
        // there is no fragment.
        if (settingFragment != null) {
            settingFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lo_single_fm_act);

        StatusCache.getInstance().clearStatus(getApplicationContext());
        initServiceConnection();

        Intent intent = new Intent(this, WifiService.class);
        // BIND_AUTO_CREATE starts the service if needed. Connection callbacks arrive on the main
        // thread after onCreate returns, so settingFragment is already set when onServiceConnected
        // runs.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        settingFragment = (SettingFragment) fragmentManager.findFragmentById(R.id.id_content);
        if (settingFragment == null) {
            settingFragment = SettingFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.id_content, settingFragment);
            transaction.commit();
        }

        new ScanPresenterImpl(getApplicationContext(), settingFragment);
    }

    @Override
    protected void onDestroy() {
        StatusCache.getInstance().clearStatus(getApplicationContext());
        DeviceManager.getInstance().release();
        // Unbinds with the same object that was passed to bindService, then clears the field so
        // that initServiceConnection would build a new one.
        unbindService(serviceConnection);
        serviceConnection = null;
        super.onDestroy();
    }
}
