/*
 * Tests that TaskQueue runs tasks in the order they were added: beginTask off the event dispatch
 * thread, then finishTask on it, with listener events also on it. Each step is logged with a
 * thread flag, so a wrong thread shows up as an extra word in the log. A latch holds the first
 * task until the second is queued.
 */
package gov.nasa.giss.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskQueueTest {

  /**
   * Synchronized because tasks log from a worker thread while listeners and finishTask log from
   * the event thread.
   */
  private final List<String> log_ = Collections.synchronizedList(new ArrayList<String>());

  private class Recorder extends Task {
    private final CountDownLatch gate_;

    Recorder(String name, CountDownLatch gate) {
      super(name);
      gate_ = gate;
    }

    @Override
    public Object beginTask() {
      // " EDT" is added only if beginTask wrongly runs on the event thread.
      log_.add("begin " + getDescription() + (EventQueue.isDispatchThread() ? " EDT" : ""));
      try {
        if (gate_ != null)
          gate_.await(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      return null;
    }

    @Override
    public void finishTask() {
      // " off-EDT" is added only if finishTask runs away from the event thread.
      log_.add("finish " + getDescription() + (EventQueue.isDispatchThread() ? "" : " off-EDT"));
    }
  }

  private class Listener implements TaskQueueListener {
    final CountDownLatch emptied_ = new CountDownLatch(1);

    private void note(String what) {
      log_.add(what + (EventQueue.isDispatchThread() ? "" : " off-EDT"));
    }

    public void taskStarted(TaskQueueEvent e) {
      note("started " + ((TaskQueue) e.getSource()).getCurrentTask().getDescription());
    }

    public void taskCompleted(TaskQueueEvent e) {
      note("completed");
    }

    public void taskCanceled(TaskQueueEvent e) {
      note("canceled");
    }

    public void queueEmptied(TaskQueueEvent e) {
      note("emptied");
      emptied_.countDown();
    }
  }

  @Test
  public void runsTasksInOrderOffTheEventThreadAndTellsOnIt() throws Exception {
    TaskQueue queue = new TaskQueue();
    Listener listener = new Listener();
    queue.addQueueListener(listener);
    CountDownLatch gate = new CountDownLatch(1);
    Task a = new Recorder("a", gate);
    Task b = new Recorder("b", null);
    queue.add(a);
    queue.add(b);
    // A queued task counts as busy even before it starts, while a is still blocked.
    assertTrue(b.isBusy());

    gate.countDown();
    assertTrue(listener.emptied_.await(5, TimeUnit.SECONDS));
    // Running an empty event after queueEmptied makes sure events posted before it have been
    // handled before the log is compared.
    EventQueue.invokeAndWait(() -> { });

    // Each task gets started, begin, finish, completed in that order, with no thread flags, and
    // the queue reports emptied last.
    assertEquals(List.of("started a", "begin a", "finish a", "completed",
        "started b", "begin b", "finish b", "completed", "emptied"), log_);
    assertFalse(a.isBusy());
    assertFalse(b.isBusy());
    assertEquals(0, queue.size());
  }
}
