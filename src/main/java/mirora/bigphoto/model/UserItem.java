/*
 * Mutable bean describing one user: id, username, full name, photo URL, thumbnail, verified flag,
 * biography and follower text.
 */
package mirora.bigphoto.model;

public class UserItem {

    private String thumbnail;
    private String photoURL;

    private String username;
    private String title = "";
    private String id;



    /**
     * Defaults to false, so a user whose verification was never set reads as unverified.
     */
    private boolean verified;
    private String fullName;
    /**
     * Biography and followers start as empty strings rather than null, so their getters return ""
     * when never set and callers can use the values without a null check; setting null replaces
     * that default.
     */
    private String biography = "";
    private String followers = "";

    public String getFollowers() {
        return followers;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public String getBiography() {
        return biography;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getPhotoURL() {
        return photoURL;
    }



    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
