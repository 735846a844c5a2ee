/*
 * Shows a boolean projection parameter as a labelled check box and keeps the parameter's selected
 * state in step with it. Each change, whether a user click caught by the item listener or a call
 * to setSelected or reset, stores the box state into the parameter and then notifies the action
 * listeners registered on the base field.
 */
package gov.nasa.giss.map.proj.ui;

import gov.nasa.giss.map.proj.BooleanParameter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

public class ProjBooleanField extends ProjField
{
   private BooleanParameter parameter_;
   private JCheckBox cbox_;
   
   
   public ProjBooleanField(BooleanParameter parameter)
   {
      this(parameter, parameter.getDefault());
   }


   public ProjBooleanField(BooleanParameter parameter, boolean value)
   {
      this(parameter, value, false);
   }


   public ProjBooleanField(BooleanParameter parameter, boolean value, boolean padded)
   {
      super(parameter);
      parameter_ = parameter;

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      setOpaque(false);

      cbox_ = new JCheckBox(parameter.getLabel(), value);
      cbox_.setOpaque(false);
      add(cbox_);

      // When padded is true, the glue after the box takes up spare width in the horizontal
      // BoxLayout, so the box stays at the left.
      if (padded)
         add(Box.createHorizontalGlue());

      cbox_.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            handleParam();
         }
      });

   }


   public void reset()
   {
      // Listeners may get several events here: setSelected fires once, the item listener fires
      // again if the box state changed, and handleParam fires once more.
      setSelected(parameter_.getDefault());
      handleParam();
   }

   public String getStringValue()
   {
      return Boolean.toString(isSelected());
   }

   public boolean isSelected()
   {
      return cbox_.isSelected();
   }


   public void setSelected(boolean selected)
   {
      cbox_.setSelected(selected);
      parameter_.setSelected(selected);
      super.fireParamAction();
   }


   protected void handleParam()
   {
      parameter_.setSelected(cbox_.isSelected());
      super.fireParamAction();
   }

}
