/*
 * Stand-in for the library's catalogue server, which cannot be had here. It answers sockSearch's
 * book searches from a catalogue file (UTF-8, one book per line: barcode|callid|bookname|author|
 * frameid|status|floor,x,y; status 2 is on loan). Run: java stubs/CatalogueServer.java
 * stubs/catalogue.txt [address]. On TCP 8899, in GBK, it reads
 * "FFFF|1|barcode|callid|bookname|author|EEEE|", keeps the books whose every non-empty criterion
 * is found in that field, answers "FFFF|<count>|" + seven fields per book + "EEEE|" and closes.
 */
package stubs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CatalogueServer {
	private final List<String[]> books = new ArrayList<>();
	private final ServerSocket server;

	public CatalogueServer(String catalogueFile, String address) throws IOException {
		for (String line : Files.readAllLines(Paths.get(catalogueFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f.length == 7) books.add(f);
		}
		server = new ServerSocket(8899, 50, InetAddress.getByName(address));
		Thread t = new Thread(this::serve);
		t.setDaemon(true);
		t.start();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				Reader in = new InputStreamReader(s.getInputStream(), "GBK");
				StringBuilder request = new StringBuilder();
				int c;
				while (!request.toString().endsWith("EEEE|") && (c = in.read()) >= 0) {
					request.append((char) c);
				}
				Writer out = new OutputStreamWriter(s.getOutputStream(), "GBK");
				out.write(answer(request.toString()) + "\n");
				out.flush();
			} catch (IOException e) {
				if (server.isClosed()) return;
			}
		}
	}

	/** The answer to one request: the books whose fields hold every criterion given. */
	String answer(String request) {
		String[] q = request.split("\\|", -1);
		// request fields 2..5 are barcode, callid, bookname, author: book fields 0..3
		StringBuilder found = new StringBuilder();
		int count = 0;
		for (String[] book : books) {
			boolean match = q.length >= 6;
			for (int i = 0; match && i < 4; i++) {
				match = book[i].contains(q[i + 2]);
			}
			if (match) {
				count++;
				for (String field : book) found.append(field).append('|');
			}
		}
		return "FFFF|" + count + "|" + found + "EEEE|";
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		new CatalogueServer(args[0], args.length > 1 ? args[1] : "127.0.0.1");
		System.out.println("catalogue server stand-in on TCP 8899");
		Thread.currentThread().join();
	}
}
