/*
 * Edits a double-valued projection parameter through a right-aligned text field placed between a
 * name label and an optional units label. Values are shown with the %.4g pattern. Typed text is
 * committed to the parameter when the user presses Enter or focus leaves the field. Each commit or
 * setValue notifies the base field's action listeners, and text that fails to parse is replaced by
 * the parameter's current value.
 */
package gov.nasa.giss.map.proj.ui;

import gov.nasa.giss.map.proj.DoubleParameter;
import gov.nasa.giss.text.PrintfFormat;
import gov.nasa.giss.text.TextUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * GUI field for editing a double-valued extra projection parameter.
 * 
 * @see DoubleParameter
 */
public class ProjDoubleField extends ProjField
{
   /**
    * The %.4g pattern keeps four significant digits, so in printf terms 3.14159 shows as 3.142 and
    * the shown text can differ from the stored double.
    */
   private static final PrintfFormat NFORMAT = new PrintfFormat("%.4g");

   private DoubleParameter parameter_;
   private JTextField tf_;


   public ProjDoubleField(DoubleParameter parameter)
   {
      this(parameter, parameter.getDefault());
   }


   public ProjDoubleField(DoubleParameter parameter, double value)
   {
      this(parameter, value, false);
   }


   public ProjDoubleField(DoubleParameter parameter, double value, boolean padded)
   {
      super(parameter);
      parameter_ = parameter;

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      setOpaque(false);

      JLabel nLabel = new JLabel(parameter_.getLabel() + ": ");
      nLabel.setOpaque(false);
      add(nLabel);

      tf_ = new JTextField(4);
      tf_.setHorizontalAlignment(SwingConstants.RIGHT);

      // This runs before any outside listener can be registered, so its fireParamAction reaches no
      // one yet, but it still stores the value into the parameter.
      setValue(value);
      add(tf_);

      String punits = parameter_.getUnits();
      if ((punits != null) && (punits.length() > 0))
      {
         JLabel uLabel = new JLabel(punits);
         uLabel.setOpaque(false);
         add(uLabel);
      }

      if (padded)
         add(Box.createHorizontalGlue());

      tf_.addFocusListener(new FocusListener()
      {
         public void focusGained(FocusEvent e)
         {
         }


         public void focusLost(FocusEvent e)
         {
            handleParam();
         }
      });
      tf_.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            handleParam();
         }
      });

   }


   public void reset()
   {
      setValue(parameter_.getDefault());
   }

   public String getStringValue()
   {
      return NFORMAT.sprintf(getValue());
   }


   /**
    * Reads the live text rather than the parameter, so uncommitted typing shows up here; if
    * parsing throws, it falls back to the parameter's stored value.
    */
   public double getValue()
   {
      try
      {
         return TextUtilities.parseDouble(tf_.getText());
      }
      catch (Exception exc)
      {
         return parameter_.getValue();
      }
   }


   /**
    * If formatting or storing throws, the field is redrawn from the parameter's existing value;
    * listeners are notified in either case.
    */
   public void setValue(double value)
   {
      try
      {
         tf_.setText(NFORMAT.sprintf(value));
         parameter_.setValue(value);
      }
      catch (Exception exc)
      {
         System.out.println("WARNING: setValue : " + exc.toString());
         tf_.setText(NFORMAT.sprintf(parameter_.getValue()));
      }
      tf_.repaint();
      super.fireParamAction();
   }


   protected void handleParam()
   {
      try
      {
         // Text left as shown keeps the stored value, which the display may have rounded
         String text = tf_.getText();
         if (!text.equals(NFORMAT.sprintf(parameter_.getValue())))
            parameter_.setValue(TextUtilities.parseDouble(text));
      }
      catch (Exception exc)
      {
         // On a parse or store failure the text reverts to the stored value, and listeners are
         // still notified afterwards with the unchanged parameter.
         System.out.println("WARNING: " + exc.toString());
         tf_.setText(NFORMAT.sprintf(parameter_.getValue()));
         tf_.repaint();
      }
      super.fireParamAction();
   }
}
