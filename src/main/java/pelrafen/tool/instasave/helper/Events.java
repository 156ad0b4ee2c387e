package pelrafen.tool.instasave.helper;

/**
 * Holds nested types only. Marker has no members and carries no data.
 */
public class Events {

    public static class Marker {}

}
