/*
 * Declares an empty interface with no methods to implement.
 */
package app.melbetor.stickyheader;

public interface StickyHeaderAdapter {

}
