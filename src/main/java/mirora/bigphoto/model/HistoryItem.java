/*
 * Mutable holder pairing a username with a profile photo URL; both fields stay null until their
 * setters are called, and the getters return them unchanged.
 */
package mirora.bigphoto.model;

public class HistoryItem {

    private String username;
    private String profilePhotoURL;

    public void setProfilePhotoURL(String profilePhotoURL) {
        this.profilePhotoURL = profilePhotoURL;
    }

    public String getProfilePhotoURL() {
        return this.profilePhotoURL;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }


}
