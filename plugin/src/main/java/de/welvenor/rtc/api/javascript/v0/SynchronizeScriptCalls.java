package de.welvenor.rtc.api.javascript.v0;

import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * One process-wide table maps each work item id to the id of the thread holding it. A thread may
 * hold many ids, but an id has at most one holder.
 */
@Deprecated
public class SynchronizeScriptCalls {
  /**
   * SINGLETON INSTANCE
   */
  public final static SynchronizeScriptCalls INSTANCE = new SynchronizeScriptCalls();

  /**
   * This is a synchronized map for setting multiple locks
   */
  public final ConcurrentMap<Integer, Long> outerMap = new ConcurrentHashMap<Integer, Long>();

  public static final String INTERRUPT_ERROR_MESSAGE_PREFIX = "Interrupt the setLock for workitem id:";
  public static final String INTERRUPT_ERROR_MESSAGE_SUFFIX = "because this workitem is currently locked.";

  /*
   * Private constructor for SINGLETON
   */
  private SynchronizeScriptCalls() {

  }

  /**
   * Removes all locks bound to the given threadId.
   * 
   * @param threadId
   */
  public synchronized void clearLocks(long threadId) {
    // Convert expected long to Long
    Long tid = threadId;
    
    // Frees every id held by threadId and leaves ids held by other threads in place.
    Iterator<Map.Entry<Integer, Long>> itr = this.outerMap.entrySet().iterator();
    while (itr.hasNext()) {
      Map.Entry<Integer, Long> current = itr.next();
      // extract inner value
      if (current.getValue().equals(tid)) {
        // remove entries
        itr.remove();
      }
    }
  }

  /**
   * Test if the given workitem is locked by another thread and returns the result.
   * 
   * @param workItem
   * @return true if locked
   */
  public synchronized boolean isLocked(IWorkItem workItem) {
    long currentThreadId = Thread.currentThread().getId();
    Long value = outerMap.get(workItem.getId());
    if (value == null) {
      return false;
    }
    // The holding thread itself gets false, so it can keep working on its own locked item.
    return currentThreadId != value;
  }

  /**
   * Sets a lock for the given workItem. If a second Thread tries to lock the same workItem, an error is thrown.
   * 
   * @param workItem
   */
  public synchronized void setLock(IWorkItem workItem) {
    try {
      long currentThreadId = Thread.currentThread().getId();
      // putIfAbsent keeps the first holder. A repeat call from the same thread passes, but there
      // is no counting: one unsetLock frees the item.
      Long prevThId = outerMap.putIfAbsent(workItem.getId(), currentThreadId);

      // Another Thread wants to lock the same workItem id => Exception
      if (prevThId != null && currentThreadId != prevThId) {
        throw new IllegalStateException("The work item is already locked by another thread!");
      }
    } catch (Exception e) {
      // Example for id 42: "Interrupt the setLock for workitem id: '42' because this workitem is
      // currently locked."
      String customError = INTERRUPT_ERROR_MESSAGE_PREFIX
          + " '"
          + workItem.getId()
          + "' "
          + INTERRUPT_ERROR_MESSAGE_SUFFIX;
      throw Errors.createError(e, customError);
    }

  }

  /**
   * Removes the lock for the given workItem
   * 
   * @param workItem
   */
  public synchronized void unsetLock(IWorkItem workItem) {
    Integer workItemID = workItem.getId();
    long currentThreadId = Thread.currentThread().getId();
    
    // Unlocking an item that has no lock does nothing.
    Long value = outerMap.get(workItemID);
    if (value != null) {
      // Only the thread which set the lock is allowed to remove it!
      if (value != currentThreadId) {
        throw new IllegalStateException("Cannot remove a lock which was set by a different thread!");
      }
      outerMap.remove(workItemID);
    }
  }
}
