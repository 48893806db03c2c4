/*
 * Stand-in for the home gateway (a device) and the cloud server (a server), neither of which is
 * part of this project. It speaks the app's IPPackage protocol on this machine: it announces the
 * gateway by UDP (port 4156), serves the gateway on TCP 1234 and the cloud on TCP 9250, keeps the
 * state of a few devices and answers from that state. Plain JDK, no Android, no app classes.
 *
 * Frame: start(2) command(2) payload length(2) list length(2) payload checksum(1) end 0x00FF(2),
 * big-endian; the checksum is the XOR of the bytes from the command id to the payload's end.
 *
 * Run alone: java -cp target/classes standin.GatewayStandIn [options], then type commands on
 * standard input (help lists them). In a test: s = new GatewayStandIn(); s.start(); ... s.stop();
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayStandIn {
	// Settings; change them before start().
	public String announceHost = "127.0.0.1";	// where the UDP announce is sent
	public String gatewayIp = "127.0.0.1";		// the announced gateway address; the gateway port binds there
	public String cloudIp = "127.0.0.1";		// the cloud port binds there
	public int udpPort = 4156, gatewayPort = 1234, cloudPort = 9250;
	public int pauseMs = 80;					// pause after each frame written (the app parses one frame per read)
	public int updatePages = 16;				// firmware size in pages, reported during StartUpdate
	public int gwVersion = 0x0200;				// major << 8 | minor: 2.0 (not one of the versions the app skips)
	public int cloudVersion = 0x0201;			// latest version the cloud offers: 2.1
	final boolean connectButton;				// gateway port refuses connections until the button is pressed

	static final byte LIGHT = 0x01, DOOR = 0x03, PIR = 0x04, WATER = 0x09, SMOKE = 0x0b, BEACON = 0x0f, SWITCH = 0x10;
	static final int ANNOUNCE = 0x00aa;			// command id of the UDP announce (the app does not read it)
	static final byte[] CID = {0x42, 0x52, 0x58, 0x2d, 0x47, 0x57, 0x00, 0x01};
	static final byte[] CREDENTIAL = {0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f, 0x60, 0x71, (byte) 0x82, (byte) 0x93, (byte) 0xa4, (byte) 0xb5};
	static final byte[] GW_MAC = {0x00, 0x0d, 0x6f, 0x00, 0x00, 0x00, 0x00, 0x01};

	static class Device {
		final int addr;
		final byte type;
		final byte[] mac;
		int rgb, dim;
		boolean on, open, triggered;
		boolean[] enabled = {true, true, true};	// per security mode: away, home, disarm

		Device(int addr, byte type, int rgb, boolean on) {
			this.addr = addr;
			this.type = type;
			this.rgb = rgb;
			this.on = on;
			dim = type == LIGHT ? 13 : 0;
			mac = new byte[] {0x00, 0x0d, 0x6f, 0x00, 0x00, 0x00, (byte) (addr >> 8), (byte) addr};
		}
	}

	static class Conn {
		final Socket socket;
		final OutputStream out;
		final String tag;
		final boolean cloud;
		boolean main;		// cloud link that carried a ConcatenatedPacket: the app's main connection
		String login;		// "user/credential" from UserCredentialMc on this connection

		Conn(Socket s, boolean cloud, int n) throws IOException {
			socket = s;
			out = s.getOutputStream();
			this.cloud = cloud;
			tag = (cloud ? "cloud#" : "gw#") + n;
		}
	}

	// State, guarded by this.
	final Map<Integer, Device> devices = new LinkedHashMap<>();
	final Map<String, byte[]> users = new LinkedHashMap<>();		// user name -> 6-byte password
	final Map<String, String> pairings = new LinkedHashMap<>();		// "user/credential" -> push token hex
	final List<Integer> received = new ArrayList<>();
	int mode = 3;		// 1 away, 2 home, 3 disarm
	boolean alarmSound = true, updating;

	volatile boolean running, announcing = true;
	volatile ServerSocket gwServer, cloudServer;
	DatagramSocket udp;
	int connCount;
	final Object announceLock = new Object();
	final List<Conn> conns = new CopyOnWriteArrayList<>();
	final List<Thread> threads = new CopyOnWriteArrayList<>();

	public GatewayStandIn() { this(false); }

	public GatewayStandIn(boolean connectButton) {
		this.connectButton = connectButton;
		initDevices();
	}

	synchronized void initDevices() {
		devices.clear();
		device(0x0101, LIGHT, 0xff0000, true);
		device(0x0102, LIGHT, 0x00ff00, true);
		device(0x0103, LIGHT, 0x0000ff, true);
		device(0x0201, DOOR, 0, false);
		device(0x0202, DOOR, 0, false);
		device(0x0203, PIR, 0, false);
		device(0x0204, SMOKE, 0, false);
		device(0x0205, WATER, 0, false);
		device(0x0301, BEACON, 0, false);
		device(0x0401, SWITCH, 0, true);
		device(0x0402, SWITCH, 0, false);
		mode = 3;
		alarmSound = true;
	}

	void device(int addr, byte type, int rgb, boolean on) {
		devices.put(addr, new Device(addr, type, rgb, on));
	}

	// ---- start / stop ----

	public synchronized void start() throws IOException {
		if (running)
			return;
		running = true;
		try {
			cloudServer = listen(cloudIp, cloudPort, true);
			if (connectButton)
				say("gateway port " + gatewayPort + " refuses connections until the connect button is pressed");
			else
				openGateway();
			udp = new DatagramSocket();
			thread(this::announceLoop);
		} catch (IOException e) {
			stop();
			throw e;
		}
		say("started: cloud on " + cloudIp + ":" + cloudPort + ", gateway " + gatewayIp + ", version " + ver(gwVersion)
				+ ", cloud latest " + ver(cloudVersion) + (announcing ? ", announcing to " + announceHost + ":" + udpPort : ", not announcing"));
	}

	public void stop() {
		synchronized (this) {
			if (!running)
				return;
			running = false;
		}
		close(gwServer);
		close(cloudServer);
		gwServer = cloudServer = null;
		if (udp != null)
			udp.close();
		for (Conn c : conns)
			close(c.socket);
		synchronized (announceLock) {
			announceLock.notifyAll();
		}
		for (Thread t : threads)
			t.interrupt();
		try {
			for (Thread t : threads)
				if (t != Thread.currentThread())
					t.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		threads.clear();
		conns.clear();
		say("stopped");
	}

	ServerSocket listen(String host, int port, boolean cloud) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(host, port));
		thread(() -> acceptLoop(ss, cloud));
		return ss;
	}

	void openGateway() throws IOException {
		gwServer = listen(gatewayIp, gatewayPort, false);
		say("gateway listening on " + gatewayIp + ":" + gatewayPort);
	}

	void thread(Runnable r) {
		threads.removeIf(x -> !x.isAlive());
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		threads.add(t);
		t.start();
	}

	static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	// ---- controls (stdin commands call these too) ----

	/** Opens the gateway port when started with the connect button. */
	public synchronized void pressConnectButton() {
		say("connect button pressed");
		if (running && gwServer == null)
			try {
				openGateway();
			} catch (IOException e) {
				say("cannot open the gateway port: " + e.getMessage());
			}
	}

	public void setAnnouncing(boolean on) {
		announcing = on;
		say(on ? "announcing to " + announceHost + ":" + udpPort : "announcing off");
		synchronized (announceLock) {
			announceLock.notifyAll();
		}
	}

	/** Sends DeviceNotify (13) for a sensor to the app's connections; false for no such sensor. */
	public boolean raiseAlarm(int addr) {
		byte[] f;
		synchronized (this) {
			Device d = devices.get(addr);
			if (d == null || d.type == LIGHT || d.type == SWITCH) {
				say("alarm: no sensor " + hex4(addr));
				return false;
			}
			d.triggered = true;
			boolean armed = mode != 3 && d.enabled[mode - 1];
			// address, type, sensor value, alarm type (ALERT, or INFORMATION when not armed), MAC
			byte[] p = ByteBuffer.allocate(14).putShort((short) addr).put(d.type).putShort((short) status(d))
					.put((byte) (armed ? 4 : 2)).put(d.mac).array();
			f = frame(13, 0, p);
			say("state: sensor " + hex4(addr) + " triggered (" + (armed ? "armed" : "not armed") + ")");
		}
		int n = 0;
		for (Conn c : conns)
			if (!c.cloud || c.main) {
				send(c, f);
				n++;
			}
		say("alarm sent to " + n + " connection(s)");
		return true;
	}

	/** Opens or closes a door sensor; CheckDeviceStatus then reports status 0x0100 for open. */
	public synchronized boolean setDoor(int addr, boolean open) {
		Device d = devices.get(addr);
		if (d == null || d.type != DOOR) {
			say("door: no door sensor " + hex4(addr));
			return false;
		}
		d.open = open;
		say("state: door " + hex4(addr) + (open ? " open" : " closed"));
		return true;
	}

	public synchronized void addUser(String name, byte[] pwd) {
		users.put(name, pwd.clone());
		say("state: user " + name + " stored");
	}

	/** One stdin command; false for quit. */
	public boolean command(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			switch (w[0]) {
				case "alarm": raiseAlarm(Integer.parseInt(w[1], 16)); break;
				case "door": setDoor(Integer.parseInt(w[1], 16), w[2].equals("open")); break;
				case "press": pressConnectButton(); break;
				case "announce": setAnnouncing(w[1].equals("on")); break;
				case "state": printState(); break;
				case "quit": return false;
				case "": break;
				default: say("commands: alarm <hexaddr> | door <hexaddr> open|close | press | announce on|off | state | quit");
			}
		} catch (RuntimeException e) {
			say("bad command: " + line);
		}
		return true;
	}

	synchronized void printState() {
		for (Device d : devices.values())
			say(String.format("device %s type %02x mac %s on=%b rgb=%06x dim=%d open=%b triggered=%b enabled(away,home,disarm)=%b,%b,%b",
					hex4(d.addr), d.type, hex(d.mac), d.on, d.rgb, d.dim, d.open, d.triggered, d.enabled[0], d.enabled[1], d.enabled[2]));
		say("mode " + mode + ", alarm sound " + alarmSound + ", version " + ver(gwVersion) + ", users " + users.keySet() + ", pairings " + pairings);
	}

	// ---- read-only getters for tests ----

	public synchronized int lightRgb(int addr) { return devices.get(addr).rgb; }
	public synchronized int lightDim(int addr) { return devices.get(addr).dim; }
	public synchronized boolean isOn(int addr) { return devices.get(addr).on; }
	public synchronized int securityMode() { return mode; }
	public synchronized boolean sensorEnabled(int addr) { return devices.get(addr).enabled[mode - 1]; }
	public synchronized boolean hasUser(String name) { return users.containsKey(name); }
	public synchronized int pairingCount() { return pairings.size(); }
	public synchronized List<String> pushTokens() { return new ArrayList<>(pairings.values()); }
	public synchronized boolean alarmSound() { return alarmSound; }
	public synchronized String gatewayVersion() { return ver(gwVersion); }
	public synchronized List<Integer> commandsReceived() { return new ArrayList<>(received); }
	public int connections() { return conns.size(); }

	/** Drops the app's connections, as a gateway that restarts does; the ports stay open. */
	public void dropConnections() {
		for (Conn c : conns)
			close(c.socket);
	}

	// ---- UDP announce ----

	void announceLoop() {
		boolean told = false;
		while (running) {
			if (announcing)
				try {
					byte[] p = new byte[12];
					System.arraycopy(InetAddress.getByName(gatewayIp).getAddress(), 0, p, 0, 4);
					System.arraycopy(GW_MAC, 0, p, 4, 8);
					byte[] f = frame(ANNOUNCE, 0, p);
					udp.send(new DatagramPacket(f, f.length, InetAddress.getByName(announceHost), udpPort));
					told = false;
				} catch (IOException e) {
					if (running && !told)
						say("announce failed: " + e.getMessage());
					told = true;
				}
			synchronized (announceLock) {
				try {
					announceLock.wait(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	// ---- TCP ----

	void acceptLoop(ServerSocket ss, boolean cloud) {
		while (running) {
			try {
				Socket s = ss.accept();
				s.setTcpNoDelay(true);
				Conn c;
				synchronized (this) {
					c = new Conn(s, cloud, ++connCount);
				}
				conns.add(c);
				say(c.tag + " connected from " + s.getRemoteSocketAddress());
				thread(() -> serve(c));
			} catch (IOException e) {
				if (running)
					say("accept failed: " + e.getMessage());
				return;
			}
		}
	}

	void serve(Conn c) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(c.socket.getInputStream()));
			byte[] f;
			while (running && (f = readFrame(in)) != null) {
				if (u16(f, 2) == 0xe000 && f.length >= 90 + 11 + 3) {
					// after the header: user name 64, password 6, credential 12, then the inner frame
					c.main = true;
					synchronized (this) {
						received.add(0xe000);
					}
					say(c.tag + " <- 0xe000 ConcatenatedPacket user " + text(f, 8, 64) + " credential " + hex(Arrays.copyOfRange(f, 78, 90)));
					f = Arrays.copyOfRange(f, 90, 8 + u16(f, 4));
				}
				handle(c, f);
			}
		} catch (IOException e) {
			if (running)
				say(c.tag + " " + e.getMessage());
		}
		close(c.socket);
		conns.remove(c);
		if (running)
			say(c.tag + " disconnected");
	}

	static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] h = new byte[8];
		try {
			in.readFully(h);
		} catch (EOFException e) {
			return null;
		}
		if ((h[0] & 0xff) != 0xfe)
			throw new IOException("bad start byte, closing");
		int len = u16(h, 4);
		byte[] f = Arrays.copyOf(h, 8 + len + 3);
		in.readFully(f, 8, len + 3);
		if (u16(f, 9 + len) != 0x00ff)
			throw new IOException("bad end marker, closing");
		return f;
	}

	void handle(Conn c, byte[] f) {
		int cmd = u16(f, 2), list = u16(f, 6);
		int len = Math.min(u16(f, 4), f.length - 11);
		byte[] p = Arrays.copyOfRange(f, 8, 8 + Math.max(len, 0));
		say(c.tag + " <- " + hex4(cmd) + " " + name(cmd) + " list " + list + " [" + hex(p) + "]"
				+ (fcs(f, 2, 8 + p.length) == f[8 + p.length] ? "" : " (checksum mismatch)"));
		List<byte[]> out = new ArrayList<>();
		boolean update = false;
		synchronized (this) {
			received.add(cmd);
			try {
				update = apply(c, cmd, list, p, out);
			} catch (RuntimeException e) {
				say(c.tag + " cannot read " + name(cmd) + ": " + e);
			}
		}
		for (byte[] r : out)
			send(c, r);
		if (update)
			thread(() -> reportUpdate(c));
	}

	/** Applies one command to the state and adds its replies; true when a firmware update starts. */
	boolean apply(Conn c, int cmd, int list, byte[] p, List<byte[]> out) {
		switch (cmd) {
			case 0: {	// DeviceSwitch: flag, addresses, device type (0 light, 0x10 switch)
				byte type = p[p.length - 1] == SWITCH ? SWITCH : LIGHT;
				for (int i = 1; i + 1 < p.length - 1; i += 2)
					for (Device d : targets(u16(p, i), type)) {
						d.on = p[0] != 0;
						say("state: " + hex4(d.addr) + (d.on ? " on" : " off"));
					}
				break;
			}
			case 1: {	// DeviceDiscovery: address, type, MAC per device
				ByteBuffer b = ByteBuffer.allocate(11 * devices.size());
				for (Device d : devices.values())
					b.putShort((short) d.addr).put(d.type).put(d.mac);
				out.add(frame(1, devices.size(), b.array()));
				break;
			}
			case 2: {	// CheckDeviceStatus: asks type, address per device; 19-byte record each
				int n = Math.min(list, p.length / 3);
				ByteBuffer r = ByteBuffer.allocate(19 * n);
				for (int i = 0; i < n; i++) {
					Device d = devices.get(u16(p, 3 * i + 1));
					r.put(p, 3 * i + 1, 2);
					if (d == null)		// not communicating, the asked type, nothing known
						r.put((byte) 0).put(p[3 * i]).put(new byte[15]);
					else
						r.put((byte) 1).put(d.type).putShort((short) status(d)).put((byte) (d.rgb >> 16)).put((byte) (d.rgb >> 8))
								.put((byte) d.rgb).put((byte) d.dim).put((byte) (d.on ? 1 : 0)).put(d.mac);
				}
				out.add(frame(2, n, r.array()));
				break;
			}
			case 4:		// LightsDim: level, addresses, count
				for (int i = 1; i + 1 < p.length - 1; i += 2)
					for (Device d : targets(u16(p, i), LIGHT)) {
						d.dim = p[0] & 0xff;
						d.on = d.dim != 0;
						say("state: light " + hex4(d.addr) + " dim " + d.dim + (d.on ? " on" : " off"));
					}
				break;
			case 5:		// LightsColor: r, g, b, addresses, count
				for (int i = 3; i + 1 < p.length - 1; i += 2)
					for (Device d : targets(u16(p, i), LIGHT)) {
						d.rgb = (p[0] & 0xff) << 16 | (p[1] & 0xff) << 8 | (p[2] & 0xff);
						say(String.format("state: light %s rgb %06x", hex4(d.addr), d.rgb));
					}
				break;
			case 16:	// GatewayCredentialReq
				out.add(frame(16, 0, CREDENTIAL));
				break;
			case 17:	// CIDReq
				out.add(frame(17, 0, CID));
				break;
			case 18: {	// UserCredentialGm: flag (0 disable previous users, 1 keep them), name 64, password 6
				String name = text(p, 1, 64);
				if (p[0] == 0)
					users.clear();
				users.put(name, Arrays.copyOfRange(p, 65, 71));
				say("state: user " + name + " stored" + (p[0] == 0 ? ", previous users disabled" : ""));
				break;
			}
			case 19: {	// SecurityStateSelect: state, count, then address + on per sensor
				int n = p[1] & 0xff;
				if (n == 0 && p[0] >= 1 && p[0] <= 3) {
					mode = p[0];
					for (Device d : devices.values())
						d.triggered = false;
					say("state: security mode " + mode + " (" + new String[] {"away", "home", "disarm"}[mode - 1] + ")");
				}
				for (int i = 0; i < n; i++) {
					Device d = devices.get(u16(p, 2 + 3 * i));
					if (d != null) {
						d.enabled[mode - 1] = p[4 + 3 * i] != 0;
						say("state: sensor " + hex4(d.addr) + (d.enabled[mode - 1] ? " enabled" : " disabled") + " in mode " + mode);
					}
				}
				out.add(frame(19, 0, new byte[] {(byte) mode}));
				out.add(securityState());
				break;
			}
			case 20: {	// CheckUserName: name 64, password 6
				byte[] pwd = users.get(text(p, 0, 64));	// flag 1 and the stored password, or 0 for a new user
				out.add(frame(20, 0, pwd == null ? new byte[7] : ByteBuffer.allocate(7).put((byte) 1).put(pwd).array()));
				break;
			}
			case 21:	// ResetOrReboot: op, address
				if (p[0] == 1)
					say("state: rebooted");
				if (p[0] == 2) {
					initDevices();
					users.clear();
					say("state: reset to factory state");
				}
				break;
			case 22:	// SecurityStateReq
				out.add(securityState());
				break;
			case 0x18:	// MobileDeviceInfo: only logged
				break;
			case 25:	// GetGwCurrentVersion
				out.add(frame(25, 0, new byte[] {(byte) (gwVersion >> 8), (byte) gwVersion}));
				break;
			case 27:	// StartUpdate: flag 0 update
				if (updating || gwVersion == cloudVersion) {
					say("update: " + (updating ? "already updating" : "already at " + ver(gwVersion)));
					break;
				}
				updating = true;
				say("state: updating firmware " + ver(gwVersion) + " -> " + ver(cloudVersion));
				return true;
			case 29:	// AlarmSoundSwitch: flag, 4 reserved
				alarmSound = p[0] != 0;
				say("state: alarm sound " + (alarmSound ? "on" : "off"));
				break;
			case 0x203:	// UserCredentialMc: name 64, password 6, credential 12
				c.login = text(p, 0, 64) + "/" + hex(Arrays.copyOfRange(p, 70, 82));
				if (!pairings.containsKey(c.login))
					pairings.put(c.login, "");
				say("state: cloud pairing " + c.login);
				break;
			case 0x204: {	// DeviceTokenSend: token padded with 0xff
				int n = p.length;
				while (n > 0 && p[n - 1] == (byte) 0xff)
					n--;
				String token = hex(Arrays.copyOf(p, n));
				if (c.cloud && c.login != null) {
					pairings.put(c.login, token);
					say("state: push token for " + c.login + ": " + token);
				} else
					say("push token " + token + " (no cloud pairing on this connection, not stored)");
				break;
			}
			case 0x205: {	// GetLatestVersion: version 2, page count 4
				out.add(frame(0x205, 0, ByteBuffer.allocate(6).putShort((short) cloudVersion).putInt(updatePages).array()));
				break;
			}
			case 0x209:	// DelTokenMobileBind: forget the pairing named by this connection's UserCredentialMc
				if (c.login != null && pairings.remove(c.login) != null)
					say("state: cloud pairing " + c.login + " deleted");
				else
					say("no cloud pairing to delete");
				out.add(frame(0x209, 0, new byte[0]));
				break;
			default:
				say(c.tag + " ignored command " + hex4(cmd));
		}
		return false;
	}

	/** Reports update pages 1..count as StartUpdate (27) frames, then takes the new version. */
	void reportUpdate(Conn from) {
		try {
			Thread.sleep(300);
			for (int page = 1; page <= updatePages && running; page++) {
				byte[] f = frame(27, 0, ByteBuffer.allocate(4).putInt(page).array());
				// sent through the cloud: back on that link; from the gateway port (LAN): on the open cloud links
				int n = 0;
				for (Conn c : conns)
					if (c == from && c.cloud || !from.cloud && c.cloud) {
						send(c, f);
						n++;
					}
				say("update: page " + page + "/" + updatePages + " reported on " + n + " cloud connection(s)");
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			return;
		} finally {
			synchronized (this) {
				updating = false;
			}
		}
		synchronized (this) {
			gwVersion = cloudVersion;
			say("state: firmware updated, gateway version " + ver(gwVersion));
		}
	}

	/** SecurityStateReq (22) reply: mode, then address, on, MAC per sensor. */
	byte[] securityState() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(mode);
		int n = 0;
		for (Device d : devices.values())
			if (d.type != LIGHT && d.type != SWITCH) {
				b.write(d.addr >> 8);
				b.write(d.addr);
				b.write(d.enabled[mode - 1] ? 1 : 0);
				b.writeBytes(d.mac);
				n++;
			}
		return frame(22, n, b.toByteArray());
	}

	/** Sensor status in CheckDeviceStatus and DeviceNotify: 0x0100 open door, 0x0001 triggered. */
	static int status(Device d) {
		if (d.type == DOOR)
			return d.open ? 0x0100 : 0;
		return d.type != LIGHT && d.type != SWITCH && d.triggered ? 1 : 0;
	}

	/** The device at addr, or every device of the type for 0xFFFF. */
	List<Device> targets(int addr, byte type) {
		List<Device> l = new ArrayList<>();
		for (Device d : devices.values())
			if (d.type == type && (addr == 0xffff || d.addr == addr))
				l.add(d);
		if (l.isEmpty())
			say("no device " + hex4(addr) + " of type " + type);
		return l;
	}

	/** Writes one frame in its own write, then pauses so the app reads it alone. */
	void send(Conn c, byte[] f) {
		synchronized (c) {
			try {
				say(c.tag + " -> " + hex4(u16(f, 2)) + " " + name(u16(f, 2)) + " list " + u16(f, 6) + " [" + hex(Arrays.copyOfRange(f, 8, f.length - 3)) + "]");
				c.out.write(f);
				c.out.flush();
				Thread.sleep(pauseMs);
			} catch (IOException e) {
				say(c.tag + " write failed: " + e.getMessage());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	// ---- frames and helpers ----

	/** A reply frame; start 0xFE01 (the app's RESPONSE word, not checked by the app). */
	static byte[] frame(int cmd, int list, byte[] p) {
		byte[] f = ByteBuffer.allocate(p.length + 11).putShort((short) 0xfe01).putShort((short) cmd)
				.putShort((short) p.length).putShort((short) list).put(p).array();
		f[8 + p.length] = fcs(f, 2, 8 + p.length);
		f[10 + p.length] = (byte) 0xff;
		return f;
	}

	static byte fcs(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++)
			x ^= b[i];
		return x;
	}

	static int u16(byte[] b, int i) { return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff); }

	/** Text of a fixed field padded with 0xff (or 0). */
	static String text(byte[] b, int from, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < from + n && i < b.length && b[i] != (byte) 0xff && b[i] != 0; i++)
			s.append((char) (b[i] & 0xff));
		return s.toString();
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	static String hex4(int v) { return String.format("0x%04x", v); }
	static String ver(int v) { return (v >> 8 & 0xff) + "." + (v & 0xff); }

	static int parseVersion(String s) {
		String[] p = s.split("\\.");
		return Integer.parseInt(p[0]) << 8 | Integer.parseInt(p[1]);
	}

	static final int[] IDS = {0, 1, 2, 4, 5, 13, 16, 17, 18, 19, 20, 21, 22, 0x18, 25, 27, 29, 0x203, 0x204, 0x205, 0x209};
	static final String[] NAMES = ("DeviceSwitch DeviceDiscovery CheckDeviceStatus LightsDim LightsColor DeviceNotify GatewayCredentialReq"
			+ " CIDReq UserCredentialGm SecurityStateSelect CheckUserName ResetOrReboot SecurityStateReq MobileDeviceInfo"
			+ " GetGwCurrentVersion StartUpdate AlarmSoundSwitch UserCredentialMc DeviceTokenSend GetLatestVersion DelTokenMobileBind").split(" ");

	static String name(int cmd) {
		for (int i = 0; i < IDS.length; i++)
			if (IDS[i] == cmd)
				return NAMES[i];
		return "?";
	}

	static void say(String s) { System.out.println("[standin] " + s); }

	public static void main(String[] args) throws Exception {
		List<String> a = Arrays.asList(args);
		GatewayStandIn s = new GatewayStandIn(a.contains("--connect-button"));
		for (int i = 0; i < args.length; i++) {
			String v = i + 1 < args.length ? args[i + 1] : "";
			switch (args[i]) {
				case "--announce-to": s.announceHost = v; i++; break;
				case "--gateway-ip": s.gatewayIp = v; i++; break;
				case "--cloud-ip": s.cloudIp = v; i++; break;
				case "--gw-version": s.gwVersion = parseVersion(v); i++; break;
				case "--cloud-version": s.cloudVersion = parseVersion(v); i++; break;
				case "--pages": s.updatePages = Integer.parseInt(v); i++; break;
				case "--user": s.addUser(v, new byte[] {1, 2, 3, 4, 5, 6}); i++; break;
				case "--no-announce": s.announcing = false; break;
				case "--connect-button": break;
				default:
					System.out.println("options: --announce-to HOST --gateway-ip IP --cloud-ip IP --connect-button --no-announce"
							+ " --gw-version M.m --cloud-version M.m --pages N --user NAME");
					return;
			}
		}
		s.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
			if (!s.command(line)) {
				s.stop();
				return;
			}
		Thread.currentThread().join();	// standard input closed: keep serving until killed
	}
}
