/*
 * Base panel for one projection parameter editor that holds the parameter and its own list of
 * action listeners. Subclasses call fireParamAction after updating the parameter so that listeners
 * learn of the change. The default reset and handleParam only fire that event.
 */
package gov.nasa.giss.map.proj.ui;

import gov.nasa.giss.map.proj.ExtraParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public abstract class ProjField extends JPanel
{
   private EventListenerList listenerList_ = new EventListenerList();
   private ExtraParameter parameter_ = null;
   
   public ProjField(ExtraParameter parameter)
   {
      this.parameter_ = parameter;
   }

   public ExtraParameter getParameter()
   {
      return parameter_;
   }

   protected void reset()
   {
      handleParam();
   }

   public abstract String getStringValue();

   protected void handleParam()
   {
      fireParamAction();
   }


   public synchronized ActionListener[] getActionListeners()
   {
      return listenerList_.getListeners(ActionListener.class);
   }


   public synchronized void addActionListener(ActionListener listener)
   {
      listenerList_.add(ActionListener.class, listener);
   }


   public synchronized void removeActionListener(ActionListener listener)
   {
      listenerList_.remove(ActionListener.class, listener);
   }


   protected void fireParamAction()
   {
      // The event carries the field as its source, id 0 and no command string, so listeners must
      // query the source, for example through getStringValue, to learn the new value.
      ActionEvent e = new ActionEvent(this, 0, null);

      ActionListener[] listeners = listenerList_.getListeners(ActionListener.class);
      for (int i=0;  i < listeners.length;  i++)
         listeners[i].actionPerformed(e);
   }

}
