package com.jalvibex.library.events.l;

import com.jalvibex.library.serverapi.data.event.Event;
import com.jalvibex.library.util.ObjectUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Future;

/*package*/ abstract class a {
    protected volatile Future a;
    protected volatile String b_3;
    protected OutputStream c_3;
    protected volatile Long g_3;
    protected volatile String h;
    protected final Object d_3 = new Object();
    protected volatile boolean e = true;
    protected final ByteBuffer f = ByteBuffer.allocate(4);

    protected a() {
        ((Buffer) f).mark();
    }

    public void a(long cutoffTime) {
        g_3 = cutoffTime;
    }

    protected void b() {
        OutputStream stream = this.c_3;
        if (stream == null) {
            return;
        }

        try {
            stream.close();
        } catch (IOException e) {
        }

        this.c_3 = null;
    }

    public String c() {
        return b_3;
    }

    public Long d() {
        return g_3;
    }

    // Opens the current file on the background executor unless it is already open.
    protected Future<?> e() {
        if (!e && ObjectUtils.equals(b_3, h)) {
            return null;
        }

        h = b_3;
        final String pendingFileName = b_3;

        Future openFuture = com.jalvibex.library.Library.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                a.this.b(pendingFileName);
            }
        });

        e = false;

        return openFuture;
    }

    protected boolean a(Event event) {
        return g_3 == null || event.timestamp <= g_3;
    }

    // Waits for a pending close of the previous file.
    protected void a(String prefix) {
        Future closeFuture = a;
        if (closeFuture != null) {
            try {
                closeFuture.get();
            } catch (Exception e) {
                com.jalvibex.library.util.LogUtils.error(prefix, "mCloseFileFuture failed", e);
            }
        }
    }

    public abstract void a();

    public abstract boolean a(String fileName, Long cutoffTime, boolean truncate, boolean append);

    protected abstract void b(String fileName);
}
