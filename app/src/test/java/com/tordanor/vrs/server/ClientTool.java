package com.tordanor.vrs.server;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerRegistry;

/**
 * A tool's main() started from its command as a process of its own on this machine, as "A client
 * on this machine" of the README runs it: the client settings first on its class path (the shipped
 * client VermilionJNDI.properties pointed at this run's port, VRSGlobal.properties and the first
 * tenancy's MASTER/config/VRSLocal.properties, each with the given line added), the connection
 * factory on the broker's TCP connector, object messages of the program's packages allowed, in
 * this run's data dir (ROOT_DATA_PATH is relative to the working directory). What it prints is
 * kept in a log beside its settings.
 */
public final class ClientTool {

	private final Process process;
	private final File log;

	private ClientTool(Process process, File log) {
		this.process = process;
		this.log = log;
	}

	public static ClientTool start(Class<?> tool, String globalSetting, String localSetting, String... args) throws Exception {
		File clientDir = Files.createTempDirectory("vrs-client").toFile();
		File basedir = new File(System.getProperty("basedir", "."));
		String jndi = read(new File(basedir, "src/main/tomee/client/VermilionJNDI.properties"))
				.replace("localhost:8080", "localhost:" + EmbeddedVRSServer.getHttpPort());
		write(new File(clientDir, "VermilionJNDI.properties"), jndi);
		write(new File(clientDir, "VRSGlobal.properties"), read(new File(basedir, "src/main/resources/VRSGlobal.properties")) + "\n" + globalSetting + "\n");
		write(new File(clientDir, "MASTER/config/VRSLocal.properties"),
				read(new File(basedir, "src/main/resources/MASTER/config/VRSLocal.properties")) + "\n" + localSetting + "\n");
		String broker = BrokerRegistry.getInstance().findFirst().getTransportConnectors().get(0).getPublishableConnectString();

		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Djavax.rmi.CORBA.PortableRemoteObjectClass=org.apache.yoko.rmi.impl.PortableRemoteObjectImpl");
		command.add("-DResource/javax.jms.ConnectionFactory=connectionfactory:org.apache.activemq.ActiveMQConnectionFactory:" + broker);
		command.add("-Dorg.apache.activemq.SERIALIZABLE_PACKAGES=java,com.tordanor");
		command.add("-cp");
		command.add(clientDir.getPath() + File.pathSeparator + System.getProperty("java.class.path"));
		command.add(tool.getName());
		for (String arg : args) {
			command.add(arg);
		}
		File log = new File(clientDir, "output.log");
		return new ClientTool(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start(), log);
	}

	/** Runs the tool to its end (five minutes at most); what it printed. */
	public static String run(Class<?> tool, String globalSetting, String localSetting, String... args) throws Exception {
		ClientTool client = start(tool, globalSetting, localSetting, args);
		assertTrue(tool.getSimpleName() + " did not finish: " + client.output(), client.process.waitFor(300, TimeUnit.SECONDS));
		return client.output();
	}

	/** What the tool printed so far. */
	public String output() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	/** Stops the tool and waits for its end: a server still stopping would take the next test's requests. */
	public void stop() throws Exception {
		process.destroy();
		process.waitFor(60, TimeUnit.SECONDS);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
