/*
 * Checks ProjectionFactory's registry: each registered name creates a projection that reports that
 * name and can map the centre of its area back to lon-lat. Lookup accepts names without
 * diacritics, in any case. Registering a class again leaves the list as it was, and an unknown
 * name throws IllegalArgumentException.
 */
package gov.nasa.giss.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import gov.nasa.giss.map.proj.AbstractProjection;
import gov.nasa.giss.map.proj.EquirectangularRegional;
import gov.nasa.giss.map.proj.Hoelzel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProjectionFactoryTest {

  @Test
  public void createsEveryRegisteredProjectionByName() {
    List<String> names = Arrays.asList(ProjectionFactory.getNames());
    // 25 projections are registered, with Equirectangular first.
    assertEquals(25, names.size());
    assertEquals("Equirectangular", names.get(0));
    for (String name : names) {
      // 150,75 is the centre of the 300 by 150 size passed here.
      AbstractProjection p = ProjectionFactory.create(name, 300, 150, 5, 5);
      assertEquals(name, p.getName());
      // scaled by the factory's first pass even where the constructor does not scale
      assertNotNull(name, p.transformXY2LL(150, 75));
    }
    // without diacritics, by class name, in any case
    assertEquals(Hoelzel.class, ProjectionFactory.create("holzel", 20, 10).getClass());
    assertEquals(Hoelzel.class, ProjectionFactory.create("HOELZEL", 20, 10).getClass());
    // registering again changes nothing
    ProjectionFactory.registerProjection(EquirectangularRegional.class);
    assertEquals(names, Arrays.asList(ProjectionFactory.getNames()));
    // assertSame requires the very same String instance the class declares, at the last slot,
    // index 24.
    assertSame(EquirectangularRegional.PROJECTION_NAME, ProjectionFactory.getNames()[24]);
  }

  @Test(expected = IllegalArgumentException.class)
  public void unknownNameThrows() {
    // A name that matches no registered projection throws rather than returning null.
    ProjectionFactory.create("Mercator (Web)", 100, 50, 0, 0);
  }
}
