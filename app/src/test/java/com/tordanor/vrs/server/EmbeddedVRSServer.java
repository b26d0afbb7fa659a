package com.tordanor.vrs.server;

import java.io.File;
import java.nio.file.Files;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

/**
 * The one embedded TomEE of a test run: started on first use and stopped when the JVM exits
 * (surefire runs every test class in one JVM). It deploys the class path as the web app /vrs with
 * src/main/webapp as its document base, the way the start command deploys it, with the host
 * settings of src/main/tomee/vrs-server.properties; only the ports are free ones and the vrsdb
 * data source is an H2 in-memory database in Oracle mode that runs the same schema files.
 */
public final class EmbeddedVRSServer {

	public static final String CONTEXT = "/vrs";

	private static Container container;
	private static int httpPort;

	private EmbeddedVRSServer() {
	}

	public static synchronized Container start() throws Exception {
		if (container != null) {
			return container;
		}
		File basedir = new File(System.getProperty("basedir", "."));
		File work = new File(System.getProperty("vrs.data", new File(basedir, "target/vrs-data").getPath()));
		Files.createDirectories(work.toPath());

		Configuration configuration = new Configuration()
				.loadFrom(new File(basedir, "src/main/tomee/vrs-server.properties").getAbsolutePath());
		configuration.randomHttpPort();
		// TomEE's own base (emptied on start): a folder of the data dir, as in the start command
		configuration.setDir(new File(work, "tomee").getAbsolutePath());
		configuration.property("vrsdb.JdbcUrl", "jdbc:h2:mem:vrs;DB_CLOSE_DELAY=-1;MODE=Oracle;"
				+ "INIT=RUNSCRIPT FROM 'classpath:schema/load.sql'");
		configuration.property("vrsjms.BrokerXmlConfig", "broker:(tcp://localhost:0)?useJmx=false&persistent=false");
		httpPort = configuration.getHttpPort();

		container = new Container(configuration);
		container.deployClasspathAsWebApp(CONTEXT, new File(basedir, "src/main/webapp"));
		Runtime.getRuntime().addShutdownHook(new Thread(EmbeddedVRSServer::stop));
		return container;
	}

	public static int getHttpPort() {
		return httpPort;
	}

	public static String getBaseUrl() {
		return "http://localhost:" + httpPort + CONTEXT + "/";
	}

	private static synchronized void stop() {
		if (container != null) {
			try {
				container.close();
			} catch (Exception e) {
				// the JVM is exiting
			}
			container = null;
		}
	}
}
