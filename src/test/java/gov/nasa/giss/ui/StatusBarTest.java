/*
 * Tests that StatusBar follows a TaskQueue: idle with an empty label and no progress bar, then a
 * progress bar and a count of tasks while a task runs, then idle again. StatusBar is built and
 * inspected on the event dispatch thread through invokeAndWait. Latches hold the first task
 * running so the busy state can be seen, then let it finish and wait for queueEmptied.
 */
package gov.nasa.giss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.util.task.Task;
import gov.nasa.giss.util.task.TaskQueue;
import gov.nasa.giss.util.task.TaskQueueEvent;
import gov.nasa.giss.util.task.TaskQueueListener;

import java.awt.Component;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StatusBarTest {

  /**
   * Returns the first JLabel child, or null if there is none.
   */
  private static JLabel label(StatusBar bar) {
    for (Component c : bar.getComponents())
      if (c instanceof JLabel)
        return (JLabel) c;
    return null;
  }

  private static boolean showsProgress(StatusBar bar) {
    for (Component c : bar.getComponents())
      if (c instanceof JProgressBar)
        return true;
    return false;
  }

  private static void assertIdle(StatusBar bar) {
    // An idle bar has exactly four child components, with no progress bar among them.
    assertEquals(4, bar.getComponentCount());
    assertFalse(showsProgress(bar));
    assertEquals("", label(bar).getText());
  }

  @Test
  public void showsRunningTasksAndIsIdleBeforeAndAfter() throws Exception {
    TaskQueue queue = new TaskQueue();
    StatusBar[] bar = new StatusBar[1];
    // A one-element array carries the bar out of the lambda, because a lambda cannot assign a
    // local variable.
    SwingUtilities.invokeAndWait(() -> bar[0] = new StatusBar(queue));
    SwingUtilities.invokeAndWait(() -> assertIdle(bar[0]));

    CountDownLatch running = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    CountDownLatch emptied = new CountDownLatch(1);
    queue.addQueueListener(new TaskQueueListener() {
      public void taskStarted(TaskQueueEvent e) {}
      public void taskCompleted(TaskQueueEvent e) {}
      public void taskCanceled(TaskQueueEvent e) {}
      public void queueEmptied(TaskQueueEvent e) { emptied.countDown(); }
    });
    // This task reports it has started, then blocks for up to 5 s until release is counted down,
    // so the bar can be checked while it runs.
    Task reading = new Task("Reading data") {
      public Object beginTask() {
        running.countDown();
        try {
          release.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        return null;
      }
    };
    Task writing = new Task("Writing file") {
      public Object beginTask() { return null; }
    };
    // both are queued before the first one starts
    SwingUtilities.invokeAndWait(() -> {
      queue.add(reading);
      queue.add(writing);
    });

    assertTrue(running.await(5, TimeUnit.SECONDS));
    SwingUtilities.invokeAndWait(() -> {
      assertTrue(showsProgress(bar[0]));
      // The count includes the running task and the one waiting, followed by the running task's
      // description.
      assertEquals("2 tasks\u2026 Reading data", label(bar[0]).getText());
    });

    release.countDown();
    // Waits for the queue's queueEmptied event before checking that the bar is idle again.
    assertTrue(emptied.await(5, TimeUnit.SECONDS));
    SwingUtilities.invokeAndWait(() -> assertIdle(bar[0]));
  }
}
