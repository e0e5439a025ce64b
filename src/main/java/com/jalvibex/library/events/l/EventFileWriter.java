/*
 * Base for writers that keep events in a named file, which subclasses open through openFile on the
 * library's shared single-thread executor. openCurrentFileAsync queues that open only when a
 * reopen is flagged or the name has changed since the last open. waitForCloseFile blocks until a
 * close stored in closeFileFuture finishes, and isWithinCutoff keeps events at or before the
 * optional cutoff.
 */
package com.jalvibex.library.events.l;

import com.jalvibex.library.serverapi.data.event.Event;
import com.jalvibex.library.util.ObjectUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Future;

/*package*/ abstract class EventFileWriter {
    protected volatile Future closeFileFuture;
    protected volatile String fileName;
    protected OutputStream outputStream;
    protected volatile Long cutoffTime;
    protected volatile String openedFileName;
    protected final Object lock = new Object();
    protected volatile boolean needsOpen = true;
    protected final ByteBuffer intBuffer = ByteBuffer.allocate(4);

    protected EventFileWriter() {
        ((Buffer) intBuffer).mark();
    }

    public void setCutoffTime(long cutoffTime) {
        this.cutoffTime = cutoffTime;
    }

    protected void closeOutputStream() {
        OutputStream stream = this.outputStream;
        if (stream == null) {
            return;
        }

        try {
            stream.close();
        } catch (IOException e) {
        }

        this.outputStream = null;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getCutoffTime() {
        return cutoffTime;
    }

    // Opens the current file on the background executor unless it is already open.
    protected Future<?> openCurrentFileAsync() {
        // ObjectUtils.equals treats two null names as equal, so an unchanged name with no reopen
        // flagged returns null and queues nothing.
        if (!needsOpen && ObjectUtils.equals(fileName, openedFileName)) {
            return null;
        }

        openedFileName = fileName;
        // Captured now so the task opens this name even if fileName changes before the task runs.
        final String pendingFileName = fileName;

        Future openFuture = com.jalvibex.library.Library.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                openFile(pendingFileName);
            }
        });

        needsOpen = false;

        return openFuture;
    }

    protected boolean isWithinCutoff(Event event) {
        // A null cutoff accepts every event; with cutoff 1000, timestamp 1000 passes and 1001 does
        // not.
        return cutoffTime == null || event.timestamp <= cutoffTime;
    }

    // Waits for a pending close of the previous file.
    protected void waitForCloseFile(String tag) {
        Future closeFuture = closeFileFuture;
        if (closeFuture != null) {
            try {
                closeFuture.get();
            } catch (Exception e) {
                com.jalvibex.library.util.LogUtils.error(tag, "mCloseFileFuture failed", e);
            }
        }
    }

    public abstract void a();

    public abstract boolean open(String fileName, Long cutoffTime, boolean truncate, boolean append);

    protected abstract void openFile(String fileName);
}
