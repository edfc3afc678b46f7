// Stand-in for Minecraft's Util (not the real class): only what Pastimes calls.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(
            Math.clamp(Runtime.getRuntime().availableProcessors() - 1, 1, 7),
            task -> {
                Thread thread = new Thread(task, "Worker-Main-" + WORKER_COUNT.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            });

    private Util() {
    }

    /** Worker threads (daemons) for work off the server thread. */
    public static ExecutorService backgroundExecutor() {
        return BACKGROUND_EXECUTOR;
    }
}
