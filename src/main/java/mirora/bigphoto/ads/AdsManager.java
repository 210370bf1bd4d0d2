/*
 * Declares an empty public class with no fields or methods.
 */
package mirora.bigphoto.ads;

public class AdsManager {
}
