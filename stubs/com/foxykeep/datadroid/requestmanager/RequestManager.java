// Stand-in for the request-manager library (the host's renamed copy): runs requests' operations on background threads and hands the outcome to the listeners on the main thread.
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import atak.core.ConnectionException;
import atak.core.DataException;
import atak.core.HttpException;

import com.galdetix.android.http.rest.operation.NetworkOperation;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class RequestManager {

    /** Key of the message in the bundle a custom error hands over. */
    public static final String ERROR_MESSAGE = "com.foxykeep.datadroid.requestmanager.ERROR_MESSAGE";

    /** A connection error: the HTTP status, or -1 when the server gave none. */
    public static class a {

        private final int statusCode;

        public a(int statusCode) {
            this.statusCode = statusCode;
        }

        public int a() {
            return statusCode;
        }
    }

    /** Listener of a request's outcome. */
    public interface c {

        /** Finished, with the operation's result. */
        void a(Request request, Bundle resultData);

        /** Failed with another error; the bundle holds {@link #ERROR_MESSAGE}. */
        void b(Request request, Bundle resultData);

        /** Connection (HTTP) error. */
        void a(Request request, a error);

        /** The answer could not be read. */
        void a(Request request);
    }

    private final Context context;
    // Idle threads end after a while, so a disposed manager leaves none behind
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
        Thread t = new Thread(r, "RequestManager");
        t.setDaemon(true);
        return t;
    });

    {
        executor.allowCoreThreadTimeOut(true);
    }
    private final Handler main = new Handler(Looper.getMainLooper());

    protected RequestManager(Context context) {
        this.context = context;
    }

    /** The operation that runs requests of this type, or null. */
    protected abstract NetworkOperation getOperation(int requestType);

    /** Runs the request's operation on a background thread; the listener (may be null) hears the outcome on the main thread. */
    public void execute(final Request request, final c listener) {
        // The request-manager library does not run operations inside the manager: its execute
        // hands the request to an Android service, which picks the operation by request type and
        // runs it. The manager is built with that service's class. Here the manager takes only a
        // context, chooses the operation itself through getOperation, and runs it on its own pool
        // of three threads.
        executor.execute(() -> {
            Runnable outcome;
            try {
                NetworkOperation op = getOperation(request.a());
                if (op == null)
                    throw new DataException("No operation for request type " + request.a());
                final Bundle result = op.execute(context, request);
                outcome = () -> listener.a(request, result);
            } catch (ConnectionException e) {
                outcome = () -> listener.a(request, new a(e.getStatusCode()));
            } catch (HttpException e) {
                outcome = () -> listener.a(request, new a(e.getStatusCode()));
            } catch (IOException e) {
                outcome = () -> listener.a(request, new a(-1));
            } catch (DataException e) {
                outcome = () -> listener.a(request);
            } catch (Exception e) {
                final Bundle err = new Bundle();
                err.putString(ERROR_MESSAGE, String.valueOf(e.getMessage()));
                outcome = () -> listener.b(request, err);
            }
            if (listener != null)
                main.post(outcome);
        });
    }
}
