package com.solsanex.os10dialer;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

/**
 * List of the contacts that have a phone number, by display name. A tap hands the contact's lookup
 * URI to the host activity, which must implement OnContactsInteractionListener.
 */
public class ContactsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String[] PROJECTION = new String[] {
		Contacts._ID,
		Contacts.LOOKUP_KEY,
		Contacts.DISPLAY_NAME
	};

	private SimpleCursorAdapter contactsAdapter;
	private OnContactsInteractionListener contactsListener;
	/**
	 * Set by the host before the loader starts; null lists every contact.
	 */
	private String searchTerm;

	public interface OnContactsInteractionListener {
		void onContactSelected(Uri contactUri);
		void onSelectionCleared();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		contactsListener = (OnContactsInteractionListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		contactsAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
				new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0);
		setListAdapter(contactsAdapter);
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * The host calls this from its onCreate, before the loader starts, so the first load already
	 * uses the filter.
	 */
	public void setSearchQuery(String query) {
		searchTerm = query;
		contactsListener.onSelectionCleared();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = contactsAdapter.getCursor();
		cursor.moveToPosition(position);
		contactsListener.onContactSelected(Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1)));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri contactsUri = Contacts.CONTENT_URI;
		if (searchTerm != null) {
			contactsUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(searchTerm));
		}
		return new CursorLoader(getActivity(), contactsUri, PROJECTION,
				Contacts.HAS_PHONE_NUMBER + "=1", null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		contactsAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		contactsAdapter.swapCursor(null);
	}
}
