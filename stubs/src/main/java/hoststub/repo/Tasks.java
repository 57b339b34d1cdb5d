/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

/** The registered tasks: post-transaction tasks by (component id, task id) and auto-scheduled tasks. */
public final class Tasks {

    private static final Log LOG = LogFactory.getLog(Tasks.class);

    private static final Map<String, AbstractPostOutermostTransactionTask> POST_TASKS = new LinkedHashMap<>();
    private static final Map<AbstractAutoScheduledTask, Long> AUTO_TASKS = new LinkedHashMap<>();
    private static final Map<Object, String> COMPONENTS = new IdentityHashMap<>();
    private static ScheduledExecutorService timer;

    private Tasks() {
    }

    /**
     * Registers a task from plugin.xml: an AbstractPostOutermostTransactionTask (run by
     * executeTaskAfterCurrentOutermostTransaction(componentId, taskId, params)) or an
     * AbstractAutoScheduledTask (run every fixedDelaySeconds after start()).
     */
    public static synchronized void register(String componentId, Object task, long fixedDelaySeconds) {
        if (task instanceof AbstractPostOutermostTransactionTask) {
            AbstractPostOutermostTransactionTask postTask = (AbstractPostOutermostTransactionTask) task;
            POST_TASKS.put(key(componentId, postTask.getTaskId()), postTask);
        } else if (task instanceof AbstractAutoScheduledTask) {
            AbstractAutoScheduledTask autoTask = (AbstractAutoScheduledTask) task;
            AUTO_TASKS.put(autoTask, fixedDelaySeconds);
            if (timer != null) {
                schedule(autoTask, fixedDelaySeconds);
            }
        } else {
            throw new IllegalArgumentException("Not a task: " + task);
        }
        COMPONENTS.put(task, componentId);
    }

    /** Starts the timer for the auto-scheduled tasks (a task with a delay of 0 or less is not timed). */
    public static synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "host-scheduled-tasks");
            thread.setDaemon(true);
            return thread;
        });
        for (Map.Entry<AbstractAutoScheduledTask, Long> entry : AUTO_TASKS.entrySet()) {
            schedule(entry.getKey(), entry.getValue());
        }
    }

    /** Runs each auto-scheduled task once now. */
    public static void runScheduledTasks() throws TeamRepositoryException {
        List<AbstractAutoScheduledTask> tasks;
        synchronized (Tasks.class) {
            tasks = new ArrayList<>(AUTO_TASKS.keySet());
        }
        for (AbstractAutoScheduledTask task : tasks) {
            run(task);
        }
    }

    /** The post-transaction task registered for (componentId, taskId), or null. */
    public static synchronized AbstractPostOutermostTransactionTask postTask(String componentId, String taskId) {
        return POST_TASKS.get(key(componentId, taskId));
    }

    /** The component id a task was registered with, or null. */
    public static synchronized String componentIdOf(Object task) {
        return COMPONENTS.get(task);
    }

    private static String key(String componentId, String taskId) {
        return componentId + "\n" + taskId;
    }

    private static void schedule(AbstractAutoScheduledTask task, long delaySeconds) {
        if (delaySeconds <= 0) {
            return;
        }
        timer.scheduleWithFixedDelay(() -> {
            try {
                run(task);
            } catch (Exception e) {
                LOG.error("Scheduled task " + task.getTaskId() + " failed", e);
            }
        }, delaySeconds, delaySeconds, TimeUnit.SECONDS);
    }

    /** Calls the task's protected runTask(). */
    private static void run(AbstractAutoScheduledTask task) throws TeamRepositoryException {
        try {
            Method runTask = AbstractAutoScheduledTask.class.getDeclaredMethod("runTask");
            runTask.setAccessible(true);
            runTask.invoke(task);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof TeamRepositoryException) {
                throw (TeamRepositoryException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new TeamRepositoryException(String.valueOf(cause), cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
