package com.tordanor.vrs.jboss.auth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Valve;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.catalina.startup.Embedded;

import com.iplanet.sso.SSOTokenManager;

/**
 * An embedded JBoss Web / Tomcat 6 host for one sign-in valve. It deploys the context /vrs, whose
 * every page needs the role VermilionUsers and answers with the signed-in user and auth type, puts
 * the valve on the context's pipeline (as a Valve element in the context's context.xml does) and
 * gives the context the realm that the host's security domain supplies, kept to the least: it knows
 * the VRS user names and trusts the valve's sign-in (the valve sends a random password).
 * <p>
 * Run: Tomcat6Host VALVE_CLASS PORT USER... then e.g. curl -H 'iv-user: jsmith' localhost:PORT/vrs/
 * (it also opens an SSO session for each user, for the Access Manager valves, and prints its cookie).
 */
public class Tomcat6Host {

    static final String ROLE = "VermilionUsers";

    private final Embedded embedded;
    private final int port;

    public Tomcat6Host(Valve valve, int port, String... users) throws Exception {
        this.port = port;
        File base = Files.createTempDirectory("tomcat6").toFile();
        File docBase = new File(base, "webapps/vrs");
        new File(docBase, "WEB-INF").mkdirs();
        Writer webXml = new OutputStreamWriter(new FileOutputStream(new File(docBase, "WEB-INF/web.xml")), "UTF-8");
        webXml.write("<web-app xmlns='http://java.sun.com/xml/ns/javaee' version='2.5'>"
                + "<servlet><servlet-name>whoami</servlet-name><servlet-class>" + WhoAmIServlet.class.getName()
                + "</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>whoami</servlet-name><url-pattern>/*</url-pattern></servlet-mapping>"
                + "<security-constraint><web-resource-collection><web-resource-name>vrs</web-resource-name>"
                + "<url-pattern>/*</url-pattern></web-resource-collection>"
                + "<auth-constraint><role-name>" + ROLE + "</role-name></auth-constraint></security-constraint>"
                + "<login-config><auth-method>BASIC</auth-method></login-config>"
                + "<security-role><role-name>" + ROLE + "</role-name></security-role></web-app>");
        webXml.close();

        embedded = new Embedded();
        embedded.setCatalinaHome(base.getAbsolutePath());
        embedded.setUseNaming(false);
        Engine engine = embedded.createEngine();
        engine.setName("jboss.web");
        engine.setDefaultHost("localhost");
        Host host = embedded.createHost("localhost", new File(base, "webapps").getAbsolutePath());
        engine.addChild(host);
        Context context = embedded.createContext("/vrs", docBase.getAbsolutePath());
        context.setParentClassLoader(Tomcat6Host.class.getClassLoader());
        context.setRealm(new TrustingRealm(users));
        context.getPipeline().addValve(valve);
        host.addChild(context);
        embedded.addEngine(engine);
        Connector connector = embedded.createConnector("127.0.0.1", port, false);
        embedded.addConnector(connector);
        embedded.start();
    }

    /** A free port on this machine. */
    public static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /** GETs /vrs/ with the given header ("Cookie" for a cookie) and returns the page, "" if none. */
    public String get(String header, String value) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/vrs/").openConnection();
        if (header != null) {
            con.setRequestProperty(header, value);
        }
        con.getResponseCode();
        InputStream in = con.getErrorStream() != null ? con.getErrorStream() : con.getInputStream();
        byte[] body = in.readAllBytes();
        in.close();
        return new String(body, "UTF-8").trim();
    }

    public void stop() throws Exception {
        embedded.stop();
    }

    public static void main(String[] args) throws Exception {
        Valve valve = (Valve) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        new Tomcat6Host(valve, Integer.parseInt(args[1]), Arrays.copyOfRange(args, 2, args.length));
        System.out.println("http://127.0.0.1:" + args[1] + "/vrs/ signs in with " + args[0]);
        for (int i = 2; i < args.length; i++) {
            final String dn = "uid=" + args[i] + ",ou=people,dc=example";
            Principal principal = () -> dn;
            System.out.println(dn + ": Cookie: iPlanetDirectoryPro="
                    + SSOTokenManager.getInstance().createSSOToken(principal, "").getTokenID());
        }
        Thread.currentThread().join();
    }

    /** The page of the context: the signed-in user and how the user was signed in. */
    public static class WhoAmIServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.setContentType("text/plain");
            response.getWriter().print(request.getRemoteUser() + " " + request.getAuthType());
        }
    }

    /** The host's realm: the known VRS users, each in the role VermilionUsers. */
    static class TrustingRealm extends RealmBase {
        private final Set<String> users;

        TrustingRealm(String... users) {
            this.users = new HashSet<String>(Arrays.asList(users));
        }

        public Principal authenticate(String username, byte[] credentials) {
            return getPrincipal(username);
        }

        protected Principal getPrincipal(String username) {
            return users.contains(username) ? new GenericPrincipal(this, username, null, Arrays.asList(ROLE)) : null;
        }

        protected String getPassword(String username) {
            return null;
        }

        protected String getName() {
            return "TrustingRealm";
        }
    }
}
