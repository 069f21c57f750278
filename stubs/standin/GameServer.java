package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game's config server, CDN and assert server, on 127.0.0.1. It serves what its
 * data folder holds: GET /path answers the file data/path (the config server's announcement,
 * serverlist and version under the web path), GET /N/obb.zip answers a zip of data/packages/*
 * (a folder as a directory entry followed by what it holds), and POST /assertserver/submit keeps
 * each report it got.
 */
public class GameServer {
	static HttpServer sServer;
	static File sData;
	/** The bodies of the reports posted to /assertserver/submit. */
	public static final List<String> sReports = new ArrayList<String>();
	/** When 0 or more, each answer stops after that many bytes, as when the connection drops; -1 at start. */
	public static int sCutAfter = -1;

	public static synchronized void start(int port, File data) throws IOException {
		sData = data;
		sCutAfter = -1;
		if (sServer != null)
			return;
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		sServer.setExecutor(Executors.newCachedThreadPool());
		sServer.createContext("/", GameServer::handle);
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null)
			sServer.stop(0);
		sServer = null;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		if (ex.getRequestMethod().equals("POST") && path.equals("/assertserver/submit")) {
			synchronized (sReports) {
				sReports.add(new String(read(ex.getRequestBody()), "UTF-8"));
			}
			body = "ok".getBytes();
		} else if (path.matches("/\\d+/obb\\.zip")) {
			body = zip(new File(sData, "packages"));
		} else {
			File f = new File(sData, path);
			if (f.isFile() && f.getCanonicalPath().startsWith(sData.getCanonicalPath()))
				body = Files.readAllBytes(f.toPath());
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body, 0, sCutAfter < 0 ? body.length : Math.min(sCutAfter, body.length));
			os.close();
		}
		ex.close();
	}

	static byte[] zip(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		add(zos, files, "");
		zos.close();
		return bos.toByteArray();
	}

	static void add(ZipOutputStream zos, File[] files, String folder) throws IOException {
		for (File f : files) {
			// stored with its size and CRC in the entry's header, as a zip tool records them
			byte[] bytes = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			ZipEntry e = new ZipEntry(folder + f.getName() + (f.isDirectory() ? "/" : ""));
			CRC32 crc = new CRC32();
			crc.update(bytes);
			e.setMethod(ZipEntry.STORED);
			e.setSize(bytes.length);
			e.setCrc(crc.getValue());
			zos.putNextEntry(e);
			zos.write(bytes);
			zos.closeEntry();
			if (f.isDirectory())
				add(zos, f.listFiles(), e.getName());
		}
	}

	static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
