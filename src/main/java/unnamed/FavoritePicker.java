package unnamed;

/**
 * Set by the favourites screen before it opens the contact list: the next contact picked there
 * is starred instead of opened.
 */
public class FavoritePicker {
	public static boolean pending;
}
