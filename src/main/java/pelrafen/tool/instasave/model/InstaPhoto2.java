/*
 * Carries the same media fields as InstaPhoto, without the album id and nested posts, laid out for
 * Gson to fill from JSON. Each SerializedName ties a field to a JSON key, so "image_url" fills url
 * and "id" fills photoId. Fields without the annotation, such as caption, use their own field name
 * as the key.
 */
package pelrafen.tool.instasave.model;

import com.google.gson.annotations.SerializedName;

import pelrafen.tool.instasave.download.AppConstants;

public class InstaPhoto2 {

    @SerializedName("image_url")
    String url;

    @SerializedName("video_url")
    String videoUrl;

    @SerializedName("user_profile_picture")
    String profilePhoto;

    @SerializedName("user_fullname")
    String authorName;

    /**
     * No default here, unlike InstaPhoto, so caption stays null when the JSON has no "caption"
     * key.
     */
    String caption;

    @SerializedName("id")
    String photoId;

    /**
     * Gson creates the object through the implicit no-argument constructor, so this initializer
     * runs first and survives whenever the JSON has no "type" key.
     */
    String type = AppConstants.imageType;

    public String getAuthorName() {
        return authorName;
    }

    public String getCaption() {
        return caption;
    }

    public String getPhotoId() {
        return photoId;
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

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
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
