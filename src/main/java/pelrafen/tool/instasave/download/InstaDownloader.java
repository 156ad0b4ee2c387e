/*
 * Turns a post page URL into an InstaPhoto and saves media from URLs to local storage.
 * fetchPhotoInfo loads the page with Jsoup and takes the image URL, plus an optional video URL,
 * from Open Graph meta tags. It then refines the author, caption and profile picture and collects
 * carousel children with plain string searches over inline script text. Each stage has its own
 * try, so a failed stage keeps the values found before it. The download methods stream a URL into
 * a file with the same timeouts and 5120-byte buffer, then broadcast a media-scanner intent;
 * downloadVideoFile falls back to the document-tree writer on Lollipop and later.
 */
package pelrafen.tool.instasave.download;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import pelrafen.tool.instasave.MainActivity;
import pelrafen.tool.instasave.helper.SettingsStore;
import pelrafen.tool.instasave.model.InstaPhoto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class InstaDownloader {
	
	/**
	 * Returns null if the page cannot be fetched within the 10-second timeout or has no og:image
	 * tag: first() then yields null, and the resulting exception reaches the outer catch. Every
	 * field after the image URL is best effort.
	 */
	public static InstaPhoto fetchPhotoInfo(String url) {
		try {
            Document doc = Jsoup.parse(new URL(url), 10 * 1000);
            InstaPhoto photo = new InstaPhoto();
            photo.setUrl(doc.select("meta[property=og:image]").first().attr("content"));
            // check if there is some video content
            if (doc.select("meta[property=og:image]") != null) {
                // first() is null when the page has no og:video tag. The video type and video URL
                // are set only when that tag exists, and og:image stays as the item's URL.
                Element element = doc.select("meta[property=og:video]").first();
                
                if(element != null){
                    String videoUrl = element.attr("content");
                    photo.setType(AppConstants.videoType);
                    photo.setVideoUrl(videoUrl);
                }
            }

            // This placeholder stays when the description has no "@" followed by a space. While it
            // is in place, the second profile-picture search below is skipped.
            photo.setAuthorName("Instagram User");

            try {
                String content = doc.select("meta[property=og:description]").first().attr("content");
                // The author is the text between the first "@" and the next space, minus one
                // trailing ")". Example: "5 likes - Ann (@ann_b) on Instagram: " followed by
                // curly-quoted Hi gives "ann_b)" and then "ann_b". The curly quotes become
                // straight quotes, and the caption is the text between the first quote after the
                // "@" and the last quote, here Hi. Java escapes such as \n are then unescaped.
                int atIndex = content.indexOf("@");
                if (atIndex != -1) {
                    int spaceI = content.indexOf(" ", atIndex + 1);
                    if (spaceI != -1) {
                        String author = content.substring(atIndex + 1, spaceI);
                        if (author.endsWith(")")) {
                            author = author.substring(0, author.lastIndexOf(")"));
                        }
                        photo.setAuthorName(author);
                    }

                    content = content.replace("\u201c", "\"").replace("\u201d", "\"");
                    int firstQuote = content.indexOf("\"", atIndex);
                    if (firstQuote != -1) {
                        // lastIndexOf keeps any quotes inside the caption; only the outermost pair
                        // is removed.
                        int lastQuote = content.lastIndexOf("\"");
                        if (lastQuote > firstQuote) {
                            photo.setCaption(StringEscapeUtils.unescapeJava(content.substring(firstQuote + 1, lastQuote)));
                        }
                    }
                }
            } catch (Exception e) {
                // meta description might be missing
            }

            try {
                // Every script element is checked in document order, so when several match, the
                // values from the last matching script win. Caption extraction below also runs
                // only inside scripts that contain both "profile_pic_url" and "owner".
                for (Element element : doc.select("script")) {
                    String data = element.html();
                    // first search for the profile pic
                    if (data.contains("profile_pic_url") && data.contains("owner")) {
                        // The URL comes from the first "profile_pic_url" after the first "owner".
                        // It runs from the next "http" up to the next double quote.
                        int ownerIndex = data.indexOf("owner");
                        if (ownerIndex != -1) {
                            int profilePicIndex = data.indexOf("profile_pic_url", ownerIndex);
                            if (profilePicIndex != -1) {
                                int urlStart = data.indexOf("http", profilePicIndex);
                                if (urlStart != -1) {
                                    int urlEnd = data.indexOf("\"", urlStart);
                                    if (urlEnd != -1) {
                                        photo.setProfilePhoto(data.substring(urlStart, urlEnd));
                                    }
                                }
                            }
                            // if the owner block does not name the known author, take the last profile pic instead
                            if((MainActivity.remoteVersion == null || !MainActivity.remoteVersion.isDefaultProfilePicCrawler()) &&
                                    !"Instagram User".equals(photo.getAuthorName())) {
                                // Searches for a quote followed by the author name between the
                                // first "{" and the first "}" after "owner". If the name is not
                                // found there, the last profile_pic_url in the script replaces the
                                // one found above. This check is skipped when remoteVersion asks
                                // for the default crawler or when no author was parsed.
                                int profilePicStart = data.indexOf("{", ownerIndex);
                                int profilePicEnd = data.indexOf("}", ownerIndex);
                                int authorStart = data.indexOf("\""+photo.getAuthorName(), profilePicStart);
                                if (authorStart == -1 || authorStart > profilePicEnd) {
                                    profilePicIndex = data.lastIndexOf("profile_pic_url");
                                    if (profilePicIndex != -1) {
                                        int urlStart = data.indexOf("http", profilePicIndex);
                                        if (urlStart != -1) {
                                            int urlEnd = data.indexOf("\"", urlStart);
                                            if (urlEnd != -1) {
                                                photo.setProfilePhoto(data.substring(urlStart, urlEnd));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // second way to find the caption
                        if (data.contains("\"edge_media_to_caption")) {
                            // This caption replaces the one from the meta description. A "text"
                            // key must lie between the first "[" and the next "]" after
                            // edge_media_to_caption, so an empty caption array is ignored. The
                            // value starts at the first quote after the 6-character "text" token
                            // (quotes included). It ends at the first quote not preceded by a
                            // backslash, so escaped quotes stay inside the caption.
                            int mediaStart = data.indexOf("edge_media_to_caption");
                            if (mediaStart > -1) {
                                int next_i = data.indexOf("[", mediaStart);
                                int next_end_i = data.indexOf("]", next_i);
                                int textStart = data.indexOf("\"text\"", mediaStart);
                                if (textStart > -1 && textStart > next_i && textStart < next_end_i) {
                                    next_i = data.indexOf("\"", textStart + 6);
                                    if (next_i > -1) {
                                        int endIndex = data.indexOf("\"", next_i + 1);
                                        while (endIndex > -1) {
                                            if (data.charAt(endIndex - 1) != '\\') {
                                                photo.setCaption(StringEscapeUtils.unescapeJava(data.substring(next_i + 1, endIndex)));
                                                break;
                                            }
                                            endIndex = data.indexOf("\"", endIndex + 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            try {
                for (Element element : doc.select("script")) {
                    String data = element.html();
                    // Only scripts holding edge_sidecar_to_children are walked, one child at a
                    // time starting at that key. The list is set on the photo after the walk, even
                    // when it is empty.
                    if (data.contains("profile_pic_url") && data.contains("owner") && data.contains("edge_sidecar_to_children")) {
                        int childStart = data.indexOf("edge_sidecar_to_children");
                        boolean repeat = true;
                        ArrayList<InstaPhoto> posts = new ArrayList<>();
                        // repeat is never cleared, so the walk ends only through a break: either
                        // no further __typename exists or a child lacks a required field. The
                        // child that breaks is dropped, but children already added are kept.
                        while (repeat) {
                            InstaPhoto post = new InstaPhoto();
                            String type = AppConstants.imageType;
                            int i = data.indexOf("__typename", childStart);
                            if (i >= 0) {
                                // A child counts as video when "ideo" (from Video or video)
                                // appears within 40 characters after __typename. For example,
                                // "__typename":"GraphVideo" puts it 19 characters on. Otherwise
                                // the child stays an image.
                                int temp = data.indexOf("ideo", i);
                                if (temp != -1 && temp - i <= 40) {
                                    type = AppConstants.videoType;
                                }
                            } else {
                                break;
                            }
                            post.setType(type);

                            // fields are searched from the start of the current item
                            int nextStart = childStart;

                            // shortcode
                            i = data.indexOf(":", data.indexOf("shortcode", childStart));
                            if (i >= 0) {
                                i = data.indexOf("\"", i);
                                if (i >= 0) {
                                    int endI = data.indexOf("\"", i + 1);
                                    if (endI >= 0) {
                                        post.setPhotoId(data.substring(i + 1, endI));
                                        if (nextStart < endI + 1) {
                                            nextStart = endI + 1;
                                        }
                                    } else break;
                                } else break;
                            } else break;

                            // display url
                            i = data.indexOf(":", data.indexOf("display_url", childStart));
                            if (i >= 0) {
                                i = data.indexOf("\"", i);
                                if (i >= 0) {
                                    int endI = data.indexOf("\"", i + 1);
                                    if (endI >= 0) {
                                        post.setUrl(data.substring(i + 1, endI));
                                        if (nextStart < endI + 1) {
                                            nextStart = endI + 1;
                                        }
                                    } else break;
                                } else break;
                            } else break;

                            // Only video children need video_url; a video child without one ends
                            // the walk.
                            if (type.equals(AppConstants.videoType)) {
                                // video url
                                i = data.indexOf(":", data.indexOf("video_url", childStart));
                                if (i >= 0) {
                                    i = data.indexOf("\"", i);
                                    if (i >= 0) {
                                        int endI = data.indexOf("\"", i + 1);
                                        if (endI >= 0) {
                                            post.setVideoUrl(data.substring(i + 1, endI));
                                            if (nextStart < endI + 1) {
                                                nextStart = endI + 1;
                                            }
                                        } else break;
                                    } else break;
                                } else break;
                            }
                            posts.add(post);
                            childStart = nextStart;
                        }
                        photo.setPosts(posts);
                    }
                }
            } catch (Exception e) {
            }

            // derive the photo id from the post url
            try {
                // The id is set last and in its own try, so it is set even when the script parsing
                // above failed. A failure here only skips setting the id.
                String photoId = PhotoUtils.extractPostId(url);
                photo.setPhotoId(photoId);
            } catch (Exception e) {
            }

            return photo;
        } catch (Exception e) {
            return null;
		}
	}

	/**
	 * Writes into PhotoUtils.getSavePath as a plain file path, creating the folder if needed, and
	 * returns true on success. On any exception, Lollipop and later retry through
	 * downloadVideoWithDocumentTree with the same arguments, and older releases return false.
	 */
	public static boolean downloadVideoFile(String videoUrl,String fileName,Context context){
		boolean done = true;
		try {
            File dir = new File(PhotoUtils.getSavePath(context));
            if(!dir.isDirectory()) {
                dir.mkdirs();
            }
            // A file with the same name is overwritten, because FileOutputStream truncates it.
            File file = new File(PhotoUtils.getSavePath(context), fileName);
            URL url = new URL(videoUrl);
            URLConnection connection = url.openConnection();
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(30 * 1000);

            // download the file
            try (InputStream input = connection.getInputStream();
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(input, 5120);
                 FileOutputStream output = new FileOutputStream(file)) {
                byte data[] = new byte[5120];
                int count;
                // read returns -1 at end of stream and may fill less than the buffer, so only
                // count bytes are written. For example, a 12,000-byte file can arrive as 5120,
                // 5120 and 1760 bytes.
                while ((count = bufferedInputStream.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            }

            // let the media scanner pick up the new file
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            context.sendBroadcast(intent);
            done = true;
		} catch (Exception e) {
            if(PhotoUtils.isLollipopRelease()) {
                done = downloadVideoWithDocumentTree(videoUrl, fileName, context);
            } else {
                done = false;
            }
		}
		return done;
	
	}
	
	/**
	 * Works like downloadVideoFile but for any media, without a thumbnail. The folder comes from
	 * SettingsStore, or from the external storage directory plus /QuickSave/ when the stored value
	 * is null or empty. Every exception is swallowed and reported only as false, and there is no
	 * document-tree fallback.
	 */
	public static boolean downloadMediaFile(String mediaUrl,String fileName,Context context){
		boolean done = false;
		try {
            String path = SettingsStore.getSaveDirectory(context);
            if(TextUtils.isEmpty(path))
                path = Environment.getExternalStorageDirectory().toString() + AppConstants.quickSaveFolderPath;
            File dir = new File(path);
            if(!dir.isDirectory()) {
                dir.mkdirs();
            }
            File file = new File(path, fileName);
            URL url = new URL(mediaUrl);
            URLConnection connection = url.openConnection();
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(30 * 1000);

            // download the file
            try (InputStream input = connection.getInputStream();
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(input, 5120);
                 FileOutputStream output = new FileOutputStream(file)) {
                byte data[] = new byte[5120];
                int count;
                while ((count = bufferedInputStream.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            }

            // let the media scanner pick up the new file
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
            done = true;
		} catch (Exception e) {	}
		return done;
	
	}

    /**
     * Treats the save path as a document-tree URI string rather than a file path. A file with the
     * same name is deleted first; if that delete fails, nothing is written and false is returned.
     * Other errors are printed and also give false.
     */
    public static boolean downloadVideoWithDocumentTree(String videoPath, String fileName, Context context) {
        boolean done = false;
        try {
            String lastSavePath = PhotoUtils.getSavePath(context);
            DocumentFile externalDirectory = DocumentFile.fromTreeUri(context, Uri.parse(lastSavePath));
            if (externalDirectory.findFile(fileName) == null || externalDirectory.findFile(fileName).delete()) {
                DocumentFile file = externalDirectory.createFile("video/mp4", fileName);
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(file.getUri())) {
                    URL url = new URL(videoPath);
                    URLConnection connection = url.openConnection();
                    connection.setReadTimeout(10 * 1000);
                    connection.setConnectTimeout(30 * 1000);
                    // The nested try blocks close the input and output streams before the scan
                    // broadcast below.
                    try (InputStream input = connection.getInputStream();
                         BufferedInputStream bufferedInputStream = new BufferedInputStream(input, 5120)) {
                        byte data[] = new byte[5120];
                        int count;
                        while ((count = bufferedInputStream.read(data)) != -1) {
                            outputStream.write(data, 0, count);
                        }
                        outputStream.flush();
                    }
                }

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(file.getUri());
                ThumbnailUtils.createVideoThumbnail(file.getUri().getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                context.sendBroadcast(intent);
                done = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return done;
    }
}
