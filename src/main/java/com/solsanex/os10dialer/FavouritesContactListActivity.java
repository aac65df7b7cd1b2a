/*
 * Lists the starred contacts that have a phone number, showing each one's name, first number's
 * type and photo, and lets the user call, open details or unstar them. loadFavorites clears and
 * refills parallel lists indexed by row position, and ContactAdapter and its row listeners read
 * those lists by position, so entries must be added to them in step. onCreate and onResume both
 * run loadFavorites, and removing a favourite runs it again. The Edit/Done button switches rows
 * between a details button and a remove button by rebuilding the adapter. onPause records which
 * screen to reopen, and onResume refreshes the missed-call badge on the recents tab.
 */
package com.solsanex.os10dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.ContactLookupHelper;
import unnamed.MissedCallBadge;
import unnamed.FavoritePicker;
import unnamed.PhotoTransformer;

/**
 * Serves as the click listener for the five bottom tabs, and its inner classes use its fields
 * directly, so the lists and flags below are shared by every row and listener.
 */
public class FavouritesContactListActivity extends Activity implements
		OnClickListener {

	/**
	 * The recents tab view; the missed-call badge is attached to it.
	 */
	View recentsView;
	String contactId, photoContactId;
	static String defaultText = "";
	Bitmap placeholderPhoto;
	ListView listView;
	String unknowntext = "";
	String numberText = "", labelText = "", typeText = "";
	String name = "";
	String phoneNumber;
	int phoneType;
	/**
	 * Row i of the list uses entry i of names, phoneNumbers, phoneTypes, contactPhotos and
	 * contactIds, so loadFavorites adds one entry to each for every listed contact.
	 */
	ArrayList<String> phoneNumbers = new ArrayList<String>();
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> phoneTypes = new ArrayList<String>();
	ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
	ArrayList<Bitmap> contactPhotos = new ArrayList<Bitmap>();
	ArrayList<String> contactIds = new ArrayList<String>();
	/**
	 * Set to 1, the favorites tab, and never reassigned here, so in onClick a tap on that tab starts
	 * nothing.
	 */
	private int selectedTab = 1;
	ImageView favoritesTab, recentsTab, contactsTab, keypadTab, voiceMailTab;
	TextView btn_edit;
	int mainNavFlag = 0;
	/**
	 * Read again from the settings preferences on every row call tap before they are used, so
	 * these initial values are not what decides the SIM.
	 */
	boolean simchoiceAlways = true;
	boolean simservice = true;
	boolean sim1 = false;
	boolean sim2 = false;
	/**
	 * True in normal mode (button reads Edit, rows show the details button); false in edit mode
	 * (button reads Done, rows show the remove button).
	 */
	boolean isEditToggle = true;
	boolean isToggle = true;

	SharedPreferences lastPref, settingpreference;
	SharedPreferences missedCallPref;
	TextView noFavoritesText;
	LinearLayout btn_addfavoritecontact;
	ImageView addcon;
	MissedCallBadge missedCallBadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourites);
		recentsView = findViewById(R.id.recents);
		missedCallBadge = new MissedCallBadge(this, recentsView);
		noFavoritesText = (TextView) findViewById(R.id.noFavoriteContactTextView);

		noFavoritesText.setVisibility(View.VISIBLE);

		// Also looks up the five tab views and registers this activity as their listener; onClick
		// and clearViews depend on these fields being set.
		highlightTab(1);
		// Must be loaded before loadFavorites runs, because contacts without a photo are given
		// this bitmap.
		placeholderPhoto = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.unknownnumber)).getBitmap();

		listView = (ListView) findViewById(R.id.favoriteListView);
		btn_addfavoritecontact = (LinearLayout) findViewById(R.id.addFavoriteContact);
		addcon = (ImageView) findViewById(R.id.addFavoriteContactImageView);
		btn_addfavoritecontact.setOnClickListener(new AddContactListener());

		loadFavorites();
		listView.setOnItemClickListener(new ItemClickListener());
		btn_edit = (TextView) findViewById(R.id.btn_edit);

		// Nothing changes isEditToggle between its initialiser and this point, so the button
		// starts as Edit.
		if (isEditToggle) {
			isEditToggle = true;
			btn_edit.setText("Edit");
		} else {
			isEditToggle = false;
			btn_edit.setText("Done");
		}

		btn_edit.setOnClickListener(new EditToggleListener());

	}

	/**
	 * Holds the stream of the photo being decoded; it is closed right after decoding, before the
	 * next contact.
	 */
	private BufferedInputStream buf;

	/**
	 * Rebuilds every row list from the contacts provider: starred contacts come from one query,
	 * then for each one with a number the first phone row gives the number and type, and a lookup
	 * by that number gives the photo.
	 */
	private void loadFavorites() {
		names.clear();
		phoneNumbers.clear();
		phoneTypes.clear();
		contactPhotos.clear();
		photos.clear();
		contactIds.clear();

		// The adapter is built over the names list, which the loop below fills.
		listView.setAdapter(new ContactAdapter(this,
				android.R.layout.simple_list_item_1, R.id.tvNameMain, names));

		// The selection with argument "1" keeps only starred contacts; the cursor is a managed
		// query, so the activity handles its lifecycle.
		Cursor contacts = managedQuery(Contacts.CONTENT_URI, new String[] {
				PhoneLookup.DISPLAY_NAME, Contacts._ID,
				Contacts.HAS_PHONE_NUMBER, PhoneLookup.PHOTO_ID },
				PhoneLookup.STARRED + "=?", new String[] { "1" }, null);

		while (contacts.moveToNext()) {

			contactId = contacts.getString(contacts
					.getColumnIndex(Contacts._ID));

			String hasPhone = contacts.getString(contacts
					.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

			// HAS_PHONE_NUMBER is "1" only for contacts with at least one number; other starred
			// contacts appear in none of the lists.
			if ((hasPhone.equalsIgnoreCase("1"))) {
				name = contacts.getString(contacts
						.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				names.add(name);
				contactIds.add(contactId);
				Cursor phones = getContentResolver().query(
						Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + "=" + contactId, null, null);

				// only the first number of each contact is shown
				if (phones.moveToNext()) {
					phoneNumber = phones
							.getString(phones
									.getColumnIndex(Phone.NUMBER));

					phoneNumbers.add(phoneNumber);

					// The photo comes from whichever contact PhoneLookup matches by this number,
					// sorted by display name, so with two contacts sharing the number the
					// alphabetically first one's photo is used.
					Uri lookupUri = Uri.withAppendedPath(
							PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(phoneNumber));
					String[] mPhoneNumberProjection = {
							PhoneLookup._ID,
							PhoneLookup.DISPLAY_NAME,};
					ContentResolver cr = getContentResolver();
					if (cr != null) {
						Cursor cur = cr.query(lookupUri,
								mPhoneNumberProjection, null, null,
								PhoneLookup.DISPLAY_NAME
										+ " COLLATE LOCALIZED ASC");

						if (cur != null && cur.moveToNext()) {
							photoContactId = cur.getString(cur
									.getColumnIndex(PhoneLookup._ID));
							InputStream photoDataStream = Contacts
									.openContactPhotoInputStream(
											getContentResolver(),
											Uri.withAppendedPath(
													Contacts.CONTENT_URI,
													String.valueOf(photoContactId)));
							if (photoDataStream != null) {
								buf = new BufferedInputStream(
										photoDataStream);
								Bitmap originalContactPhoto = BitmapFactory
										.decodeStream(buf);
								try {
									buf.close();
								} catch (IOException e) {
								}
								// Each decoded photo goes through PhotoTransformer before it is
								// stored for the row.
								contactPhotos.add(new PhotoTransformer().transform(originalContactPhoto));
							} else {
								contactPhotos.add(placeholderPhoto);
							}
						} else {
							// no contact found by the number: the same placeholder keeps photos in step
							contactPhotos.add(placeholderPhoto);
						}
						if (cur != null) {
							cur.close();
						}
					}

					// Read from the same phone row as the number, so the type shown belongs to
					// that number.
					phoneType = phones.getInt(phones
							.getColumnIndex(Phone.TYPE));

					// Phone.TYPE values 1, 2 and 3 are the home, mobile and work types of
					// ContactsContract; any other type adds its platform label (a custom type its
					// own), so phoneTypes stays in step with names and photos.
					if (phoneType == Phone.TYPE_HOME) {
						phoneTypes.add("Home");
					} else if (phoneType == Phone.TYPE_MOBILE) {
						phoneTypes.add("Mobile");
					} else if (phoneType == Phone.TYPE_WORK) {
						phoneTypes.add("Work");
					} else {
						phoneTypes.add(Phone.getTypeLabel(getResources(), phoneType,
								phones.getString(phones.getColumnIndex(Phone.LABEL))).toString());
					}
				} else {
					// no number row after all: empty entries keep every list in step with names
					phoneNumbers.add("");
					phoneTypes.add("");
					contactPhotos.add(placeholderPhoto);
				}
				// Closed once per contact, since each contact opens its own phone cursor.
				phones.close();
			}
		}

		// INVISIBLE keeps the message's space in the layout while favourites are listed.
		if (names.isEmpty()) {
			noFavoritesText.setVisibility(View.VISIBLE);
		} else
			noFavoritesText.setVisibility(View.INVISIBLE);

	}

	// sets up the bottom navigation tabs
	public void highlightTab(int pos) {

		favoritesTab = (ImageView) findViewById(R.id.favorites); // favorites
		recentsTab = (ImageView) findViewById(R.id.recents); // recentcalls
		contactsTab = (ImageView) findViewById(R.id.contacts); // contacts
		keypadTab = (ImageView) findViewById(R.id.keypad); // keypad
		voiceMailTab = (ImageView) findViewById(R.id.voice_mail); // voicemail

		favoritesTab.setBackgroundResource(R.drawable.favorites_s);
		recentsTab.setBackgroundResource(R.drawable.recentcalls);
		contactsTab.setBackgroundResource(R.drawable.contacts);
		keypadTab.setBackgroundResource(R.drawable.keypad);
		voiceMailTab.setBackgroundResource(R.drawable.voicemailsettings);

		favoritesTab.setOnClickListener(this);
		recentsTab.setOnClickListener(this);
		contactsTab.setOnClickListener(this);
		keypadTab.setOnClickListener(this);
		voiceMailTab.setOnClickListener(this);

		switch (pos) {
		case 1:
			favoritesTab.setSelected(true);
			break;
		case 2:
			recentsTab.setSelected(true);
			break;
		case 3:
			contactsTab.setSelected(true);
			break;
		case 4:
			keypadTab.setSelected(true);
			break;
		case 5:
			voiceMailTab.setSelected(true);
			break;
		}
	}

	/**
	 * Flips the mode, hides the add icon in edit mode, and sets a new adapter in both branches so
	 * the rows are built again and take the new mode from isEditToggle.
	 */
	class EditToggleListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (isEditToggle == true) {
				isEditToggle = false;
				btn_edit.setText("Done");
				addcon.setVisibility(View.GONE);
				listView.setAdapter(new ContactAdapter(
						FavouritesContactListActivity.this,
						android.R.layout.simple_list_item_1, R.id.tvNameMain,
						names));
			} else {
				isEditToggle = true;
				btn_edit.setText("Edit");
				addcon.setVisibility(View.VISIBLE);
				listView.setAdapter(new ContactAdapter(
						FavouritesContactListActivity.this,
						android.R.layout.simple_list_item_1, R.id.tvNameMain,
						names));
			}

		}
	}

	class ContactAdapter extends ArrayAdapter<String> {

		public ContactAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<String> contacts) {
			super(context, resource, textViewResourceId, contacts);

		}

		/**
		 * Inflates a row only when no view is recycled and caches its child views in a ViewHolder
		 * stored as the view's tag; mode visibility is applied only then, while listeners and
		 * texts are bound again on each call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHolder holder;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.liststyle_favorites,
						parent, false);

				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.tvNameMain);
				holder.number = (TextView) convertView
						.findViewById(R.id.tvNumberMain);
				holder.about = (LinearLayout) convertView
						.findViewById(R.id.aboutid);
				holder.imview = (ImageView) convertView
						.findViewById(R.id.cont_img);
				holder.type = (TextView) convertView
						.findViewById(R.id.typeTextView);
				holder.removeFev = (LinearLayout) convertView
						.findViewById(R.id.removeFev);
				holder.celllayout = (LinearLayout) convertView
						.findViewById(R.id.swipeLeftLinearLayout);

				holder.about.setTag(contactIds.get(position));
				// The number stays hidden; a row shows name, type and photo.
				holder.number.setVisibility(View.GONE);

				if (isToggle == true) {
					isToggle = false;
				} else {
					isToggle = true;
				}

				if (isEditToggle) {
					holder.removeFev.setVisibility(View.GONE);
					holder.about.setVisibility(View.VISIBLE);
				} else {
					holder.removeFev.setVisibility(View.VISIBLE);
					holder.about.setVisibility(View.GONE);
				}

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// New listeners are created on each bind so a recycled view acts on the position it
			// now shows, not the one it was built for.
			holder.about.setOnClickListener(new DetailClickListener(position));
			holder.celllayout.setOnClickListener(new CallClickListener(position));
			holder.removeFev.setOnClickListener(new RemoveClickListener(position));

			try {
				holder.name.setText(names.get(position));
				holder.number.setText(phoneNumbers.get(position));
				holder.type.setText(phoneTypes.get(position));
				holder.imview.setImageBitmap(contactPhotos.get(position));
			} catch (Exception e) {

			}

			return convertView;
		}

		class ViewHolder {

			TextView name, number, type;
			ImageView imview;
			LinearLayout about, removeFev, celllayout;
		}

		/**
		 * Calls the row's number, after saving it as the last dialed number, choosing the SIM from
		 * the settings preferences.
		 */
		class CallClickListener implements OnClickListener {

			final int position;

			CallClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				String number = phoneNumbers.get(position).toString();

				if (!number.equals("")) {
					final Intent intent = new Intent(Intent.ACTION_CALL);
					// Uri.encode escapes characters a tel URI would misread; for example "*123#"
					// becomes "*123%23", so the "#" is dialed rather than cut off.
					final Object[] args = new Object[] { Uri.encode(number) };
					settingpreference = getSharedPreferences("settings",
							Context.MODE_PRIVATE);
					Editor editor = settingpreference.edit();
					editor.putString("lastdialednumber", number);
					// commit writes the preference synchronously, so it is stored before the call
					// screen starts.
					editor.commit();
					intent.setData(Uri.parse(String.format("tel:%s",
							args)));

					// Order of choice: dual-SIM service off gives slot 0; otherwise always-ask
					// opens a picker; otherwise offonsim1 true gives slot 0 and false gives slot
					// 1. For example, service on, always-ask off and offonsim1 off gives slot 1
					// whatever offonsim2 holds.
					simservice = settingpreference.getBoolean("offondualsimservice", false);
					simchoiceAlways = settingpreference.getBoolean(
							"offonalwaysask", false);
					sim1 = settingpreference
							.getBoolean("offonsim1", false);
					sim2 = settingpreference
							.getBoolean("offonsim2", false);

					if (!simservice) {
						// Both extra keys carry the same slot number, so a dialer reading either
						// gets the same choice.
						intent.putExtra("com.android.phone.extra.slot", 0);
						intent.putExtra("simSlot", 0);
						startActivity(intent);
					} else {

						if (simchoiceAlways) {
							CharSequence[] items = { "SIM 1", "SIM 2" };

							AlertDialog.Builder builder = new AlertDialog.Builder(
									new ContextThemeWrapper(FavouritesContactListActivity.this, android.R.style.Theme_Holo_Light_Dialog));
							builder.setTitle("Select SIM");
							// The dialog's list index, 0 for "SIM 1" and 1 for "SIM 2", becomes
							// the slot in SimChoiceListener.
							builder.setItems(items, new SimChoiceListener(intent));
							builder.show();
						} else {
							if (sim1) {
								intent.putExtra("com.android.phone.extra.slot", 0);
								intent.putExtra("simSlot", 0);
								startActivity(intent);
							} else {
								intent.putExtra("com.android.phone.extra.slot", 1);
								intent.putExtra("simSlot", 1);
								startActivity(intent);
							}
						}

					}
					overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				}

			}
		}

		/**
		 * Opens ContactDetailActivity for the contact found by the row's phone number through
		 * ContactLookupHelper, with "Favorites" as the back label and "1" for initbottom; an empty
		 * lookup key shows a toast instead.
		 */
		class DetailClickListener implements OnClickListener {

			final int position;

			DetailClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				String strID = (String) v.getTag();
				String lookupKey = ContactLookupHelper.getLookupKey(getContext(),
						String.valueOf(phoneNumbers.get(position)));

				final Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
						lookupKey);

				if (lookupKey == "")
					Toast.makeText(getContext(), "Unable to find data!",
							Toast.LENGTH_SHORT).show();
				else {

					final Intent intent = new Intent(getContext(),
							ContactDetailActivity.class);

					intent.setData(uri);
					intent.putExtra("backlabel", "Favorites");
					intent.putExtra("initbottom", "1");

					startActivity(intent);
				}
				overridePendingTransition(R.anim.myslideleft,
						R.anim.hold);
			}

		}

		/**
		 * Unstars the contact by passing the row's name, then reloads every list so rows and
		 * positions match the provider again.
		 */
		class RemoveClickListener implements OnClickListener {

			final int position;

			RemoveClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				ContactLookupHelper.removeFromFavorites(FavouritesContactListActivity.this, names.get(position));
				// Without the reload, the remaining rows would keep positions that point past the
				// removed entry.
				loadFavorites();
			}

		}
	}

	/**
	 * Places the held call intent on the SIM the user picked, putting the dialog's item index in
	 * both slot extras.
	 */
	class SimChoiceListener implements DialogInterface.OnClickListener {

		final Intent callIntent;

		SimChoiceListener(Intent intent) {
			this.callIntent = intent;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			callIntent.putExtra("com.android.phone.extra.slot", which);
			callIntent.putExtra("simSlot", which);
			startActivity(callIntent);
		}
	}

	/**
	 * A tap on the list item itself dials directly, without SIM extras and without saving the last
	 * dialed number; rows with an empty number do nothing.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parentView, View childView,
				int position, long id) {

			if (!phoneNumbers.get(position).toString().equals("")) {

				final Intent intent = new Intent(Intent.ACTION_CALL);

				intent.setData(Uri.parse(String.format("tel:%s",
						Uri.encode(phoneNumbers.get(position)))));
				startActivity(intent);

				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);

			}

		}
	}

	/**
	 * FavoritePicker.pending is set before the contact list opens so that screen can tell
	 * it was opened from here.
	 */
	class AddContactListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			final Intent intent = new Intent(FavouritesContactListActivity.this, ContactsListActivity.class);
			FavoritePicker.pending = true;
			startActivity(intent);

		}
	}

	/**
	 * Stores "favorites" under the "laststate" key in the "laststate" preferences; saveMainState
	 * stores "MainActivity" there instead.
	 */
	public void saveFavoritesState() {
		lastPref = getSharedPreferences("laststate", Context.MODE_PRIVATE);
		Editor editor = lastPref.edit();
		editor.putString("laststate", "favorites");
		editor.commit();
	}

	public void saveMainState() {
		lastPref = getSharedPreferences("laststate", Context.MODE_PRIVATE);
		Editor editor = lastPref.edit();
		editor.putString("laststate", "MainActivity");
		editor.commit();
	}

	int exitFlag = 0;
	boolean simFlag = false;

	/**
	 * super finishes this screen, then MainActivity is brought up with FLAG_ACTIVITY_CLEAR_TOP and
	 * an EXIT extra; exitFlag makes the following onPause record MainActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitFlag = 1;
		Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("EXIT", true);
		startActivity(mainIntent);
		overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
		clearViews();

	}

	@Override
	protected void onResume() {
		// Reloading here, before super.onResume, shows favourites added or removed on other
		// screens when the user returns; on first launch this runs right after the load in
		// onCreate.
		loadFavorites();
		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The secure setting lists the enabled notification listener components; the badge is
			// updated only when one of them belongs to this package, and only from API 18.
			String listeners = Settings.Secure.getString(getApplication().getContentResolver(), "enabled_notification_listeners");
			if (listeners != null && listeners.contains(getApplication().getPackageName())) {
				missedCallPref = getApplicationContext().getSharedPreferences("missedcall_counter", Context.MODE_APPEND);
				missedCallCount = missedCallPref.getInt("number_missed_call", 0);
				missedCallBadge.setText("" + missedCallCount);

				// A count of 0 hides the badge; a count of 3 shows it with "3".
				if (missedCallCount > 0) {
					missedCallBadge.show();
				} else {
					missedCallBadge.hide();
				}
			}
		}
	}

	int missedCallCount = 0;

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Neither flag is reset once set, so after a keypad tap or back press every later pause
		// also records MainActivity.
		if (mainNavFlag == 1 || exitFlag == 1) {
			saveMainState();
		} else {
			saveFavoritesState();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearViews();

	}

	/**
	 * Each tab opens its screen unless it matches selectedTab; a keypad tap also sets mainNavFlag
	 * so the coming pause records MainActivity. The transition runs for every tap.
	 */
	@Override
	public void onClick(View v) {

		if (v == favoritesTab && selectedTab != 1) {
			startActivity(new Intent(this,
					FavouritesContactListActivity.class));
		}
		if (v == recentsTab && selectedTab != 2) {
			startActivity(new Intent(this, RecentCallLog.class));
		}
		if (v == contactsTab && selectedTab != 3) {
			startActivity(new Intent(this, ContactsListActivity.class));
		}

		if (v == keypadTab && selectedTab != 4) {
			mainNavFlag = 1;
			startActivity(new Intent(this, MainActivity.class));
		}
		if (v == voiceMailTab && selectedTab != 5) {
			startActivity(new Intent(this, VoicemailActivity.class));
		}

		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}

	/**
	 * Clears the tab and add icon images and drops the badge references; it dereferences the tab
	 * fields, so highlightTab must have run first. Both onBackPressed and onDestroy call it.
	 */
	public void clearViews() {
		favoritesTab.setImageBitmap(null);
		recentsTab.setImageBitmap(null);
		contactsTab.setImageBitmap(null);
		keypadTab.setImageBitmap(null);
		voiceMailTab.setImageBitmap(null);
		addcon.setImageBitmap(null);
		recentsView = null;
		missedCallBadge = null;
	}

}
