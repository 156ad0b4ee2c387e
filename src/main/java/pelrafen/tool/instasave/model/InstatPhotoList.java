/*
 * Gives Gson one object to map the saved list of posts to and from.
 */
package pelrafen.tool.instasave.model;

import java.util.ArrayList;

/**
 * Gson holder of the saved posts, stored as one JSON string in the preferences.
 */
public class InstatPhotoList {

    public ArrayList<InstaPhoto> list;
}
