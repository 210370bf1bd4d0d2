/*
 * Mutable bean for one photo entry, holding title, username, photo URL and file name, thumbnail
 * and a time value, each reached through its own getter and setter.
 */
package mirora.bigphoto.model;

public class PhotoItem {

    private String title;

    private String username;
    private String photoURL;
    private String photoFileName;

    private String videoURL;
    private String videoFileName;

    private String thumbnail;

    /**
     * Starts at 0 until setTime is called; the class applies no unit or range, so callers must
     * agree on what the long means.
     */
    private long time=0;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }

    public void setPhotoFileName(String photoFileName) {
        this.photoFileName = photoFileName;
    }


    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getPhotoFileName() {
        return this.photoFileName;
    }

    public String getPhotoURL() {
        return this.photoURL;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }
}
