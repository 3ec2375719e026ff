/*
 * Single-method contract through which shared game code asks the platform to open a link.
 */
package net.weltelix.plasmaduel;

public interface URLFetch { 
    void openURL( String url ); 
}
