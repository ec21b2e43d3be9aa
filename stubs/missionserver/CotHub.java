// Stand-in for the mission server (not part of the plug-in): the CoT stream; events follow each other, each ending with </event>.
package missionserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts CoT clients. A client's first position report (an event with a contact callsign) names
 * it; an event with a mission destination becomes that mission's content and goes on to the
 * mission's other subscribers; any other event goes on to all other clients.
 */
final class CotHub {

    private static final Pattern DEST_MISSION = Pattern.compile(
            "<dest\\s[^>]*mission=\"([^\"]*)\"[^>]*/?>");
    private static final Pattern MARTI = Pattern.compile(
            "<marti\\b[^>]*(/>|>.*?</marti>)", Pattern.DOTALL);
    private static final Pattern CALLSIGN = Pattern.compile(
            "<contact\\s[^>]*callsign=\"([^\"]*)\"");

    /** A connected client, named once it reports itself. */
    final class Client {
        final Socket socket;
        volatile String uid;
        volatile String callsign;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String xml) {
            try {
                OutputStream os = socket.getOutputStream();
                os.write(xml.getBytes(StandardCharsets.UTF_8));
                os.flush();
            } catch (IOException e) {
                close(this);
            }
        }
    }

    private final MissionServer server;
    private final ServerSocket socket;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    CotHub(MissionServer server, InetAddress address, int port) throws IOException {
        this.server = server;
        this.socket = new ServerSocket(port, 50, address);
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void start() {
        Thread t = new Thread(this::accept, "MissionServer-cot");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients)
            close(c);
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Client c = new Client(socket.accept());
                clients.add(c);
                Thread t = new Thread(() -> read(c), "MissionServer-cot-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Client c) {
        StringBuilder buf = new StringBuilder();
        char[] chunk = new char[8192];
        try (Reader in = new InputStreamReader(c.socket.getInputStream(),
                StandardCharsets.UTF_8)) {
            for (int n; (n = in.read(chunk)) > 0;) {
                buf.append(chunk, 0, n);
                for (int end; (end = buf.indexOf("</event>")) > -1;) {
                    String xml = buf.substring(0, end + 8);
                    buf.delete(0, end + 8);
                    int start = xml.indexOf("<event");
                    if (start > -1)
                        received(c, xml.substring(start));
                }
            }
        } catch (IOException ignored) {
        }
        close(c);
    }

    private void received(Client from, String xml) {
        Matcher dest = DEST_MISSION.matcher(xml);
        String mission = dest.find() ? Xml.unescape(dest.group(1)) : null;
        String event = MARTI.matcher(xml).replaceAll("");
        if (mission != null) {
            server.missions.addCot(mission, event, from.uid);
        } else if (from.uid == null) {
            // The first position report a client sends names it
            Matcher cs = CALLSIGN.matcher(xml);
            if (cs.find()) {
                from.uid = Xml.attribute(xml, "event", "uid");
                from.callsign = Xml.unescape(cs.group(1));
                server.missions.clientSeen(from.uid, from.callsign);
            }
        }
        for (Client c : clients)
            if (c != from && (mission == null || server.missions.isSubscribed(mission, c.uid)))
                c.send(event);
    }

    /** Send an event to every client. */
    void broadcast(String xml) {
        for (Client c : clients)
            c.send(xml);
    }

    /** Send an event to the clients of a UID or callsign; false if none is connected. */
    boolean sendTo(String uidOrCallsign, String xml) {
        boolean sent = false;
        for (Client c : clients) {
            if (uidOrCallsign != null && (uidOrCallsign.equals(c.uid)
                    || uidOrCallsign.equals(c.callsign))) {
                c.send(xml);
                sent = true;
            }
        }
        return sent;
    }

    boolean isConnected(String uid) {
        for (Client c : clients)
            if (uid != null && uid.equals(c.uid))
                return true;
        return false;
    }

    private void close(Client c) {
        clients.remove(c);
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }
}
