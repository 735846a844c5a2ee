package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.data.nc.NcCatalog;
import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.panoply.file.PanFileUtilities;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import thredds.catalog.InvCatalogRef;
import thredds.catalog.InvDataset;

/**
 * <p>
 * Details of a bookmark to a dataset or catalog. PanBookmark encapsulates data and handling for
 * a custom bookmark, which may be a file, URL or URI.
 * 
 * </p>
 */
public class PanBookmark extends PanBookmarksNode {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(PanBookmark.class);

  /** This is the name used for bookmarks that have no label and no usable address path. **/
  public static final String UNNAMED = "Unnamed";

  
  /**
   * Read once when the class loads. Used to shorten local paths to a "~" form.
   */
  private static String homeDir_ = System.getProperty("user.home");
  
  
  private PanBookmarkType btype_;
  private URI uri_;
  
  private PanBookmark() {}


  /**
   * A bookmark, with no set name, to a source of the Sources window: a catalog, a catalog
   * dataset (a catalog reference gives the catalog it names, any other the catalog holding it), or
   * an open dataset (a local one when its location is a path or a file: URL).
   */
  public static PanBookmark of(TreeTableNode source) throws IOException, URISyntaxException {

    if (source instanceof NcCatalog)
      return new PanBookmark(PanBookmarkType.CATALOG, ((NcCatalog)source).getURI(), null);

    if (source instanceof NcDataset) {
      String loc = ((NcDataset)source).getLocation();
      if (!loc.contains(":/") || loc.startsWith("file:"))
        return new PanBookmark(PanBookmarkType.LOCAL_DATASET,
            new File(loc.replaceFirst("^file:", "")), null);
      return new PanBookmark(PanBookmarkType.REMOTE_DATASET, new URI(loc), null);
    }

    InvDataset ds = (InvDataset)source.getObject();
    URI uri = (ds instanceof InvCatalogRef) ? ((InvCatalogRef)ds).getURI()
        : new URI(ds.getParentCatalog().getUriString());
    return new PanBookmark(PanBookmarkType.CATALOG, uri, null);
  }
  
  
  /**
   * The parent is set only after initMe succeeds, so a bad address throws before the node is
   * attached.
   */
  public PanBookmark(PanBookmarksNode parent, PanBookmarkType btype, Object o,
      String name) throws IOException, URISyntaxException {
    
    this(btype, o, name);
    super.setParent(parent);
    
  }

  
  /**
   * Accepts "local" or "file", "remote" and "catalog". Any other value, or null, throws
   * IllegalArgumentException.
   */
  public PanBookmark(String btype, Object o,
      String name) throws IOException, URISyntaxException {
    
    if (btype == null)
      throw new IllegalArgumentException("Null bookmark type");
    
    if (btype.equals("local") || btype.equals("file"))
      initMe(PanBookmarkType.LOCAL_DATASET, o, name);
      
    else if (btype.equals("remote"))
      initMe(PanBookmarkType.REMOTE_DATASET, o, name);
        
    else if (btype.equals("catalog"))
      initMe(PanBookmarkType.CATALOG, o, name);
    
    else
      throw new IllegalArgumentException("Uknown bookmark type");
        
  }
  
  

  /**
   * CTOR specifying access type, address, and name.
   *
   * @param btype The bookmark access type.
   * @param o Addresses of type URL, File or String will be converted to URI.
   * @param name If null, a name will be derived from the address.
   */
  public PanBookmark(PanBookmarkType btype, Object o,  String name) throws IOException, URISyntaxException {
    
    initMe(btype, o, name);
  }
  
  
  private void initMe(PanBookmarkType btype, Object o, String name) throws IOException, URISyntaxException {
    
    btype_ = btype;
    setName(name);
    
    // The source may be a URI, URL, File or String. Anything else, including null, throws
    // IllegalArgumentException.
    if (o instanceof URI)
      uri_ = (URI)o;
    
    else if (o instanceof URL)
      uri_ = ((URL)o).toURI();

    else if (o instanceof File)
      uri_ = ((File)o).toURI();
    
    else if (o instanceof String) {
      String address = (String)o;
      switch (btype) {
        case LOCAL_DATASET : {
          address = address.replaceFirst("file:", "");
          address = address.replaceAll("/+", "/");
          URI uri = new URI("file:" + address);
          File f = new File(uri);
          // Only local bookmarks are checked for existence. Remote and catalog strings are only
          // parsed.
          if (!f.exists())
            throw new FileNotFoundException("No local file for address " + address);
          uri_ = uri;
          break;
        }
        case REMOTE_DATASET: 
        case CATALOG: {
          uri_ = new URI(address);
          break;
        }
        default: throw new IllegalArgumentException("Unknown bookmark type");
      }
    }
    
    else
      throw new IllegalArgumentException("PanBookmark must be a File, URL, URI or parseable String");
  }
  

  @Override
  public boolean isLeaf() { return true; }
  
  
  @Override
  public boolean getAllowsChildren() { return false; }
  
  
  @Override
  public Object getObject() {return uri_; }

  
  @Override 
  public String getName() {
  
    if (isNameSet())
      return super.getName();
    
    String s = null;
    try {
      // toURL() fails for a relative URI or an unknown protocol, and the name then shows as "URI
      // Error". getFile() includes any query part.
      s = uri_.toURL().getFile();
    } catch (Exception exc) {
      exc.printStackTrace();
      return "URI Error";
    }
    
    if (s == null || s.isEmpty())
      return UNNAMED;
    
    if (btype_ == PanBookmarkType.LOCAL_DATASET) {
      if (s.startsWith("file:"))
        s = s.substring(5);
      // For example, with home "/home/u", "/home/u/data/x.nc" is shown as "~/data/x.nc", while
      // "/home/u2/x.nc" keeps its path.
      if (s.startsWith(homeDir_ + "/"))
        s = "~" + s.substring(homeDir_.length());
    }
     
    // Clean up URL encoding 
    s = s.replaceAll("%20", " ");

    return s;
  }
  
  
  @Override
  public String getAddress() {

    if (uri_ == null)
      return "Null address";
    
    String s = uri_.toString();
    
    if (s == null)
      return "Null address";
  
    if (s.startsWith("file:")) {
      s = s.substring(5);
      if (s.startsWith(homeDir_ + "/"))
        s = "~" + s.substring(homeDir_.length());
    }
     
    // Clean up URL encoding 
    s = s.replaceAll("%20", " ");
    
    return s;

  }
  
  
  /**
   * Returns the access type.
   */
  public PanBookmarkType getAccessType() {return btype_;}
  
  
  /**
   * Opens this bookmark according to its access type.
   *
   * @param pframe Reference to the frame the bookmark is opened from.
   */
  public void open(PanFrame pframe) {
  
    switch (btype_) {
      case LOCAL_DATASET:
        PanFileUtilities.openLocalDataset(pframe, uri_);
        break;
      case REMOTE_DATASET :
        PanFileUtilities.openDataset(uri_);
        break;
      case CATALOG :
        PanFileUtilities.openRemoteCatalog(pframe, uri_);
        break;
      default:
        break;
    }
  
  
  }
  
  
  /**
   * Returns copy of this bookmark.
   */
  public PanBookmark copy() {
    
    try {
      // An unset name stays null, so the copy also derives its name from the address. The parent
      // is not copied, and null is returned if construction fails.
      String name = isNameSet() ? getName() : null;
      return new PanBookmark(getAccessType(), getObject(), name);
    } catch (Exception exc) {
      LOGGER.warn("Could not copy bookmark: {}", exc);
      return null;
    }
    
  }
  
}
