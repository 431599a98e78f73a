package game;

// Stand-in for the carrier's "more games" portal link, which can't be had here: it opens nothing.
public final class MoreGamesLink {
	public static void open(String link) {
	}
}
