/*
 * Callback contract with a single makeSearch method that implementers run to start a search.
 */
package mirora.bigphoto.interfaces;

public interface FragmentCallback {

    void makeSearch();
}
