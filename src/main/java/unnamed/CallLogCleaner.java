package unnamed;

import android.content.ContentResolver;
import android.provider.CallLog;

/**
 * Deletes call-log rows: those matching where, or all of them when where is null.
 */
public class CallLogCleaner {

	public void clear(ContentResolver resolver, String where) {
		resolver.delete(CallLog.Calls.CONTENT_URI, where, null);
	}
}
