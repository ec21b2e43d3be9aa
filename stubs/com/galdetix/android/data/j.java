// Stand-in for the host map application (not part of the plug-in): the registry of content senders, sources, file handlers and content listeners.
package com.galdetix.android.data;

import atak.core.gi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class j {

    private static final j INSTANCE = new j();

    private final CopyOnWriteArrayList<o> senders = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<l> sources = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<e> resolvers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<i> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<gi> imageSources = new CopyOnWriteArrayList<>();

    public static j b() {
        return INSTANCE;
    }

    public void a(o sender) {
        senders.addIfAbsent(sender);
    }

    public void b(o sender) {
        senders.remove(sender);
    }

    /** @return the content senders (the host's "send to" menu lists them) */
    public List<o> c() {
        return new ArrayList<>(senders);
    }

    public void a(l source) {
        sources.addIfAbsent(source);
    }

    public void b(l source) {
        sources.remove(source);
    }

    public void a(gi images) {
        imageSources.addIfAbsent(images);
    }

    public void b(gi images) {
        imageSources.remove(images);
    }

    /** @return the content sources */
    public List<l> e() {
        return new ArrayList<>(sources);
    }

    public void a(e resolver) {
        resolvers.addIfAbsent(resolver);
    }

    /** Unregisters the resolver: the content its handlers held is reported removed. */
    public void b(e resolver) {
        if (resolvers.remove(resolver))
            for (h content : resolver.getHandlers())
                for (i l : listeners)
                    l.b(content);
    }

    public void a(i listener) {
        listeners.addIfAbsent(listener);
    }

    public void b(i listener) {
        listeners.remove(listener);
    }

    /** @return the handler of a local file, null when no resolver knows it */
    public h a(File file) {
        for (e r : resolvers) {
            if (!r.accepts(file))
                continue;
            h handler = r.getHandler(null, file.getAbsolutePath());
            if (handler != null)
                return handler;
        }
        return null;
    }

    /** @return every known content handler */
    public List<h> d() {
        List<h> ret = new ArrayList<>();
        for (e r : resolvers)
            ret.addAll(r.getHandlers());
        return ret;
    }

    void added(h content) {
        for (i l : listeners)
            l.a(content);
    }

    void changed(h content) {
        for (i l : listeners)
            l.c(content);
    }
}
