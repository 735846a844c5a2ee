package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.panoply.prefs.PanPreferences;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Root node for use with PanBookmarksTreeTableModel.
 * 
 * </p>
 */
public class PanBookmarksList extends PanBookmarksNode {

  private static final Logger LOGGER = LoggerFactory.getLogger(PanBookmarksList.class);

  /**
   * Created on the first call to getSharedInstance and shared by every later call.
   */
  private static PanBookmarksList instance_;
  
  public static PanBookmarksList getSharedInstance() {
    
    if (instance_ == null)
      instance_ = new PanBookmarksList();
    
    return instance_;
    
  }

  
  /**
   * The name is set, so isNameSet() is true for the root and getName() returns "root".
   */
  protected PanBookmarksList() {
    setName("root");
  }
  
  
  @Override
  public boolean getAllowsChildren() {return true; }
  
  
  @Override
  public Object getObject() {return this; }

  
  @Override 
  public String getAddress() { return "root"; }
  
  /**
   * Same guards as PanBookmarksFolder, so the root only ever holds bookmark nodes.
   */
  @Override
  public void add(TreeTableNode child) {

    if (child == null)
      throw new IllegalArgumentException("Can't insert a null.");
    if (!(child instanceof PanBookmarksNode))
      throw new IllegalArgumentException("Child must be a PanBookmarksNode.");

    super.add(child);
  }

  
  @Override
  public void add(int index, TreeTableNode child) {

    if (child == null)
      throw new IllegalArgumentException("Can't insert a null.");
    if (!(child instanceof PanBookmarksNode))
      throw new IllegalArgumentException("Child must be a PanBookmarksNode.");

    super.add(index, child);
  }

  

  /**
   * The file of the shared bookmarks and history: "bookmarks.xml" in the settings folder.
   */
  public static File getSharedFile() {
    return new File(PanPreferences.getSettingsFolder(), "bookmarks.xml");
  }


  /**
   * Reads the shared bookmarks and history from their file, if there is one, at the start: only
   * while the shared list is empty.
   */
  public static void loadShared() {
    File f = getSharedFile();
    if (!f.exists() || getSharedInstance().getChildCount() > 0)
      return;
    try {
      getSharedInstance().load(f, PanHistoryList.getSharedInstance());
    } catch (Exception exc) {
      LOGGER.warn("Could not read {}: {}", f, exc.toString());
    }
  }


  /**
   * Saves the shared bookmarks and history in their file.
   */
  public static void saveShared() {
    File f = getSharedFile();
    try {
      getSharedInstance().save(f);
    } catch (IOException exc) {
      LOGGER.warn("Could not save {}: {}", f, exc.toString());
    }
  }


  /**
   * Writes the bookmarks (type, URI and set name), the folders with their contents, and the
   * history's days by date, as XML.
   */
  public void save(File f) throws IOException {
    Element e = new Element("bookmarks");
    addElements(e, this);
    f.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(f)) {
      new XMLOutputter(Format.getPrettyFormat()).output(new Document(e), out);
    }
  }


  /**
   * Adds what save wrote to this list; the history's days go into the given history, which
   * takes its saved place among the bookmarks.
   */
  public void load(File f, PanHistoryList history) throws IOException {
    try {
      readElements(new SAXBuilder().build(f).getRootElement(), this, history);
    } catch (JDOMException | URISyntaxException exc) {
      throw new IOException(exc);
    }
  }


  private static void addElements(Element parent, TreeTableNode node) {
    for (TreeTableNode child : node.getChildren()) {
      PanBookmarksNode n = (PanBookmarksNode)child;
      Element e;
      if (n instanceof PanBookmark)
        e = new Element("bookmark")
          .setAttribute("type", ((PanBookmark)n).getAccessType().name())
          .setAttribute("uri", n.getObject().toString());
      else if (n instanceof PanHistoryList)
        e = new Element("history");
      else if (n instanceof PanHistoryFolder)
        e = new Element("day").setAttribute("date", ((PanHistoryFolder)n).getDateString());
      else
        e = new Element("folder");
      if (n.isNameSet())
        e.setAttribute("name", n.getName());
      addElements(e, n);
      parent.addContent(e);
    }
  }


  private static void readElements(Element parent, PanBookmarksNode node, PanHistoryList history)
      throws IOException, URISyntaxException {
    for (Element e : parent.getChildren()) {
      String name = e.getAttributeValue("name");
      PanBookmarksNode n;
      if (e.getName().equals("bookmark"))
        n = new PanBookmark(PanBookmarkType.valueOf(e.getAttributeValue("type")),
          new URI(e.getAttributeValue("uri")), name);
      else if (e.getName().equals("history"))
        n = history;
      else if (e.getName().equals("day"))
        n = new PanHistoryFolder(null, e.getAttributeValue("date"));
      else
        n = new PanBookmarksFolder(null, name);
      node.add(n);
      readElements(e, n, history);
    }
  }

}
