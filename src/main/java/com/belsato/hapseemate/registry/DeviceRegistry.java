package com.belsato.hapseemate.registry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.RealLiveActivity;
import com.belsato.hapseemate.db.DeviceStore;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.util.protocol.ChannelEntry;
import com.belsato.hapseemate.util.protocol.CmdDeviceList;
import com.belsato.own.app.App;
import com.belsato.own.app.OWN;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.md.mate.CameraMate;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The older main screen's device tab, and the list of devices the older screens share, looked up
 * by id. Its devices are the cameras the app holds: the account's (the current device list keeps
 * them in OWN) and the rows of the device table the older add pages write (db.DeviceStore). Each
 * is connected through the shared IpCamManager unless the current screens already did, and its
 * state (0 offline, 1 connecting, 2 online, 3 wrong password) follows the manager's connect results.
 * Online, it is asked for its camera channels, which become its hosts.
 */
public class DeviceRegistry extends Fragment {

    public static final List<DeviceInfo> devices = new ArrayList<>();
    public static final List<DeviceInfo> deviceList = devices;

    private static final int[] STATES = {R.string.connstus_disconnect, R.string.connstus_connecting,
            R.string.connstus_connected, R.string.connstus_wrong_password};
    private static DeviceRegistry shown;
    /** The manager STATE listens to: the main screen's end replaces the shared manager with a new one. */
    private static IpCamManager listened;

    private static final IpCamInterFace STATE = new IpCamInterFace() {
        @Override
        public void onConnect(P2p_Action_Response response) {
            DeviceInfo d = find(response.did, false);
            if (d != null) {
                d.status = d.connectState = state(response.ret_Connect);
                askHosts(listened, d);
                if (shown != null) {
                    shown.showDevices();
                }
            }
        }

        @Override
        public void onLanSearch(ArrayList<LanSearchData> list) {
        }

        /** The camera's channels (1096: count, then entries of ChannelEntry.size()) are the device's hosts. */
        @Override
        public void onCmdIn(P2p_Action_Response response) {
            DeviceInfo d = find(response.did, false);
            byte[] data = response.ret_CmdIn == null ? null : response.ret_CmdIn.data;
            if (d == null || data == null || response.ret_CmdIn.ioCtrlType[0] != 1096 || data.length < 4) {
                return;
            }
            d.getHostList().clear();
            int count = DataTransUtil.byteArrayToInt_Little(data, 0);
            for (int i = 0; i < count && 4 + (i + 1) * ChannelEntry.size() <= data.length; i++) {
                ChannelEntry channel = new ChannelEntry(Arrays.copyOfRange(data, 4 + i * ChannelEntry.size(), 4 + (i + 1) * ChannelEntry.size()));
                ToastUtil.HostEntry host = new ToastUtil.HostEntry();
                host.id = channel.channel;
                host.name = ToastUtil.toName(channel.name);
                d.getHostList().add(host);
            }
        }

        @Override
        public void onCmdOut(P2p_Action_Response response) {
        }

        @Override
        public void onVideo(P2p_Action_Response response) {
        }
    };

    private ListView list;

    /**
     * A did the registry does not hold yet fills it from the app's cameras first; a device whose
     * session the manager no longer has (a new manager) is connected again.
     */
    public static DeviceInfo getDevice(String did) {
        DeviceInfo d = find(did, true);
        if (d != null) {
            connect(manager(), d);
        }
        return d;
    }

    public static DeviceInfo get(String did) {
        return getDevice(did);
    }

    public static DeviceInfo find(String did) {
        return getDevice(did);
    }

    private static DeviceInfo find(String did, boolean fill) {
        if (did == null) {
            return null;
        }
        for (DeviceInfo d : devices) {
            if (did.equals(d.did) || did.equals(d.deviceId)) {
                return d;
            }
        }
        if (fill && fill(null)) {
            return find(did, false);
        }
        return null;
    }

    /** A copy: the multi-view pads its list with empty cells, which stay out of the registry. */
    public static List<DeviceInfo> getDeviceList() {
        fill(null);
        return new ArrayList<>(devices);
    }

    /** Forgets every device's connection state. */
    public static void clearHosts() {
        for (DeviceInfo d : devices) {
            d.status = 0;
            d.connectState = 0;
        }
    }

    public static void unregisterAll() {
        clearHosts();
    }

    /**
     * Adds the app's cameras the registry does not hold yet: the account's, where the running
     * application is the current app's (the older IhomeCareApp keeps no account list), then the
     * device table's. Returns whether one was added.
     */
    private static synchronized boolean fill(Context context) {
        IpCamManager manager = manager();
        if (context == null) {
            context = manager.getContext() != null ? manager.getContext() : App.now();
        }
        int before = devices.size();
        if (context.getApplicationContext() instanceof App) {
            for (CameraMate mate : new ArrayList<>(OWN.own().getCameras())) {
                DeviceInfo d = new DeviceInfo();
                d.dbId = -1; // not in the device table
                d.did = mate.did;
                d.name = mate.name;
                d.password = mate.pw;
                d.type = "00"; // to the older screens a camera reached with its password, as the account's are
                add(manager, d);
            }
        }
        for (DeviceInfo d : DeviceStore.getInstance(context).getDevices()) {
            add(manager, d);
        }
        return devices.size() > before;
    }

    /** The shared manager, STATE listening to it. */
    private static IpCamManager manager() {
        IpCamManager manager = IpCamManager.getInstance();
        if (listened != manager) {
            listened = manager;
            manager.setIpCamInterFace(STATE);
        }
        return manager;
    }

    private static void add(IpCamManager manager, DeviceInfo d) {
        if (d.did == null || find(d.did, false) != null) {
            return;
        }
        d.deviceId = d.uid = d.uuid = d.did;
        d.hostType = d.type;
        d.status = d.connectState = state(manager.getConnectStatus(d.did));
        connect(manager, d);
        devices.add(d);
        askHosts(manager, d);
    }

    /** An online device is asked for its camera channels (1095), which its answer makes its hosts. */
    private static void askHosts(IpCamManager manager, DeviceInfo d) {
        if (d.status == 2) {
            manager.sendCmd(new CMD_Head(d.did, 0, 1095, CmdDeviceList.build(d.deviceNo)));
        }
    }

    private static void connect(IpCamManager manager, DeviceInfo d) {
        if (manager.getP2pApi(d.did) == null) {
            manager.initP2PApi(d.did, new Base_P2P_Api_Data());
            manager.connect(d.did, d.password);
            d.status = d.connectState = state(manager.getConnectStatus(d.did));
        }
    }

    /** The manager's connect status as the older screens' state; verifying the password counts as connecting. */
    private static int state(int status) {
        return status == IpCamManager.DEV_VERIFY_PWD ? 1 : status;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), RealLiveActivity.class).putExtra("_did", devices.get(position).did));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        shown = this;
        fill(requireContext());
        showDevices();
    }

    @Override
    public void onPause() {
        super.onPause();
        shown = null;
    }

    private void showDevices() {
        List<String> rows = new ArrayList<>();
        for (DeviceInfo d : devices) {
            rows.add((d.name != null && !d.name.isEmpty() ? d.name : d.did) + "  " + getString(STATES[d.status]));
        }
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
