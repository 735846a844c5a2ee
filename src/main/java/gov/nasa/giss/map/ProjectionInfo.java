/*
 * Describes one projection class for lookup by reading its public static PROJECTION_NAME and
 * PROPERTIES fields through reflection. The constructor stores the display name and a copy with
 * diacritics removed; if the field cannot be read, the error is printed and both names stay null.
 */
package gov.nasa.giss.map;

import gov.nasa.giss.map.proj.AbstractProjection;

import java.lang.reflect.Field;
import java.text.Normalizer;

class ProjectionInfo
{
   private Class<? extends AbstractProjection> pclass_;
   private String pname_;
   private String cname_;
   private String sname_;  // simplified projection name without diacritic marks.
   
   ProjectionInfo(Class<? extends AbstractProjection> pclass) 
   {
      pclass_ = pclass;
      
      cname_ = pclass.getSimpleName();
      
      try
      {
         Field nameField = pclass.getField("PROJECTION_NAME");
         pname_ = nameField.get(null).toString();
         // NFD splits accented letters into a base letter plus combining marks, which \p{M} then
         // deletes, e.g. "é" becomes "e".
         sname_ = Normalizer.normalize(pname_, Normalizer.Form.NFD).replaceAll(
               "\\p{M}", "");

      }
      catch (Exception exc) 
      {
         System.out.println("ERROR: Couldn't set up projection " + pclass);
      } 
   }
   
   String getName()
   {
      return pname_;
   }
   
   String getClassName()
   {
      return cname_;
   }
   
   String getSimplifiedName()
   {
      return sname_;
   }
   
   Class<? extends AbstractProjection> getPClass()
   {
      return pclass_;
   }
   
   boolean hasProperty(int pvalue)
   {  
      try 
      { 
         Field field = getPClass().getField("PROPERTIES");
         // PROPERTIES is read as a bit mask; the result is true when any bit of pvalue is set in
         // it.
         return ((Integer) field.get(null) & pvalue) != 0;
      }
      catch (Exception exc)
      {
         System.out.println("ERROR: Property test failed; returning false");
         return false;
      }
   }
}
