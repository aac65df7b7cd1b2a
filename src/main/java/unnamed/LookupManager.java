package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keypad lookup shared by the screens: the contacts' phone numbers that, with separators
 * stripped, contain the typed digits, in display-name order. It has no Context until
 * MainActivity hands it one.
 */
public class LookupManager {
	public interface Listener {
		void onLookupUpdated();

		void onLookupCleared();
	}

	private static LookupManager instance;
	private Context context;
	private List<Listener> listeners = new ArrayList<Listener>();
	private List<LookupResult> results = new ArrayList<LookupResult>();

	public static LookupManager getInstance() {
		if (instance == null) {
			instance = new LookupManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isReady() {
		return context != null;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public List<LookupResult> getResults() {
		return results;
	}

	/**
	 * A null or empty query clears the results. Any other query runs over every phone row, so
	 * a contact with two matching numbers gives two results.
	 */
	public void setQuery(String query) {
		results = new ArrayList<LookupResult>();
		if (query == null || query.length() == 0) {
			for (Listener listener : listeners) {
				listener.onLookupCleared();
			}
			return;
		}
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME + " ASC");
		while (cursor.moveToNext()) {
			String number = PhoneNumberUtils.stripSeparators(cursor.getString(1));
			if (number != null && number.contains(query)) {
				results.add(new LookupResult(cursor.getString(0), number));
			}
		}
		cursor.close();
		for (Listener listener : listeners) {
			listener.onLookupUpdated();
		}
	}
}
