/*
 * There are three kinds: a local file, a remote dataset, or a catalog to browse.
 */
package gov.nasa.giss.panoply.bookmarks;

/**
 * How a bookmark's address is opened.
 */
public enum PanBookmarkType {
  LOCAL_DATASET,
  REMOTE_DATASET,
  CATALOG
}
