package pelrafen.tool.instasave.helper;

/**
 * Holds nested types only. HistoryCleared has no members and carries no data.
 */
public class Events {

    public static class HistoryCleared {}

}
