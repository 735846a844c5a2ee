/*
 * Drives the Swing editors for projection parameters on the event dispatch thread and watches both
 * the parameter and the projection it changes. A number field writes the text when it parses and
 * passes the parameter's range. Otherwise it puts back the current value, and it sends an action
 * event either way. A checkbox field writes its state, and reset restores both the parameter and
 * the box.
 */
package gov.nasa.giss.map.proj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.map.ProjectionFactory;
import gov.nasa.giss.map.proj.AbstractProjection;
import gov.nasa.giss.map.proj.BooleanParameter;
import gov.nasa.giss.map.proj.DoubleParameter;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Point2D;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ProjFieldTest {

  /**
   * Searches only the field's direct children and returns the first one of the type, failing the
   * test if none is found.
   */
  private static <T> T child(ProjField field, Class<T> type) {
    for (Component c : field.getComponents())
      if (type.isInstance(c))
        return type.cast(c);
    throw new AssertionError("no " + type.getSimpleName());
  }

  @Test
  public void doubleFieldWritesValidTextAndRevertsTheRest() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      AbstractProjection p = ProjectionFactory.create("Hammer Oblique", 400, 200);
      DoubleParameter rotation = (DoubleParameter) p.getParameter(0);
      // Parameter 0 of Hammer Oblique, the one the field edits in this test.
      ProjDoubleField field = new ProjDoubleField(rotation);
      AtomicInteger actions = new AtomicInteger();
      field.addActionListener(e -> {
        assertEquals(field, e.getSource());
        actions.incrementAndGet();
      });
      JTextField tf = child(field, JTextField.class);
      Point2D.Double before = p.transformLL2XY(30, 20);

      tf.setText("45");
      // Fires the text field's action listeners, as pressing Enter does.
      tf.postActionEvent();
      assertEquals(45, rotation.getValue(), 0);
      assertEquals(1, actions.get());
      // the projection follows its parameter
      assertTrue(before.distance(p.transformLL2XY(30, 20)) > 1);

      // 200 is refused: the value stays 45 and the text shows it with two decimals.
      tf.setText("200");
      tf.postActionEvent();
      assertEquals(45, rotation.getValue(), 0);
      assertEquals("45.00", tf.getText());

      tf.setText("east");
      tf.postActionEvent();
      assertEquals(45, rotation.getValue(), 0);
      assertEquals("45.00", tf.getText());
      // All three entries sent an action, the two refused ones included.
      assertEquals(3, actions.get());
    });
  }

  @Test
  public void doubleFieldLeftUneditedKeepsAPreciseValue() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      DoubleParameter lon = new DoubleParameter("Longitude", "lon", "\u00b0E", 0, -180, 180, true, true);
      ProjDoubleField field = new ProjDoubleField(lon);
      // Holds more digits than the field's two-decimal text, as the "45.00" in the test above
      // shows.
      field.setValue(12.3456);
      JTextField tf = child(field, JTextField.class);
      // the user tabs through the field
      for (FocusListener l : tf.getFocusListeners())
        l.focusLost(new FocusEvent(tf, FocusEvent.FOCUS_LOST));
      // Leaving the field unedited must keep 12.3456 and must not write back the shorter text.
      assertEquals(12.3456, lon.getValue(), 0);
    });
  }

  @Test
  public void booleanFieldWritesTheBoxAndResets() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      AbstractProjection p = ProjectionFactory.create("Mollweide", 400, 200);
      BooleanParameter bromley = (BooleanParameter) p.getParameter(1);
      ProjBooleanField field = new ProjBooleanField(bromley);
      AtomicInteger actions = new AtomicInteger();
      field.addActionListener(e -> actions.incrementAndGet());
      JCheckBox box = child(field, JCheckBox.class);
      Point2D.Double before = p.transformLL2XY(30, 60);

      // Clicking sets the parameter to true, so the parameter must start false, as reset later
      // confirms.
      box.doClick();
      assertTrue(bromley.isSelected());
      assertTrue(actions.get() > 0);
      assertTrue(before.distance(p.transformLL2XY(30, 60)) > 1);

      field.reset();
      assertFalse(bromley.isSelected());
      assertFalse(box.isSelected());
      // The projection returns to the position it had before the click.
      assertEquals(before.x, p.transformLL2XY(30, 60).x, 1e-9);
    });
  }
}
