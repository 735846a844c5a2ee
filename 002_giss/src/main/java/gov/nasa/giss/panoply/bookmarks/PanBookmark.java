package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.panoply.io.PanFileUtils;
import gov.nasa.giss.panoply.ui.PanFrame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
//**  PanBookmark encapsulates data and handling for a custom bookmark, which may be
//**  a file, URL or URI.
*/
public class PanBookmark extends PanBookmarksNode {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PanBookmark.class);
	
	/** This is the name used for bookmarks that have no label and no usable address path. **/
	public static final String UNNAMED = "Unnamed";
	
	/** "user.home" system property String (used for displaying shortened names for local items). */
	private static String homeDir_ = System.getProperty("user.home");
	
	private PanBookmarkType btype_ = null;
	private  URI uri_;

	/**
	//**  Null constructor.
	*/
	@SuppressWarnings("unused")
	private PanBookmark() {
	}

	/**
	//**  CTOR specifying parent, access type, address (as File, URL or URI),
	//**  and name.
	*/
	public PanBookmark(PanBookmarksNode parent, PanBookmarkType btype, Object address, String name) 
	throws IOException, URISyntaxException {
		// initMe runs before the parent is set, so a constructor that throws never attaches the
		// node to the parent.
		this(btype, address, name);
		super.setParent(parent);
	}

	/**
	//**  CTOR specifying access type (as a String), address, and name.
	*/
	public PanBookmark(String btype, Object address, String name) 
	throws IOException, URISyntaxException {

		Objects.requireNonNull(btype, "Null bookmark type");

		// Both "local" and "file" map to LOCAL_DATASET. The match is exact and case-sensitive.
		if(btype.equals("local") || btype.equals("file"))
			initMe(PanBookmarkType.LOCAL_DATASET, address, name);
		else if(btype.equals("remote"))
			initMe(PanBookmarkType.REMOTE_DATASET, address, name);
		else if(btype.equals("catalog"))
			initMe(PanBookmarkType.CATALOG, address, name);
		else
			throw new IllegalArgumentException("Uknown bookmark type");
	}

	/**
	//**  CTOR specifying access type, address, and name.
	//**
	//**  @param btype The bookmark access type.
	//**  @param address Addresses of type URL, File or String will be converted to URI.
	//**  @param name If null, a name will be derived from the address.
	*/
	public PanBookmark(PanBookmarkType btype, Object address, String name) 
	throws IOException, URISyntaxException {
		initMe(btype, address, name);
	}
	
	/**
	//**  CTOR implementation code.
	//**
	//**  @param btype The bookmark access type.
	//**  @param address Addresses of type URL, File or String will be converted to URI.
	//**  @param name If null, a name will be derived from the address.
	//**
	//**  @throws FileNotFoundException If bookmark type is LOCAL_DATASET, the address is a String
	//**    and no file exists at that location.
	*/
	private void initMe(PanBookmarkType btype, Object address, String name) 
	throws FileNotFoundException, IOException, URISyntaxException {

		btype_ = btype;

		// The name is stored before the address is parsed. A null name leaves isNameSet() false,
		// so getName() derives a label from the URI.
		setName(name);

		if(address instanceof URI) {
			uri_ = (URI) address;
		} else if(address instanceof URL) {
			uri_ = ((URL) address).toURI();
		} else if(address instanceof File) {
			uri_ = ((File) address).toURI();
		} else if(address instanceof String) {
			String saddress = (String) address;
			switch(btype) {
			case LOCAL_DATASET:
				saddress = saddress.replaceFirst("file:", "");
				saddress = saddress.replaceAll("/+", "/");
				URI uri = new URI("file:" + saddress);
				File f = new File(uri);
				// Only String addresses are checked for an existing file. File, URL and URI
				// addresses are accepted as given.
				if(f.exists())
					uri_ = uri;
				else
					throw new java.io.FileNotFoundException("No local file for address " + address);
				break;
			case REMOTE_DATASET:
			case CATALOG:
				uri_ = new URI(saddress);
				break;
			default:
				throw new IllegalArgumentException("Unknown bookmark type");
			}

		} else {
			throw new IllegalArgumentException("Bookmark address must be a File, URL, or URI, or a String that may be parsed as" +
				"one of those types.");
		}

	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	@Override
	public Object getObject() {
		return uri_;
	}

	@Override
	public String getName() {

		if(isNameSet())
			return super.getName();

		String s = null;
		try {
			// URL.getFile() returns the path plus any query. A URI that cannot become a URL falls
			// through to "URI Error".
			s = uri_.toURL().getFile();
		} catch(Exception exc) {
			exc.printStackTrace();
			return "URI Error";
		}

		if(s == null || s.isEmpty())
			return UNNAMED;

		if(btype_ == PanBookmarkType.LOCAL_DATASET) {
			if(s.startsWith("file:"))
				s = s.substring(5);
	
			// A home-directory prefix is shown as "~". For example, "/home/u/x.nc" with home
			// "/home/u" becomes "~/x.nc".
			if(s.startsWith(homeDir_))
				s = "~" + s.substring(homeDir_.length());
		}
		
		// Only encoded spaces are decoded. Other percent escapes are shown as they are.
		s = s.replaceAll("%20", " ");
				
		return s;
	}

	@Override
	public String getAddress() {

		if(uri_ == null)
			return "Null address";

		String s = uri_.toString();

		if(s == null)
			return "Null address";

		// The "file:" scheme is stripped for any access type, not only LOCAL_DATASET.
		if(s.startsWith("file:")) {
			s = s.substring(5);
			if(s.startsWith(homeDir_))
				s = "~" + s.substring(homeDir_.length());
		}
		
		s = s.replaceAll("%20", " ");
				
		return s;
	}

	/**
	//**  Returns the access type.
	*/
	public PanBookmarkType getAccessType() {
		return btype_;
	}

	/**
	//**  Opens this bookmark according to its access type.
	//**
	//**  @param pframe Reference to the frame the bookmark is opened from.
	*/
	public void open(PanFrame pframe) {
		// A type not listed here does nothing when opened.
		switch(btype_) {
		case LOCAL_DATASET:
				PanFileUtils.openLocalDataset(pframe, uri_);
				break;
		case REMOTE_DATASET:
				PanFileUtils.openDataset(uri_);
				break;
		case CATALOG:
				PanFileUtils.openRemoteCatalog(pframe, uri_);
				break;
		default:
			break;
		}
	}

	/**
	//**  Returns copy of this bookmark.
	*/
	public PanBookmark copy() {
		try {
			// An unset name is passed as null so the copy keeps deriving its label. The copy has
			// no parent, and it is null if rebuilding fails.
			String name = isNameSet() ? getName() : null;
			return new PanBookmark(getAccessType(), getObject(), name);
		} catch(Exception exc) {
			LOGGER.warn("Could not copy bookmark: {}", exc);
			return null;
		}
	}

}
