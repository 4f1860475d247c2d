// Stand-in for the P2P SDK's native transport (vendor library not available): carries each session's channels over one TCP socket to a device on this machine.
package com.p2p.pppp_api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device is reached at the address in the system property {@value #SERVER_PROPERTY}
 * ("host:port", default 127.0.0.1:{@value #DEFAULT_PORT}). A session opens with the device id; the
 * device answers 0 (online) or an error code. Then both sides send frames: channel (1 byte),
 * length (4 bytes, big-endian), payload. Each channel is a byte stream that PPCS_Read takes from.
 */
public class PPCS_APIs {
    public static final String SERVER_PROPERTY = "ppcs.server";
    public static final int DEFAULT_PORT = 32100;

    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;
    public static final int ERROR_PPCS_USER_CONNECT_BREAK = -19;

    private static final int CHANNELS = 8;
    private static volatile boolean initialized;
    private static volatile boolean connectBreak;
    private static int nextHandle = 1;
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

    /**
     * The parameter is ignored here, while the real library reads its P2P server init string from
     * it.
     */
    public static int PPCS_Initialize(byte[] parameter) {
        if (initialized) {
            return ERROR_PPCS_ALREADY_INITIALIZED;
        }
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_DeInitialize() {
        for (Integer handle : sessions.keySet()) {
            PPCS_ForceClose(handle);
        }
        initialized = false;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_GetAPIVersion() {
        return 0x04000000;
    }

    public static int PPCS_NetworkDetect(st_PPCS_NetInfo info, int udpPort) {
        // No detection takes place here, and udpPort is unused. Both addresses are set to the
        // device server's host and the NAT type to 0, while the real library finds these by
        // probing its servers.
        InetSocketAddress server = serverAddress();
        info.myLanIP = server.getHostString();
        info.myWanIP = server.getHostString();
        info.natType = 0;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /**
     * Interrupts connects in progress; later connects work again.
     */
    public static int PPCS_Connect_Break() {
        connectBreak = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /**
     * Returns a session handle (1 and up) or an error code.
     */
    public static int PPCS_ConnectByServer(String did, byte mode, int udpPort, String serverString) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        if (did == null || did.trim().isEmpty()) {
            return ERROR_PPCS_INVALID_ID;
        }
        // The mode, udpPort and serverString arguments are ignored here, while the real library
        // uses the server string to reach its P2P servers. Every connect goes to the single
        // address from serverAddress().
        connectBreak = false;
        Socket socket = new Socket();
        try {
            socket.connect(serverAddress(), 3000);
            socket.setTcpNoDelay(true);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.writeUTF(did);
            out.flush();
            int answer = in.readInt();
            if (connectBreak) {
                socket.close();
                return ERROR_PPCS_USER_CONNECT_BREAK;
            }
            if (answer != 0) {
                socket.close();
                return failAfterWait(answer);
            }
            Session session;
            synchronized (PPCS_APIs.class) {
                session = new Session(nextHandle++, did, mode, socket, in, out);
            }
            sessions.put(session.handle, session);
            session.start();
            return session.handle;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return failAfterWait(ERROR_PPCS_DEVICE_NOT_ONLINE);
        }
    }

    /**
     * A connect that fails takes its time, as it does over the network, so a caller that retries
     * at once does not spin.
     */
    private static int failAfterWait(int error) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return error;
    }

    /**
     * Asks the network for devices; each one found is added to found as {did, ip, port}.
     * Returns the count or an error code.
     */
    public static int PPCS_LanSearch(java.util.List<String[]> found, int timeoutMs) {
        InetSocketAddress server = serverAddress();
        try (Socket socket = new Socket()) {
            socket.connect(server, timeoutMs);
            socket.setSoTimeout(timeoutMs);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF("?");
            out.flush();
            String ids = new DataInputStream(socket.getInputStream()).readUTF();
            int count = 0;
            for (String did : ids.split("\n")) {
                if (!did.isEmpty()) {
                    found.add(new String[]{did, server.getHostString(), String.valueOf(server.getPort())});
                    count++;
                }
            }
            return count;
        } catch (IOException e) {
            return ERROR_PPCS_TIME_OUT;
        }
    }

    public static int PPCS_Check(int handle, st_PPCS_Session info) {
        Session s = sessions.get(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (s.closed) {
            return s.closedByCaller ? ERROR_PPCS_SESSION_CLOSED_CALLED : ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
        if (info != null) {
            info.remoteIP = s.socket.getInetAddress().getHostAddress();
            info.remotePort = s.socket.getPort();
            info.myLocalIP = s.socket.getLocalAddress().getHostAddress();
            info.myLocalPort = s.socket.getLocalPort();
            info.myWanIP = info.myLocalIP;
            info.myWanPort = info.myLocalPort;
            info.connectTime = (int) ((System.currentTimeMillis() - s.since) / 1000);
            // corD and mode are always 0 here, and the WAN address is the local one, while the
            // real library reports how the session was actually made, peer to peer or relay.
            info.corD = 0;
            info.mode = 0;
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    /**
     * Bytes waiting: writeSize[0] not yet sent (always 0, writes go out at once), readSize[0] not
     * yet read.
     */
    public static int PPCS_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
        Session s = sessions.get(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (writeSize != null && writeSize.length > 0) {
            writeSize[0] = 0;
        }
        if (readSize != null && readSize.length > 0) {
            readSize[0] = s.available(channel);
        }
        return s.closed ? ERROR_PPCS_SESSION_CLOSED_REMOTE : ERROR_PPCS_SUCCESSFUL;
    }

    /**
     * Reads size[0] bytes of the channel into buf. A negative timeout waits until they are there;
     * otherwise after timeoutMs it returns what there is with ERROR_PPCS_TIME_OUT. size[0] is set
     * to the count read.
     */
    public static int PPCS_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
        Session s = sessions.get(handle);
        if (s == null) {
            size[0] = 0;
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (channel < 0 || channel >= CHANNELS || size[0] < 0 || size[0] > buf.length) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        return s.read(channel, buf, size, timeoutMs);
    }

    /**
     * Returns the count written or an error code.
     */
    public static int PPCS_Write(int handle, byte channel, byte[] buf, int len) {
        Session s = sessions.get(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (channel < 0 || channel >= CHANNELS || len < 0 || len > buf.length) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        return s.write(channel, buf, len);
    }

    public static int PPCS_ForceClose(int handle) {
        Session s = sessions.remove(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        s.closedByCaller = true;
        s.close();
        return ERROR_PPCS_SUCCESSFUL;
    }

    static InetSocketAddress serverAddress() {
        String value = System.getProperty(SERVER_PROPERTY, "127.0.0.1:" + DEFAULT_PORT);
        int colon = value.lastIndexOf(':');
        if (colon < 0) {
            return new InetSocketAddress(value, DEFAULT_PORT);
        }
        return new InetSocketAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
    }

    private static final class Session extends Thread {
        final int handle;
        final String did;
        final byte mode;
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final long since = System.currentTimeMillis();
        final ByteArrayOutputStream[] pending = new ByteArrayOutputStream[CHANNELS];
        final int[] readPos = new int[CHANNELS];
        volatile boolean closed;
        volatile boolean closedByCaller;

        Session(int handle, String did, byte mode, Socket socket, DataInputStream in, DataOutputStream out) {
            super("PPCS-session-" + handle);
            setDaemon(true);
            this.handle = handle;
            this.did = did;
            this.mode = mode;
            this.socket = socket;
            this.in = in;
            this.out = out;
            for (int i = 0; i < CHANNELS; i++) {
                pending[i] = new ByteArrayOutputStream();
            }
        }

        @Override
        public void run() {
            try {
                while (!closed) {
                    int channel = in.readUnsignedByte();
                    int len = in.readInt();
                    byte[] data = new byte[len];
                    in.readFully(data);
                    if (channel < CHANNELS) {
                        synchronized (this) {
                            pending[channel].write(data, 0, len);
                            notifyAll();
                        }
                    }
                }
            } catch (IOException e) {
                // the device went away or the session was closed
            }
            close();
        }

        synchronized int available(int channel) {
            return pending[channel].size() - readPos[channel];
        }

        synchronized int read(int channel, byte[] buf, int[] size, int timeoutMs) {
            int wanted = size[0];
            long deadline = timeoutMs < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutMs;
            while (available(channel) < wanted && !closed) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    wait(Math.min(left, 1000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            int count = Math.min(wanted, available(channel));
            if (count < wanted && closed) {
                size[0] = 0;
                return closedByCaller ? ERROR_PPCS_SESSION_CLOSED_CALLED : ERROR_PPCS_SESSION_CLOSED_REMOTE;
            }
            byte[] all = pending[channel].toByteArray();
            System.arraycopy(all, readPos[channel], buf, 0, count);
            readPos[channel] += count;
            if (readPos[channel] == all.length) {
                pending[channel].reset();
                readPos[channel] = 0;
            }
            size[0] = count;
            return count < wanted ? ERROR_PPCS_TIME_OUT : ERROR_PPCS_SUCCESSFUL;
        }

        int write(int channel, byte[] buf, int len) {
            if (closed) {
                return closedByCaller ? ERROR_PPCS_SESSION_CLOSED_CALLED : ERROR_PPCS_SESSION_CLOSED_REMOTE;
            }
            try {
                synchronized (out) {
                    out.writeByte(channel);
                    out.writeInt(len);
                    out.write(buf, 0, len);
                    out.flush();
                }
                return len;
            } catch (IOException e) {
                close();
                return ERROR_PPCS_SESSION_CLOSED_REMOTE;
            }
        }

        void close() {
            synchronized (this) {
                closed = true;
                notifyAll();
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
