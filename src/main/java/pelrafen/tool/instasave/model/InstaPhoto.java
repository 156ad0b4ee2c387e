/*
 * Holds the data for one media item: image and video URLs, author name and picture, caption, item
 * and album ids, a media type, and an optional nested list of further items of the same class.
 * Callers fill it field by field through the setters and read it back through the getters; nothing
 * is validated or derived.
 */
package pelrafen.tool.instasave.model;

import pelrafen.tool.instasave.download.AppConstants;

import java.util.ArrayList;

public class InstaPhoto {

    String url;
    String videoUrl;
    String profilePhoto;
    String authorName;
    /**
     * Caption starts as an empty string rather than null, so it can be read before setCaption is
     * called.
     */
    String caption = "";
    String photoId;
    String albumId;
    /**
     * Type stays AppConstants.imageType unless setType replaces it.
     */
    String type = AppConstants.imageType;

    /**
     * Null until setPosts is called; setPosts stores the caller's list reference, so later changes
     * to that list show up here.
     */
    ArrayList<InstaPhoto> posts;

    public String getAlbumId() {
        return albumId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCaption() {
        return caption;
    }

    public String getPhotoId() {
        return photoId;
    }

    public ArrayList<InstaPhoto> getPosts() {
        return posts;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setPosts(ArrayList<InstaPhoto> posts) {
        this.posts = posts;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

}
