// Part of the stand-in game server (see README): the scheduler behind HytaleServer.SCHEDULED_EXECUTOR.
package standin;

import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs scheduled tasks on a clock that moves only when {@link #advance} is called, so the console
 * and tests decide how much time passes. Tasks run in time order on the caller's thread.
 */
public final class ManualScheduler extends AbstractExecutorService implements ScheduledExecutorService {
    private final PriorityQueue<Task<?>> queue = new PriorityQueue<>();
    private long now;
    private long sequence;

    /** Milliseconds the clock has run since the last reset. */
    public synchronized long now() {
        return now;
    }

    /** Drops every task and sets the clock back to 0, for a new server in the same process. */
    public synchronized void reset() {
        queue.clear();
        now = 0;
    }

    /** Lets millis pass, running each task that falls due in order, and afterEach after every one. */
    public void advance(long millis, Runnable afterEach) {
        long end;
        synchronized (this) {
            end = now + millis;
        }
        for (Task<?> task; (task = nextDue(end)) != null; ) {
            task.run();
            afterEach.run();
        }
        synchronized (this) {
            now = end;
        }
    }

    private synchronized Task<?> nextDue(long end) {
        while (!queue.isEmpty() && queue.peek().time <= end) {
            Task<?> task = queue.poll();
            if (!task.isCancelled()) {
                now = Math.max(now, task.time);
                return task;
            }
        }
        return null;
    }

    private synchronized <V> Task<V> add(Task<V> task) {
        queue.add(task);
        return task;
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return add(new Task<>(Executors.callable(command, null), now() + unit.toMillis(delay), 0));
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return add(new Task<>(callable, now() + unit.toMillis(delay), 0));
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return add(new Task<>(Executors.callable(command, null), now() + unit.toMillis(initialDelay), unit.toMillis(period)));
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return add(new Task<>(Executors.callable(command, null), now() + unit.toMillis(initialDelay), -unit.toMillis(delay)));
    }

    @Override
    public void execute(Runnable command) {
        schedule(command, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void shutdown() {
        reset();
    }

    @Override
    public List<Runnable> shutdownNow() {
        reset();
        return List.of();
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return false;
    }

    /** period: 0 runs once, above 0 at a fixed rate, below 0 with a fixed delay after each run. */
    private final class Task<V> extends FutureTask<V> implements RunnableScheduledFuture<V> {
        private final long period;
        private final long order;
        private long time;

        Task(Callable<V> callable, long time, long period) {
            super(callable);
            this.time = time;
            this.period = period;
            synchronized (ManualScheduler.this) {
                this.order = sequence++;
            }
        }

        @Override
        public boolean isPeriodic() {
            return period != 0;
        }

        @Override
        public void run() {
            if (!isPeriodic()) {
                super.run();
            } else if (runAndReset()) {
                time = period > 0 ? time + period : now() - period;
                add(this);
            } else if (!isCancelled()) {
                try {
                    get();
                } catch (Exception e) {
                    System.err.println("[scheduler] periodic task stopped: " + e.getCause());
                }
            }
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return unit.convert(time - now(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(Delayed other) {
            Task<?> that = (Task<?>) other;
            return time != that.time ? Long.compare(time, that.time) : Long.compare(order, that.order);
        }
    }
}
