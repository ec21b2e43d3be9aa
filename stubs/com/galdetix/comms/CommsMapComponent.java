// Stand-in for the host map application (not part of the plug-in): CoT over TCP to the server of setting datasync.server.cot; received events go to the type handlers or onto the map, then to the listeners, on the main thread.
package com.galdetix.comms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CommsMapComponent {

    private static final String TAG = "CommsMapComponent";
    private static final CommsMapComponent INSTANCE = new CommsMapComponent();

    /** How a detail handler's import went. */
    public enum ImportResult {
        SUCCESS, FAILURE, IGNORE
    }

    /** How an event import went: a success, b failure, c deferred (try again later), d ignored. */
    public enum d {
        a, b, c, d
    }

    private final Set<b> cotListeners = new CopyOnWriteArraySet<>();
    private final Set<com.galdetix.comms.g.b> eventListeners = new CopyOnWriteArraySet<>();
    private final Set<com.galdetix.comms.g.d> streamListeners = new CopyOnWriteArraySet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Connections connections = new Connections();

    private Socket socket;
    private String connected;

    public static CommsMapComponent c() {
        return INSTANCE;
    }

    public static CommsMapComponent getInstance() {
        return INSTANCE;
    }

    public void a(b l) {
        cotListeners.add(l);
        connect();
    }

    public void b(b l) {
        cotListeners.remove(l);
    }

    public void a(com.galdetix.comms.g.b l) {
        eventListeners.add(l);
        connect();
    }

    public void b(com.galdetix.comms.g.b l) {
        eventListeners.remove(l);
    }

    public void a(com.galdetix.comms.g.d l) {
        streamListeners.add(l);
    }

    public void b(com.galdetix.comms.g.d l) {
        streamListeners.remove(l);
    }

    /** Control of the streams to the servers of the server list. */
    public Connections d() {
        return connections;
    }

    public class Connections {

        /** Applies a server entry ({@link p#p()}): opens or closes its stream as "enabled" says. */
        public void c(String connectString, Bundle entry) {
            if (entry.getBoolean("enabled", true))
                connect();
            else
                disconnect();
        }
    }

    synchronized boolean isConnected(String connectString) {
        return connected != null && connected.equals(connectString);
    }

    /**
     * Sends an event to the server's CoT stream. With a mission (feed) uid the event carries the
     * CoT mission destination, {@code <marti><dest mission="uid"/></marti>}.
     */
    public void sendCot(String connectString, String missionUid, CotEvent event) {
        CotEvent out = event;
        if (missionUid != null) {
            out = CotEvent.parse(event.toString());
            CotDetail marti = new CotDetail("marti");
            CotDetail dest = new CotDetail("dest");
            dest.setAttribute("mission", missionUid);
            marti.addChild(dest);
            out.getDetail().addChild(marti);
        }
        connect();
        synchronized (this) {
            if (socket == null || (connectString != null && !connectString.equals(connected))) {
                Log.w(TAG, "not connected to " + connectString + ", event not sent: " + event.getUID());
                return;
            }
            try {
                OutputStream os = socket.getOutputStream();
                os.write(out.toString().getBytes(StandardCharsets.UTF_8));
                os.flush();
            } catch (IOException e) {
                Log.w(TAG, "send failed", e);
                disconnect();
            }
        }
    }

    private synchronized void connect() {
        if (socket != null)
            return;
        String cs = System.getProperty("datasync.server.cot");
        k ep = k.b(cs);
        if (ep == null || !"tcp".equals(ep.a()))
            return;
        p entry = q.a().b(cs);
        if (entry != null && !entry.n())
            return;
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ep.b(), ep.c()), 2000);
            socket = s;
            connected = cs;
        } catch (IOException e) {
            Log.w(TAG, "could not connect to " + cs + ": " + e);
            return;
        }
        final Socket s = socket;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s, cs);
            }
        }, "CotStream-" + cs);
        reader.setDaemon(true);
        reader.start();
        announce();
        notifyStream(cs, true);
    }

    /** Tells the server who this device is: its position report (uid, callsign, location). */
    private void announce() {
        MapView view = MapView.getMapView();
        if (view == null)
            return;
        long now = CoordinatedTime.currentTimeMillis();
        GeoPoint point = view.getSelfMarker().getPoint();
        CotEvent self = new CotEvent();
        self.setUID(MapView.getDeviceUid());
        self.setType("a-f-G-U-C");
        self.setHow("h-e");
        self.setTime(new CoordinatedTime(now));
        self.setStart(new CoordinatedTime(now));
        self.setStale(new CoordinatedTime(now + 5 * 60000L));
        self.setPoint(point != null ? point : GeoPoint.ZERO_POINT);
        CotDetail contact = new CotDetail("contact");
        contact.setAttribute("callsign", view.getDeviceCallsign());
        self.getDetail().addChild(contact);
        try {
            OutputStream os = socket.getOutputStream();
            os.write(self.toString().getBytes(StandardCharsets.UTF_8));
            os.flush();
        } catch (IOException e) {
            Log.w(TAG, "could not announce this device", e);
        }
    }

    private synchronized void disconnect() {
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        String cs = connected;
        connected = null;
        notifyStream(cs, false);
    }

    /** Reads events (each ending with {@code </event>}) until the stream closes. */
    private void read(Socket s, String cs) {
        StringBuilder buf = new StringBuilder();
        char[] chunk = new char[8192];
        try (Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)) {
            for (int n; (n = in.read(chunk)) > 0;) {
                buf.append(chunk, 0, n);
                for (int end; (end = buf.indexOf("</event>")) > -1;) {
                    String xml = buf.substring(0, end + 8);
                    buf.delete(0, end + 8);
                    int start = xml.indexOf("<event");
                    CotEvent ev = start > -1 ? CotEvent.parse(xml.substring(start)) : null;
                    if (ev != null)
                        deliver(ev, cs);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "stream closed: " + e);
        }
        synchronized (this) {
            if (socket == s)
                disconnect();
        }
        reconnect(cs);
    }

    /**
     * Like the host, tries every second to reopen a dropped stream while its server is still the
     * configured one and enabled, and someone listens.
     */
    private void reconnect(String cs) {
        for (p entry; cs.equals(System.getProperty("datasync.server.cot"))
                && ((entry = q.a().b(cs)) == null || entry.n())
                && (!cotListeners.isEmpty() || !eventListeners.isEmpty());) {
            synchronized (this) {
                if (socket != null)
                    return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            connect();
        }
    }

    private void deliver(final CotEvent ev, final String cs) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                extras.putString("serverFrom", cs);
                // The host's own dispatch: a handler of the type, else onto the map (not tasks)
                if (atak.core.bn.a().a(ev, extras) != d.a && !ev.getType().startsWith("t-"))
                    com.galdetix.android.importexport.u.a(ev, extras);
                for (b l : cotListeners)
                    l.a(ev, cs, null);
                for (com.galdetix.comms.g.b l : eventListeners)
                    l.a(ev, extras);
            }
        });
    }

    private void notifyStream(String cs, boolean up) {
        final Bundle bundle = new Bundle();
        bundle.putString("connectString", cs);
        bundle.putBoolean("connected", up);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (com.galdetix.comms.g.d l : streamListeners)
                    l.b(bundle);
            }
        });
    }
}
