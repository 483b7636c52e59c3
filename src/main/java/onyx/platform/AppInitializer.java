/*
 * Wires platform implementations into shared static hooks at startup. initialize stores the
 * Platform for getApp, routes Log2 output to Logger, and installs the Base64 encoder, memory
 * status source, file registry, navigation defaults, connection protocols and the SQLite opener
 * for PackLoader. Its last hook receives files and asks MIDlet to scan those whose path ends in
 * .trk, .gpx, .info, .mf or .txt. getApp returns null until initialize has run.
 */
package onyx.platform;

import java.io.File;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpProtocol;
import javax.microedition.io.SocketProtocol;
import javax.microedition.midlet.MIDlet;

import onyx.db.SqliteConnectionFactory;
import onyx.memory.MemoryStatus;
import onyx.memory.FileMemoryStatus;

import shared.onyx.file.FileAccess;
import shared.onyx.file.PackLoader;
import shared.onyx.logging.Log2;
import shared.onyx.logging.LogSink;
import shared.onyx.nav.DistanceNavSettings;
import shared.onyx.nav.NavDefaults;
import shared.onyx.util.Encodings;
import shared.onyx.util.Logger;
import shared.onyx.util.Platform;
import shared.onyx.util.ValueCallback;

public class AppInitializer {

	public static AppInitializer getInstance() {
		return instance;
	}

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static AppInitializer instance = new AppInitializer();
	private Platform app;


	public void initialize(Platform app) {
		this.app = app;
		Log2.setSink(new LogSink() {

			@Override
			public void report(String msg, Throwable t) {
				Logger.reportError(msg, t);
			}

			@Override
			public void info(String msg) {
				Logger.logInfo(msg, 0);
			}

			@Override
			public void error(String msg, Throwable cause) {
				Logger.logErrorWithCause(msg, cause);
			}
		});

		Encodings.setEncoder(new Base64Encoder());

		MemoryStatus.setSource(new FileMemoryStatus());
		javax.microedition.io.file.FileRegistry.setRegistry(new javax.microedition.io.file.StorageRootFinder());
		NavDefaults.setDefaults(new DistanceNavSettings());
		Connector.a(new SocketProtocol());
		Connector.a(new HttpProtocol());
		javax.b.c.install(); // sms:// (messages)
		PackLoader.init(FileAccess.getInstance(), SqliteConnectionFactory.instance);
		javax.microedition.io.file.FileConnection.setCache(new ValueCallback<File>() {
			@Override
			public void accept(File file) {
				String path = file.getAbsolutePath();
				// The suffix check is case-sensitive, so a path ending in .GPX is not scanned.
				if(path.endsWith(".trk") || path.endsWith(".gpx") ||
						path.endsWith(".info") || path.endsWith(".mf") || path.endsWith(".txt")) {
					MIDlet.scanMediaFile(path);
				}
			}
		});
	}

	public static Platform getApp() {
		return instance.app;
	}
}
