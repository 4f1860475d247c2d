// Stand-in for the IP camera (a device is not rebuilt): listens on 127.0.0.1, knows did+password pairs, answers the app's commands from kept state and sends test frames.
package camera.standin;

import com.p2p.pppp_api.AVStreamIOHead;
import com.p2p.pppp_api.DownloadRecFileStreamHead;
import com.p2p.pppp_api.PPCS_APIs;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Speaks the PPCS stand-in's framing (see PPCS_APIs): a session starts with the device id, then
 * frames of channel, length, payload. Channel 0 carries the app's commands (24-byte head: magic,
 * body length, type, then three ints) and the answers; live video goes on channel 2, playback on
 * 3, record downloads on 4; the app's talk audio arrives on 1. Alarms and the Wi-Fi joined from a pairing QR
 * code are reported to the app's server (the system property hapseemate.server).
 * <p>
 * Start: {@code new StandInCamera(0).addDevice(did, password).start()} and point the app at it with
 * {@code System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address())}; or run main(did,
 * password, port).
 */
public class StandInCamera {
    public static final String DID_PROPERTY = "standin.camera.did";
    public static final String PASSWORD_PROPERTY = "standin.camera.password";
    public static final String LENSES_PROPERTY = "standin.camera.lenses";
    public static final String GUN_BALL_PROPERTY = "standin.camera.gunball";
    public static final String DEFAULT_DID = "ABCD-123456-EFGHI";
    public static final String DEFAULT_PASSWORD = "123456";
    static final int MAGIC = 0x76768888;
    static final int LOGIN = 16;
    static final int LOGIN_OK = 0;
    static final int LOGIN_WRONG_PASSWORD = 1;
    public static final int FPS = 10;
    static final int CARD_MB = 16384;

    /** settings read by one request type and written by another: get type -> set type */
    static final int[][] GET_SET = {
            {806, 804}, {786, 784}, {882, 880}, {1029, 1031}, {1043, 1045}, {1025, 1027},
            {1137, 1139}, {33124, 33126}, {33146, 33148}, {33030, 33032}, {1109, 1111}, {1127, 1129},
            {1143, 1145}, {1173, 1175}, {1304, 1306}, {33172, 33174},
            {1536, 1538}, {1540, 1542}, {1544, 1552}, {1554, 1556}, {1558, 1560}, {1568, 1570},
            {1796, 1798}, {1800, 1808}, {1289, 1291}, {39237, 39235},
    };

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final int requestedPort;
    private ServerSocket server;

    public StandInCamera(int port) {
        this.requestedPort = port;
    }

    public StandInCamera addDevice(String did, String password) {
        devices.put(did, new Device(did, password));
        return this;
    }

    public Device device(String did) {
        return devices.get(did);
    }

    public synchronized StandInCamera start() throws IOException {
        server = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "standin-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    /** "127.0.0.1:port", the value for PPCS_APIs.SERVER_PROPERTY */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /**
     * For the console: a camera with the did and password of the system properties
     * {@value #DID_PROPERTY} and {@value #PASSWORD_PROPERTY} (defaults {@value #DEFAULT_DID},
     * {@value #DEFAULT_PASSWORD}) on a free port, and the transport pointed at it; with
     * {@value #LENSES_PROPERTY} lenses (default 1), answering as a gun-ball camera when
     * {@value #GUN_BALL_PROPERTY} is true.
     */
    public static StandInCamera startForApp() throws IOException {
        String did = System.getProperty(DID_PROPERTY, DEFAULT_DID);
        StandInCamera camera = new StandInCamera(0)
                .addDevice(did, System.getProperty(PASSWORD_PROPERTY, DEFAULT_PASSWORD))
                .start();
        camera.device(did).lenses = Integer.getInteger(LENSES_PROPERTY, 1);
        camera.device(did).gunBall = Boolean.getBoolean(GUN_BALL_PROPERTY);
        System.setProperty(PPCS_APIs.SERVER_PROPERTY, camera.address());
        return camera;
    }

    public static void main(String[] args) throws Exception {
        String did = args.length > 0 ? args[0] : DEFAULT_DID;
        String password = args.length > 1 ? args[1] : DEFAULT_PASSWORD;
        int port = args.length > 2 ? Integer.parseInt(args[2]) : PPCS_APIs.DEFAULT_PORT;
        StandInCamera camera = new StandInCamera(port).addDevice(did, password).start();
        System.out.println("stand-in camera " + did + " at " + camera.address());
        Thread.currentThread().join();
    }

    private void serve(Socket socket) {
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            String did = in.readUTF();
            if (did.equals("?")) {
                // LAN search: the ids of the devices, one per line
                out.writeUTF(String.join("\n", devices.keySet()));
                out.flush();
                socket.close();
                return;
            }
            Device device = devices.get(did);
            out.writeInt(device == null ? PPCS_APIs.ERROR_PPCS_DEVICE_NOT_ONLINE : 0);
            out.flush();
            if (device == null) {
                socket.close();
                return;
            }
            new Session(device, socket, in, out).run();
        } catch (IOException e) {
            // the app closed the session
        }
    }

    /** The state a device keeps across sessions. */
    public static class Device {
        public final String did;
        public volatile String password;
        public String name = "Camera";
        public int micVolume = 50;
        public int speakerVolume = 50;
        public String wifiSsid = "Home";
        public volatile int cardFreeMb = 1024;
        public volatile int reboots;
        public volatile int firmwareBuild = 20240101;
        public final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();
        public final TreeMap<Integer, byte[]> timerPlans = new TreeMap<>();
        /** light schedule entries by channel 1-8: channel, use, hour, minute, on, action, 0, 0 */
        public final Map<Integer, byte[]> lights = new ConcurrentHashMap<>();
        /** a home host's sensors: list request type (1033 door, 1043 PIR, ...) -> records (id at 0, 12 bytes) */
        public final Map<Integer, List<byte[]>> sensors = new ConcurrentHashMap<>();
        /** sensor id -> switch state last set */
        public final Map<String, Integer> sensorSwitches = new ConcurrentHashMap<>();
        public volatile int talkBytes;
        public volatile int liveFramesSent;
        /** lenses beyond the first send the same live frames on channels 5, 6, ... */
        public int lenses = 1;
        /** the login answer says a gun-ball camera (byte 11, bit 2) */
        public boolean gunBall;
        /** seconds into the record where the last card playback started, -1 before any */
        public volatile int playbackOffset = -1;
        /** The last body of each command type the app sent. */
        public final Map<Integer, byte[]> received = new ConcurrentHashMap<>();
        /** days of the month whose card holds no records */
        public final java.util.Set<Integer> emptyDays = ConcurrentHashMap.newKeySet();
        public volatile int playbackFramesSent;
        /** firmware: chip type, then two version numbers */
        public short[] firmware = {1, 2, 3};
        /** the second of the record the playback stream is at */
        public volatile int playbackSecond;

        Device(String did, String password) {
            this.did = did;
            this.password = password;
        }

        /** Raises an alarm of a type (the app's message types: 4 motion, 5 battery low, ...), reported to the server with a snapshot. */
        public void raiseAlarm(int type) throws IOException {
            java.awt.image.BufferedImage snapshot = new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = snapshot.createGraphics();
            g.setColor(java.awt.Color.GRAY); // a test picture, as the frames are
            g.fillRect(0, 0, 320, 180);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(snapshot, "jpg", jpeg);
            String pic = java.util.Base64.getEncoder().encodeToString(jpeg.toByteArray());
            report("/camera/alarm", "did=" + did + "&etype=" + type + "&pic=" + java.net.URLEncoder.encode(pic, "UTF-8"));
        }

        /**
         * Reads a pairing QR code ([did checksum]S&lt;ssid&gt;, newline, password): joins that Wi-Fi and reports
         * itself to the server for the pairing "ssid&amp;password", which the add pages ask the server about.
         */
        public void readPairingCode(String code) throws IOException {
            String[] lines = code.split("\n", -1);
            wifiSsid = lines[0].substring(lines[0].indexOf('S') + 1);
            String pairing = wifiSsid + "&" + (lines.length > 1 ? lines[1] : "");
            report("/camera/pair", "did=" + did + "&relatInfo=" + java.net.URLEncoder.encode(pairing, "UTF-8"));
        }

        /**
         * Hears the phone's sound-wave set-up (the voice encoder stand-in's sound, EchoCancel.voiceEncode: 16-bit PCM
         * at 16 kHz, each byte of the text as two tones of 0.1 s, 1000 + 200 * half byte Hz, high half first), whose
         * text is laid out as the pairing QR code: joins that Wi-Fi and reports the pairing as readPairingCode does,
         * then answers on the LAN as such a camera does, "iotcare_lan", its did, "iotcare_lan" broadcast to UDP port
         * 8899 from 127.0.0.1, so that it stays on this machine. Returns the text heard.
         */
        public String hearSetupSound(byte[] pcm) throws IOException {
            int tone = 1600;
            byte[] text = new byte[pcm.length / (4 * tone)];
            for (int k = 0; k < text.length * 2; k++) {
                int best = 0;
                double bestPower = -1;
                for (int n = 0; n < 16; n++) {
                    double re = 0, im = 0, w = 2 * Math.PI * (1000 + n * 200) / 16000;
                    for (int i = 0; i < tone; i++) {
                        int at = (k * tone + i) * 2;
                        int sample = (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
                        re += sample * Math.cos(w * i);
                        im += sample * Math.sin(w * i);
                    }
                    if (re * re + im * im > bestPower) {
                        bestPower = re * re + im * im;
                        best = n;
                    }
                }
                text[k / 2] |= k % 2 == 0 ? best << 4 : best;
            }
            String heard = new String(text);
            readPairingCode(heard);
            byte[] reply = ("iotcare_lan\0" + did + "\0iotcare_lan").getBytes(StandardCharsets.US_ASCII);
            try (java.net.DatagramSocket lan = new java.net.DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                lan.setBroadcast(true);
                lan.send(new java.net.DatagramPacket(reply, reply.length, InetAddress.getByName("255.255.255.255"), 8899));
            }
            return heard;
        }

        /** Posts a form to the server the app uses (the system property hapseemate.server). */
        private void report(String path, String form) throws IOException {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("hapseemate.server") + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            int status = c.getResponseCode();
            c.disconnect();
            if (status != 200) {
                throw new IOException(path + ": HTTP " + status);
            }
        }
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] ints(int... values) {
        ByteBuffer b = le(values.length * 4);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    static String cString(byte[] data, int from, int max) {
        int end = from;
        while (end < Math.min(data.length, from + max) && data[end] != 0) {
            end++;
        }
        return new String(data, from, end - from, StandardCharsets.UTF_8);
    }

    /** request type -> answer type, where the app's IoCtrl names both (…_REQ, …_RESP) */
    static final Map<Integer, Integer> ANSWERS = new ConcurrentHashMap<>();
    /** type -> the app's IoCtrl name for it, where it names one alone (versions give some types several names) */
    static final Map<Integer, String> NAMES = new ConcurrentHashMap<>();

    static {
        try {
            Map<String, Integer> values = new TreeMap<>();
            for (java.lang.reflect.Field f : Class.forName("com.belsato.own.box.IoCtrl").getFields()) {
                if (f.getType() == int.class) {
                    values.put(f.getName(), f.getInt(null));
                }
            }
            for (Map.Entry<String, Integer> e : values.entrySet()) {
                String name = e.getKey();
                NAMES.merge(e.getValue(), name, (a, b) -> "");
                Integer resp = name.endsWith("_REQ") ? values.get(name.substring(0, name.length() - 4) + "_RESP") : null;
                if (resp != null && e.getValue() > 0) {
                    ANSWERS.put(e.getValue(), resp);
                }
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // without the table every answer is the request type + 1
        }
    }

    /** The login is answered under its own type; a named pair by its answer; else the type + 1. */
    static int answerType(int type) {
        return type == LOGIN ? LOGIN : ANSWERS.getOrDefault(type, type + 1);
    }

    /** One connection from the app. */
    static class Session {
        final Device device;
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final ByteArrayOutputStream commands = new ByteArrayOutputStream();
        volatile boolean loginRefused;
        volatile boolean live;
        volatile boolean restart; // a start while streaming: the stream begins again with a start frame
        volatile boolean listening;
        volatile boolean playing;
        volatile boolean paused;
        volatile int seekFrame = -1;
        volatile boolean downloading;
        int talkFrames;
        long talkSince;

        Session(Device device, Socket socket, DataInputStream in, DataOutputStream out) {
            this.device = device;
            this.socket = socket;
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            try {
                while (true) {
                    int channel = in.readUnsignedByte();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    if (channel == 0) {
                        commands.write(data);
                        takeCommands();
                    } else if (channel == 1) {
                        device.talkBytes += data.length;
                        if (talkFrames++ == 0) {
                            talkSince = System.currentTimeMillis();
                        }
                        if (System.currentTimeMillis() - talkSince >= 1000) {
                            talkCount();
                        }
                    }
                }
            } finally {
                talkCount();
                live = false;
                playing = false;
                downloading = false;
            }
        }

        private void takeCommands() throws IOException {
            byte[] all = commands.toByteArray();
            int pos = 0;
            while (all.length - pos >= 24) {
                ByteBuffer head = ByteBuffer.wrap(all, pos, 24).order(ByteOrder.LITTLE_ENDIAN);
                int magic = head.getInt();
                int len = head.getInt();
                int type = head.getInt();
                if (magic != MAGIC) {
                    pos = all.length;
                    break;
                }
                if (all.length - pos - 24 < len) {
                    break;
                }
                byte[] body = Arrays.copyOfRange(all, pos + 24, pos + 24 + len);
                pos += 24 + len;
                command(type, body);
            }
            commands.reset();
            commands.write(all, pos, all.length - pos);
        }

        void send(int channel, byte[] data) throws IOException {
            synchronized (out) {
                out.writeByte(channel);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        }

        /** Every answer is at least 64 bytes: readers of a longer layout stay in bounds. */
        void answer(int type, byte[] body) throws IOException {
            body = padded(body);
            ByteBuffer b = le(24 + body.length);
            b.putInt(MAGIC).putInt(body.length).putInt(type).putInt(0).putInt(0).putInt(0).put(body);
            send(0, b.array());
        }

        /** The talk audio frames got since the last count, a line a second while they come. */
        private void talkCount() {
            if (talkFrames > 0) {
                System.out.println("stand-in camera " + device.did + " got " + talkFrames + " talk audio frames");
                talkFrames = 0;
            }
        }

        void command(int type, byte[] body) throws IOException {
            device.received.put(type, body);
            talkCount();
            System.out.println("stand-in camera " + device.did + " got " + type + (NAMES.getOrDefault(type, "").isEmpty() ? "" : " " + NAMES.get(type)));
            if (type == LOGIN) {
                String given = cString(body, 0, 64);
                boolean ok = given.equals(device.password);
                loginRefused = !ok;
                // result, reserved, capabilities (byte 8: plans), byte 11: month flags, 2 gun-ball
                byte[] resp = le(12).putInt(ok ? LOGIN_OK : LOGIN_WRONG_PASSWORD).array();
                resp[8] = 1;
                resp[11] = (byte) (device.gunBall ? 3 : 1);
                answer(LOGIN, resp);
                return;
            }
            if (loginRefused) {
                return;
            }
            switch (type) {
                case 1: // live start: reserved, width, height, reserved, result
                    startLive();
                    answer(2, ints(0, 1280, 720, 0, 0));
                    return;
                case 800: // stream quality (channel, quality): starts the stream if it was not running; the
                    startLive();     // test frames are the same at every quality
                    answer(answerType(type), ints(0));
                    return;
                case 3: // live stop
                    live = false;
                    answer(answerType(type), ints(0));
                    return;
                case 4: // sound on
                case 5: // sound off
                    listening = type == 4;
                    answer(answerType(type), ints(0));
                    return;
                case 816:
                    answer(817, deviceInfo());
                    return;
                case 818: { // password: old (32), new (32)
                    boolean ok = cString(body, 0, 32).equals(device.password);
                    if (ok) {
                        device.password = cString(body, 32, 32);
                    }
                    answer(819, ints(ok ? 0 : -1));
                    return;
                }
                case 33048:
                    answer(33049, ints(device.micVolume, device.speakerVolume));
                    return;
                case 33050: {
                    ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                    int mic = b.getInt();
                    int speaker = b.getInt();
                    if (mic >= 0) {
                        device.micVolume = mic;
                    }
                    if (speaker >= 0) {
                        device.speakerVolume = speaker;
                    }
                    answer(33051, ints(0));
                    return;
                }
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
                    answer(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, wifiList());
                    return;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ:
                    device.wifiSsid = cString(body, 0, 32);
                    answer(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, ints(0));
                    return;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ:
                    answer(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP, eventList(body));
                    return;
                case 794:
                    playbackControl(body);
                    return;
                case 1287:
                    answer(1288, monthFlags());
                    return;
                case 912: // battery: level, reserved, charging
                    answer(913, ints(80, 0, 0));
                    return;
                case 33138:
                    answer(33139, timerPlans());
                    return;
                case 33140:
                case 33142:
                    editTimerPlan(type == 33140, body);
                    answer(type + 1, ints(0));
                    return;
                case 33040: // arming schedule: week bits (84), enabled
                    device.settings.put(type, body);
                    answer(33041, ints(0));
                    return;
                case 33042: // the schedule as set, then a result
                    answer(33043, Arrays.copyOf(device.settings.getOrDefault(33040, new byte[88]), 92));
                    return;
                case 1137: // time zone as last set (1139), else GMT 0 and the clock now
                    answer(1138, device.settings.getOrDefault(1139, AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt.parseContent(276, 1, 0,
                            "GMT 0".getBytes(StandardCharsets.UTF_8), System.currentTimeMillis() / 1000, 0)));
                    return;
                case 39205: // light schedule entry: action 0 edit, 1 add, 2 delete
                    if (body[5] == 2) {
                        device.lights.remove((int) body[0]);
                    } else {
                        device.lights.put((int) body[0], Arrays.copyOf(body, 8));
                    }
                    answer(39206, ints(0));
                    return;
                case 39207: { // the light schedule: a head, then eight entries of 8 bytes
                    ByteBuffer b = le(4 + 8 * 8).putInt(device.lights.size());
                    new TreeMap<>(device.lights).values().forEach(b::put);
                    answer(39208, b.array());
                    return;
                }
                case 33128: // network type at byte 4: on Wi-Fi
                    answer(33129, new byte[]{0, 0, 0, 0, 2});
                    return;
                case 33046: // firmware upgrade: the next build
                    device.firmwareBuild++;
                    answer(33047, ints(0));
                    return;
                case 896: // format the card: result at byte 4
                    device.cardFreeMb = CARD_MB;
                    answer(897, ints(0, 0));
                    return;
                case 33044: // 0 reboot, 1 factory reset (the settings and plans are forgotten)
                    if (ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt() == 1) {
                        device.settings.clear();
                        synchronized (device.timerPlans) {
                            device.timerPlans.clear();
                        }
                    } else { // a reboot has its own reply
                        device.reboots++;
                        answer(32773, ints(0));
                        return;
                    }
                    answer(33045, ints(0));
                    return;
                case 33068:
                    answer(33069, ints(0));
                    startDownload();
                    return;
                case 39203: // cloud recording switch
                    device.settings.put(type, body);
                    break;
                case 33070:
                    downloading = false;
                    answer(33071, ints(0));
                    return;
                case 1095: { // a host's camera channels: this camera itself on channel 0, online
                    ByteBuffer b = le(4 + 92).putInt(1).putInt(0);
                    b.put(Arrays.copyOf(device.name.getBytes(StandardCharsets.UTF_8), 32));
                    b.put(Arrays.copyOf(device.did.getBytes(StandardCharsets.UTF_8), 32));
                    b.put(Arrays.copyOf("127.0.0.1".getBytes(StandardCharsets.UTF_8), 20)).put((byte) 1);
                    answer(1096, b.array());
                    return;
                }
                case 1105: // a channel's name: channel, name (32); this camera is channel 0
                    if (body.length < 36) { // no name: a read, answered with the name (32)
                        answer(1106, Arrays.copyOf(device.name.getBytes(StandardCharsets.UTF_8), 32));
                        return;
                    }
                    device.name = cString(body, 4, 32);
                    answer(1106, ints(0));
                    return;
                case 1107: // rename: name (32), answered with the name as taken
                    device.name = cString(body, 0, 32);
                    answer(1108, Arrays.copyOf(device.name.getBytes(StandardCharsets.UTF_8), 32));
                    return;
                case 1281: // a channel's password: channel, password (64)
                    device.password = cString(body, 4, 64);
                    answer(1282, ints(0));
                    return;
                case 1089: { // pairing: a new door sensor joins the list; answer its id (12), type, result
                    List<byte[]> doors = device.sensors.computeIfAbsent(1033, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
                    byte[] id = Arrays.copyOf(String.format("SENSOR%02d", doors.size() + 1).getBytes(StandardCharsets.UTF_8), 12);
                    doors.add(le(96).put(id).put(Arrays.copyOf("Sensor".getBytes(StandardCharsets.UTF_8), 20)).putInt(4).putInt(100).putInt(1).array());
                    answer(1090, le(20).put(id).putInt(5).putInt(0).array());
                    return;
                }
                case 1093: // sensor switch: id (12), type, switch
                    device.sensorSwitches.put(cString(body, 0, 12), ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(16));
                    answer(1094, ints(0));
                    return;
                case 1285: { // delete sensor: id (12), type
                    boolean removed = false;
                    for (List<byte[]> list : device.sensors.values()) {
                        removed |= list.removeIf(r -> cString(r, 0, 12).equals(cString(body, 0, 12)));
                    }
                    answer(1286, ints(removed ? 0 : -1));
                    return;
                }
                case 1041: // set door, PIR, smoke, SOS, socket, siren: id (12), name (20), ...
                case 1045:
                case 1049:
                case 1063:
                case 1077:
                case 1081:
                    for (List<byte[]> list : device.sensors.values()) {
                        list.stream().filter(r -> cString(r, 0, 12).equals(cString(body, 0, 12)))
                                .forEach(r -> System.arraycopy(body, 12, r, 12, 20));
                    }
                    answer(answerType(type), ints(0));
                    return;
                default:
                    break;
            }
            List<byte[]> sensorList = device.sensors.get(type);
            if (sensorList != null) { // count, then the records
                ByteBuffer b = le(4 + sensorList.stream().mapToInt(r -> r.length).sum()).putInt(sensorList.size());
                sensorList.forEach(b::put);
                answer(answerType(type), b.array());
                return;
            }
            for (int[] pair : GET_SET) {
                if (type == pair[0]) {
                    byte[] stored = device.settings.get(pair[1]);
                    answer(type + 1, stored != null ? stored : new byte[0]);
                    return;
                }
                if (type == pair[1]) {
                    device.settings.put(type, body);
                    break;
                }
            }
            answer(answerType(type), ints(0));
        }

        static byte[] padded(byte[] body) {
            return Arrays.copyOf(body, Math.max(body.length, 64));
        }

        /** 64 bytes: model (16), vendor (16), build (4), reserved (4), card MB (4), free MB (4), version (3 shorts) */
        byte[] deviceInfo() {
            ByteBuffer b = le(64);
            b.put(Arrays.copyOf("STANDIN".getBytes(), 16)).put(Arrays.copyOf("STANDIN".getBytes(), 16));
            b.putInt(device.firmwareBuild).putInt(0).putInt(CARD_MB).putInt(device.cardFreeMb);
            b.putShort(device.firmware[0]).putShort(device.firmware[1]).putShort(device.firmware[2]);
            return b.array();
        }

        byte[] wifiList() {
            String[] names = {device.wifiSsid, "Office", "Guest"};
            ByteBuffer b = le(4 + names.length * AVIOCTRLDEFs.SWifiAp.getTotalSize());
            b.putInt(names.length);
            for (int i = 0; i < names.length; i++) {
                b.put(AVIOCTRLDEFs.SWifiAp.parseContent(names[i].getBytes(StandardCharsets.UTF_8), (byte) 1, (byte) 4,
                        (byte) (90 - i * 20), (byte) (i == 0 ? 1 : 0)));
            }
            return b.array();
        }

        /**
         * Three records of a minute, evenly spread over the asked window: head total (4 at 4),
         * count (4 at 8), packet index (byte 12), end flag (byte 13), then the records.
         */
        byte[] eventList(byte[] body) {
            long start = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(body, 4, 12)).getTimeInMillis();
            long end = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(body, 12, 20)).getTimeInMillis();
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            day.setTimeInMillis(start);
            int count = device.emptyDays.contains(day.get(Calendar.DAY_OF_MONTH)) ? 0 : 3;
            int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
            ByteBuffer b = le(16 + count * size + 12);
            b.putInt(0).putInt(count).putInt(count).put((byte) 0).put((byte) 1).putShort((short) 0);
            long step = Math.max(1, (end - start) / (count + 1));
            for (int i = 1; i <= count; i++) {
                b.put(AVIOCTRLDEFs.SAvEvent.parseContent(start + step * i, 0, i == 2 ? 0 : 1, 0, 60));
            }
            return b.array();
        }

        /** channel (4), then one byte per day of the month: 1 when the card holds records that day */
        byte[] monthFlags() {
            ByteBuffer b = le(4 + 32 + 4);
            b.putInt(0);
            int today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_MONTH);
            for (int day = 1; day <= 32; day++) {
                b.put((byte) (day <= today && !device.emptyDays.contains(day) ? 1 : 0));
            }
            b.putInt(1);
            return b.array();
        }

        byte[] timerPlans() {
            ByteBuffer b = le(4 + 20 * AVIOCTRLDEFs.stTimerPlan.getTotalSize());
            synchronized (device.timerPlans) {
                b.putInt(device.timerPlans.size());
                for (byte[] plan : device.timerPlans.values()) {
                    b.put(plan);
                }
            }
            return b.array();
        }

        /** add: an index already there is replaced, 0 or less takes the next free one */
        void editTimerPlan(boolean add, byte[] body) {
            byte[] plan = Arrays.copyOf(body, AVIOCTRLDEFs.stTimerPlan.getTotalSize());
            int index = ByteBuffer.wrap(plan).order(ByteOrder.LITTLE_ENDIAN).getInt();
            synchronized (device.timerPlans) {
                if (!add) {
                    device.timerPlans.remove(index);
                    return;
                }
                if (index <= 0) {
                    index = device.timerPlans.isEmpty() ? 1 : device.timerPlans.lastKey() + 1;
                    ByteBuffer.wrap(plan).order(ByteOrder.LITTLE_ENDIAN).putInt(index);
                }
                device.timerPlans.put(index, plan);
            }
        }

        /** command 16 start, 1 stop, 0 pause or go on, 6 seek to a second; the answer echoes the command, then result and length */
        void playbackControl(byte[] body) throws IOException {
            int command = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
            if (command == 0) {
                paused = !paused;
            } else if (command == 6) {
                seekFrame = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(8) * FPS;
            }
            if (command == 16 && device.emptyDays.contains((int) body[15])) { // no record on that day
                answer(795, ints(command, -1, 0));
                return;
            }
            answer(795, ints(command, 0, 60));
            if (command == 16) {
                device.playbackOffset = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
                startPlayback();
            } else if (command == 1) {
                playing = false;
            }
        }

        static byte[] keyFrame() {
            byte[] f = new byte[64];
            f[3] = 1;
            f[4] = 0x67; // SPS
            return f;
        }

        static byte[] interFrame() {
            byte[] f = new byte[120];
            f[3] = 1;
            f[4] = 0x41;
            return f;
        }

        void startLive() {
            if (live) {
                restart = true;
                return;
            }
            live = true;
            Thread t = new Thread(() -> {
                int count = 0;
                try {
                    while (live && !socket.isClosed()) {
                        if (restart) {
                            restart = false;
                            count = 0;
                        }
                        count++;
                        boolean key = count % FPS == 1;
                        byte[] frame = key ? keyFrame() : interFrame();
                        int flag = count == 1 ? AVStreamIOHead.HI_P2P_START_FRAME_FLAG : AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG;
                        for (int lens = 1; lens <= device.lenses; lens++) {
                            send(lens == 1 ? 2 : lens + 3, concat(AVStreamIOHead.build(flag, frame.length, count * 1000 / FPS, key ? 1 : 0, count, 3, 1), frame));
                        }
                        device.liveFramesSent++;
                        if (listening) {
                            byte[] audio = new byte[320];
                            Arrays.fill(audio, (byte) 0xd5); // A-law silence
                            send(2, concat(AVStreamIOHead.build(AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG, audio.length, count * 1000 / FPS, 0, count, 3, 1), audio));
                        }
                        Thread.sleep(1000 / FPS);
                    }
                } catch (IOException | InterruptedException e) {
                    live = false;
                }
            }, "standin-live");
            t.setDaemon(true);
            t.start();
        }

        void startPlayback() {
            playing = true;
            paused = false;
            Thread t = new Thread(() -> {
                try {
                    for (int i = 0; i < 3 * FPS && playing; i++) {
                        while (paused && playing) {
                            Thread.sleep(20);
                        }
                        if (seekFrame >= 0) {
                            i = Math.min(seekFrame, 3 * FPS - 1);
                            seekFrame = -1;
                        }
                        device.playbackSecond = i / FPS;
                        byte[] frame = i % FPS == 0 ? keyFrame() : interFrame();
                        int flag = i == 0 ? AVStreamIOHead.HI_P2P_START_FRAME_FLAG : AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG;
                        send(3, concat(playbackHead(flag, frame.length, i * 1000 / FPS), frame));
                        device.playbackFramesSent++;
                        Thread.sleep(1000 / FPS);
                    }
                    if (playing) {
                        send(3, playbackHead(AVStreamIOHead.HI_P2P_END_FRAME_FLAG, 0, 0));
                        answer(795, ints(7, 0, 60));
                    }
                } catch (IOException | InterruptedException e) {
                    // session gone
                }
                playing = false;
            }, "standin-playback");
            t.setDaemon(true);
            t.start();
        }

        static byte[] playbackHead(int flag, int len, int pts) {
            return le(16).putInt(flag).putInt(len).putInt(pts).putInt(0).array();
        }

        /** three packets of 4 KB: first flagged 1, last flagged 2 */
        void startDownload() {
            downloading = true;
            Thread t = new Thread(() -> {
                try {
                    for (int seq = 0; seq < 3 && downloading; seq++) {
                        byte[] data = new byte[4096];
                        Arrays.fill(data, (byte) seq);
                        int flag = (seq == 0 ? 1 : 0) | (seq == 2 ? 2 : 0);
                        send(4, concat(DownloadRecFileStreamHead.build(seq, flag, data.length), data));
                    }
                } catch (IOException e) {
                    // session gone
                }
                downloading = false;
            }, "standin-download");
            t.setDaemon(true);
            t.start();
        }

        static byte[] concat(byte[] a, byte[] b) {
            byte[] out = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, out, a.length, b.length);
            return out;
        }
    }
}
