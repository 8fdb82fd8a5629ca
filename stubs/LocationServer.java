/*
 * Stand-in for the library's Wi-Fi positioning engine and location server, which cannot be had
 * here. It places a tag at the access point that the tag hears loudest in its scan reports, using
 * an access-point file (one line per access point: BSSID,sub-map,x,y), and answers the app's
 * position questions from that. Run: java stubs/LocationServer.java stubs/aps.txt [address]
 *   UDP 8552  scan reports as PostTagInfo.CompMsg packs them
 *   UDP 6789  GetTagInfo's question (type 1, length, "ip|mac"); answers type 2, length, "submap|x|y"
 *   HTTP 8550 GET /epe/pos/taglist?fields=posgood&mac=... (basic auth admin/admin); XML position
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationServer {
	private final Map<String, String[]> aps = new ConcurrentHashMap<>();
	/** tag MAC -> {sub-map, x, y} */
	private final Map<String, String[]> tags = new ConcurrentHashMap<>();
	private final DatagramSocket reports;
	private final DatagramSocket questions;
	private final HttpServer http;

	public LocationServer(String apFile, String address) throws IOException {
		for (String line : Files.readAllLines(Paths.get(apFile))) {
			String[] f = line.trim().split(",");
			if (f.length == 4) {
				aps.put(f[0].toLowerCase(), new String[] { f[1], f[2], f[3] });
			}
		}
		InetAddress host = InetAddress.getByName(address);
		reports = new DatagramSocket(new InetSocketAddress(host, 8552));
		questions = new DatagramSocket(new InetSocketAddress(host, 6789));
		http = HttpServer.create(new InetSocketAddress(host, 8550), 0);
		http.createContext("/epe/pos/taglist", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String query = exchange.getRequestURI().getQuery();
			String mac = query == null ? "" : query.replaceAll(".*mac=([^&]*).*", "$1").toLowerCase();
			String[] pos = tags.get(mac);
			int code;
			byte[] body = new byte[0];
			if (!("Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes())).equals(auth)) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"epe\"");
				code = 401;
			} else {
				// a tag that is not located yet gives an empty list
				code = 200;
				body = ("<?xml version=\"1.0\"?><response>" + (pos == null ? "" : "<tag><mac>" + mac + "</mac><posx>"
						+ pos[1] + "</posx><posy>" + pos[2] + "</posy><posmapname>" + pos[0]
						+ "</posmapname></tag>") + "</response>").getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		daemon(this::readReports);
		daemon(this::answerQuestions);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** Where the tag with this MAC was placed, as "submap|x|y", or null. */
	public String position(String mac) {
		String[] pos = tags.get(mac.toLowerCase());
		return pos == null ? null : pos[0] + "|" + pos[1] + "|" + pos[2];
	}

	private void readReports() {
		byte[] buf = new byte[4096];
		while (!reports.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				reports.receive(p);
			} catch (IOException e) {
				return;
			}
			if (p.getLength() < 32) continue;
			String mac = mac(buf, 16);
			int end = Math.min(p.getLength(), 16 + ((buf[14] & 0xff) << 8 | (buf[15] & 0xff)));
			String[] loudest = null;
			int best = Integer.MIN_VALUE;
			for (int i = 32; i + 16 <= end; i += 16) {
				int level = (short) ((buf[i + 6] & 0xff) << 8 | (buf[i + 7] & 0xff));
				String[] ap = aps.get(mac(buf, i));
				if (ap != null && level > best) {
					best = level;
					loudest = ap;
				}
			}
			if (loudest != null) {
				tags.put(mac, loudest);
			}
		}
	}

	private void answerQuestions() {
		byte[] buf = new byte[512];
		while (!questions.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				questions.receive(p);
				if (p.getLength() < 2 || buf[0] != 1 || buf[1] != (byte) p.getLength()) continue;
				String[] q = new String(buf, 2, p.getLength() - 2, StandardCharsets.UTF_8).split("\\|");
				String pos = q.length == 2 ? position(q[1]) : null;
				if (pos == null) continue;
				byte[] text = pos.getBytes(StandardCharsets.UTF_8);
				byte[] answer = new byte[text.length + 2];
				answer[0] = 2;
				answer[1] = (byte) answer.length;
				System.arraycopy(text, 0, answer, 2, text.length);
				questions.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			} catch (IOException e) {
				if (questions.isClosed()) return;
			}
		}
	}

	private static String mac(byte[] b, int off) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			s.append(i > 0 ? ":" : "").append(String.format("%02x", b[off + i] & 0xff));
		}
		return s.toString();
	}

	public void close() {
		reports.close();
		questions.close();
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new LocationServer(args[0], args.length > 1 ? args[1] : "127.0.0.1");
		System.out.println("location server stand-in on UDP 8552, 6789 and HTTP 8550");
		Thread.currentThread().join();
	}
}
