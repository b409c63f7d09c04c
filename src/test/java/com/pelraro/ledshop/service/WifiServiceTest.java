/*
 * Drives WifiService through DeviceManager against a stub LED controller on a loopback address.
 * Each test checks what queued SendTasks report, what reaches the stub and what lands in
 * StatusCache. setUp points the access-point address property at the stub, turns Wi-Fi on and
 * clears cached status. bind registers and binds the service so its connection hands the service
 * to DeviceManager, and tearDown unbinds it and clears it again. dispatch wraps a command in a
 * SendTask whose callback appends "NAME=ok", and run waits up to 8 s for the first such entry.
 */
package com.pelraro.ledshop.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.device.DeviceManager;
import com.pelraro.ledshop.device.PendingRequestHolder;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.transfer.SendTask;

import devicestub.LedController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiServiceTest {

    /**
     * Synchronized because the task callbacks may add entries from the service's worker while the
     * test thread polls and reads the list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private ServiceConnection connection;

    @Before
    public void setUp() {
        // Matches the stub address used by the first test; offDeviceGate overrides it with its own
        // stub's address.
        System.setProperty("ledshop.ap.address", "127.0.0.72");
        Host.wifi("HomeNet");
        // as SettingActivity does when it opens
        StatusCache.getInstance().clearStatus(Host.app());
    }

    @After
    public void tearDown() {
        Host.finish();
        // connection is set only inside bind, so a test that never binds, such as
        // fetchDeviceNamesFillsTheStore, skips the unbind.
        if (connection != null) {
            Host.app().unbindService(connection);
            DeviceManager.getInstance().clearWifiService();
        }
    }

    /** Binds WifiService and hands it to DeviceManager, as SettingActivity's connection does. */
    private void bind() {
        Host.registerService();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DeviceManager.getInstance().setWifiService(((WifiService.LocalBinder) service).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DeviceManager.getInstance().clearWifiService();
            }
        };
        // BIND_AUTO_CREATE creates the service if needed, and Host.idle lets onServiceConnected
        // run before isServiceBound is asserted.
        Host.app().bindService(new Intent(Host.app(), WifiService.class), connection, Context.BIND_AUTO_CREATE);
        Host.idle();
        assertTrue(DeviceManager.getInstance().isServiceBound());
    }

    private void dispatch(Command cmd, byte[] data) {
        DeviceManager.getInstance().dispatch(new SendTask(cmd, data, ok -> results.add(cmd.getName() + "=" + ok)));
    }

    /** Dispatches one command and waits for its report. */
    private String run(Command cmd, byte[] data) {
        // Cleared first so that get(0) below is this command's report and not one left from an
        // earlier dispatch.
        results.clear();
        dispatch(cmd, data);
        // The command's name is the failure message when no report arrives within 8000 ms.
        assertTrue(cmd.getName(), Host.waitFor(() -> !results.isEmpty(), 8000));
        return results.get(0);
    }

    @Test
    public void commandsRunOneAtATimeAndReportByKind() {
        LedController device = Host.device("127.0.0.72", "Lamp-C1");
        // One stored record lets the first CMD_CUSTOM_DELETE succeed and leave 0, so the later
        // delete finds none and reports false.
        device.records = 1;
        bind();

        // two commands in a row: the running worker takes the second one, 200 ms after the first
        long start = System.currentTimeMillis();
        dispatch(Command.CMD_SPEED, new byte[]{0x40});
        // Waiting until the pending holder is empty means the worker has taken the first task, so
        // the second one is dispatched while it runs.
        assertTrue(Host.waitFor(PendingRequestHolder::isPendingEmpty, 2000));
        dispatch(Command.CMD_CUSTOM_DELETE, new byte[]{0});
        assertTrue(Host.waitFor(() -> results.size() == 2, 8000));
        assertTrue(System.currentTimeMillis() - start >= 400);
        // The list order shows the two reports arrived in dispatch order.
        assertEquals("[CMD_SPEED=true, CMD_CUSTOM_DELETE=true]", results.toString());
        // 0x40 is the byte sent with CMD_SPEED, so the stub received the payload as given.
        assertEquals(0x40, device.speed);
        assertEquals(0, device.records);

        // query: the device answers 0x30 with no record left
        assertEquals("CMD_CUSTOM_DELETE=false", run(Command.CMD_CUSTOM_DELETE, new byte[]{0}));
        // operation with ack: the name follows the device's 0x31
        assertEquals("CMD_SET_DEVICE_NAME=true", run(Command.CMD_SET_DEVICE_NAME, "Lamp-X:".getBytes(StandardCharsets.US_ASCII)));
        // The payload ends in ':' while the stub's name is expected without it; the wait allows
        // the stub to update after the report.
        assertTrue(Host.waitFor(() -> "Lamp-X".equals(device.name), 2000));
        assertEquals("CMD_CHECK_DEVICE=true", run(Command.CMD_CHECK_DEVICE, null));
        // toggle: the device's status is cached before the report
        assertEquals("CMD_TOGGLE_LAMP=true", run(Command.CMD_TOGGLE_LAMP, null));
        // After the toggle, both the stub and the cached status read 0, and the next block depends
        // on that off state.
        assertEquals(0, device.on);
        assertEquals(0, StatusCache.getInstance().getStatus(Host.app(), "STATUS_DEVICE_ON"));

        // device off: a setting is not sent and not reported; a sync still runs
        results.clear();
        dispatch(Command.CMD_BRIGHTNESS, new byte[]{0x10});
        // An absent report can only be shown by waiting; command code 0x2A must also be missing
        // from the stub's command log.
        Host.pause(600);
        assertTrue(results.isEmpty());
        assertFalse(device.commands().contains(0x2A));
        // The stub's value of 90 must be copied into STATUS_DEV_SEC_NUM by the sync.
        device.secNum = 90;
        assertEquals("CMD_SYNC=true", run(Command.CMD_SYNC, null));
        assertEquals(90, StatusCache.getInstance().getStatus(Host.app(), "STATUS_DEV_SEC_NUM"));

        // a sync set while the worker still holds a setting it then drops still runs
        results.clear();
        dispatch(Command.CMD_BRIGHTNESS, new byte[]{0x10});
        // With the device still off, the brightness task is taken and then dropped without a
        // report. The sync dispatched after it must still report true, so contains is used rather
        // than get(0).
        assertTrue(Host.waitFor(PendingRequestHolder::isPendingEmpty, 2000));
        dispatch(Command.CMD_SYNC, null);
        assertTrue(Host.waitFor(() -> results.contains("CMD_SYNC=true"), 5000));
    }

    @Test
    public void offDeviceGate() {
        // Overrides setUp's address so that the service talks to this test's stub at .77.
        System.setProperty("ledshop.ap.address", "127.0.0.77");
        LedController device = Host.device("127.0.0.77", "Lamp-C1");
        bind();
        // an unknown status lets a setting through
        assertEquals("CMD_COLOR=true", run(Command.CMD_COLOR, new byte[]{1, 2, 3}));
        assertEquals(2, device.g);
        // off: sending the device back to access-point mode is still allowed
        StatusCache.getInstance().putStatus(Host.app(), "STATUS_DEVICE_ON", 0);
        device.ssid = "HomeNet";
        assertEquals("CMD_SET_DEVICE_TO_AP_MODE=true", run(Command.CMD_SET_DEVICE_TO_AP_MODE, null));
        assertTrue(Host.waitFor(() -> device.ssid == null, 2000));
    }

    @Test
    public void fetchDeviceNamesFillsTheStore() {
        Host.device("127.0.0.73", "Lamp-A2");
        Host.device("127.0.0.74", "Lamp-B2");
        String[] ips = {"127.0.0.73", "127.0.0.74", "", "127.0.0.75"};
        String[] names = new String[ips.length];
        // A one-element array lets the anonymous store set the flag from inside its clear method.
        boolean[] cleared = new boolean[1];
        DeviceManager.getInstance().fetchDeviceNames(Host.app(), new SendTask.RecordStore() {
            @Override
            public long size() {
                return ips.length;
            }

            @Override
            public boolean isAvailable() {
                return true;
            }

            @Override
            public void saveRecord(int position, String name) {
                names[position] = name;
            }

            @Override
            public void clear() {
                cleared[0] = true;
            }

            @Override
            public boolean isBusy() {
                return false;
            }

            @Override
            public String getRecord(int position) {
                return ips[position];
            }
        });
        // Checked straight after the call returns, so the names must already be saved by then.
        assertArrayEquals(new String[]{"Lamp-A2", "Lamp-B2", null, null}, names);
        assertTrue(cleared[0]);
    }
}
