/*
 * Keeps a static, ordered list of projection classes, each wrapped in a ProjectionInfo, and builds
 * instances by name through reflection. The static block registers the built-in projections first,
 * so their order sets both the order of getNames and which entry wins when a name matches more
 * than one. Registration, listing and lookup all lock on the class, while construction and the
 * first parameterChanged call run outside the lock.
 */
package gov.nasa.giss.map;

import gov.nasa.giss.map.proj.*;

import java.util.ArrayList;

/**
 * Registry of the map projections, which creates them by name.
 */
public final class ProjectionFactory
{
   private static final ArrayList<ProjectionInfo> PROJECTIONS = new ArrayList<ProjectionInfo>();
   
   /**
    * Runs once at class load, before any method here can read the list.
    */
   static
   {
      registerProjection(Equirectangular.class);
      registerProjection(AmericanPolyconic.class);
      registerProjection(AmericanPolyconicGlobal.class);
      registerProjection(CantersPolyconic1989f7.class);
      registerProjection(CantersPolyconic1989f8.class);
      registerProjection(CantersPolyconic1989f9.class);
      registerProjection(EquirectangularOblique.class);
      registerProjection(GnomonicCubedSphere.class);
      registerProjection(HammerOblique.class);
      registerProjection(HillEucyclic.class);
      registerProjection(Hoelzel.class);
      registerProjection(MTFlatPolarParabolic.class);
      registerProjection(MTFlatPolarQuartic.class);
      registerProjection(MTFlatPolarSinusoidal.class);
      registerProjection(Mayr.class);
      registerProjection(Mollweide.class);
      registerProjection(MollweideOblique.class);
      registerProjection(NaturalEarth.class);
      registerProjection(RectangularPolyconic.class);
      registerProjection(Robinson.class);
      registerProjection(RobinsonCD.class);
      registerProjection(Sinusoidal.class);
      registerProjection(SnyderGS50.class);
      registerProjection(TransverseMercator.class);
      registerProjection(EquirectangularRegional.class);
   }
   
   private ProjectionFactory()
   {
   }
   
   /**
    * Register a projection class, which must have a public static PROJECTION_NAME and a public
    * (int, int, int, int) constructor. A class registered before is ignored.
    */
   public static synchronized void registerProjection(Class<? extends AbstractProjection> pclass)
   {
      for (ProjectionInfo info : PROJECTIONS)
      {
         // Compared by identity, so registering the same class twice keeps only its first
         // position.
         if (info.getPClass() == pclass)
            return;
      }
      PROJECTIONS.add(new ProjectionInfo(pclass));
   }
   
   /**
    * @return the names of the registered projections, in the order of registration
    */
   public static synchronized String[] getNames()
   {
      // Copied under the lock, so the returned array does not change when more projections are
      // registered.
      String[] names = new String[PROJECTIONS.size()];
      for (int i = 0; i < names.length; i++)
         names[i] = PROJECTIONS.get(i).getName();
      return names;
   }
   
   public static AbstractProjection create(String name, int width, int height)
   {
      // No margins.
      return create(name, width, height, 0, 0);
   }
   
   /**
    * Create a projection by its name, its name without diacritic marks or its class name, in any
    * case, and apply all of its parameters once.
    * 
    * @throws IllegalArgumentException if no projection has that name or it cannot be created
    */
   public static AbstractProjection create(String name, int width, int height, int xmargin, int ymargin)
   {
      ProjectionInfo found = null;
      synchronized (ProjectionFactory.class)
      {
         for (ProjectionInfo info : PROJECTIONS)
         {
            // The first match in registration order wins. A null name matches nothing and ends in
            // the unknown-projection error.
            if (info.getName().equalsIgnoreCase(name) || info.getSimplifiedName().equalsIgnoreCase(name)
                  || info.getClassName().equalsIgnoreCase(name))
            {
               found = info;
               break;
            }
         }
      }
      if (found == null)
         throw new IllegalArgumentException("Unknown projection: " + name);
      
      AbstractProjection p;
      try
      {
         // getConstructor finds only public constructors. A missing constructor, an abstract class
         // or an exception thrown by the constructor all surface as ReflectiveOperationException
         // and are rethrown below.
         p = found.getPClass().getConstructor(int.class, int.class, int.class, int.class).newInstance(
               width, height, xmargin, ymargin);
      }
      catch (ReflectiveOperationException exc)
      {
         // The reflective cause is kept for the caller.
         throw new IllegalArgumentException("Cannot create projection " + name, exc);
      }
      // Several projections scale or read their parameters only in this first pass.
      p.parameterChanged(null);
      return p;
   }
}
