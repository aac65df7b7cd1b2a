/*
 * Shows one contact's details screen. setContact receives the contact Uri, two cursor loaders
 * fetch the contact row and its postal addresses, and showContactDetails fills the views from
 * whichever one delivers: name, group, email, photo, up to five number rows and the address list.
 * Each number row has call, SMS and messaging-app actions that read the row's text at click time,
 * and calls pick a SIM slot from shared preferences. The block and hide-caller-ID toggles store a
 * boolean per separator-stripped number in preferences, and the same delivery reads them back to
 * label the buttons. onCreateView must run before the loaders deliver, and the launching intent
 * must carry the extras it reads, including a numeric "initbottom" for the bottom tab bar.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsanex.os10dialer.ContactsListActivity;
import com.solsanex.os10dialer.FavouritesContactListActivity;
import com.solsanex.os10dialer.MainActivity;
import com.solsanex.os10dialer.R;
import com.solsanex.os10dialer.RecentCallLog;
import com.solsanex.os10dialer.SendSmsActivity;
import com.solsanex.os10dialer.VoicemailActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Implements both loader callbacks and the bottom-bar click listener itself, so one instance is
 * passed to restartLoader and to setOnClickListener for every tab button. Most other buttons get
 * small inner listener classes. These read the number straight from the matching row's text view
 * at click time, so they act on whatever the last contact delivery wrote there.
 */
public class ContactDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener {

	/**
	 * The two loader ids must differ, because showContactDetails switches on the delivering
	 * loader's id to decide whether a cursor holds the contact row or its postal rows.
	 */
	private static final int CONTACT_LOADER_ID = 1;
	private static final int ADDRESS_LOADER_ID = 2;
	
	private TextView emailTextView;
	private TextView emailTypeTextView;
	private TextView groupTextView;
	ImageView callButton1,callButton2,callButton3,callButton4,callButton5;
	ImageView whatsappButton1,whatsappButton2,whatsappButton3,whatsappButton4,whatsappButton5;
	private TextView blockContactTextView;
	private TextView hideContactTextView;
	String number1;
	String number2;
	String number3;
	String number4;
	String number5;
	/**
	 * Shared by callNumber, showContactDetails and both toggle listeners. Each reassigns it to the
	 * file it needs just before use, so which file it points at depends on which of them ran last.
	 */
	SharedPreferences settingsPrefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Single key under which the contact Uri travels, both in the arguments bundle built by
	 * newInstance and in the saved instance state, so onActivityCreated reads it back the same way
	 * in either case.
	 */
	private static final String EXTRA_CONTACT_URI = "com.ios.caller.screen.sprite.coc.EXTRA_CONTACT_URI";

	/**
	 * Uri the loaders query. It is null until setContact runs. Where lookup Uris are unsupported
	 * it holds the resolved contact Uri rather than the one passed in.
	 */
	private Uri mContactUri;

	private boolean mHasTwoPanes;

	private LinearLayout mDetailsLayout;

	/**
	 * Set only in the photo fallback path, where it wraps the contact's photo stream for one
	 * decode and is closed right after.
	 */
	private BufferedInputStream mPhotoStream;

	private TextView mEmptyTextView;

	public ImageView mContactImage;

	private MenuItem mEditMenuItem;

	/**
	 * Parallel to typeLabels: entry i of each describes the same phone row, in provider order.
	 * Both lists are created in onCreate, before any loader can deliver, and are emptied at the
	 * start of each contact delivery.
	 */
	private ArrayList<String> phoneNumbers;
	private TextView mobTextView0;
	private TextView mobTextView1;
	private TextView mobTextView2;
	private TextView mobTextView3;
	private TextView mobTextView4;
	private TextView addFavoriteTextView;
	private TextView deleteContactTextView;
	private String phoneNumber;
	private String groupTitle;
	SharedPreferences lastStatePrefs;
	/**
	 * Becomes 1 when the keypad tab starts the main screen, and onPause then records that screen
	 * as the last state. Nothing in this class sets it back to 0, so later pauses of the same
	 * instance also save it.
	 */
	int fromKeypad = 0;
	int returnToMain = 0;
	String primaryNumber;
	String displayName;
	
	public interface ContactQuery {
		@SuppressLint("InlinedApi")
		String[] projection = buildProjection();

		/**
		 * Builds three columns in a fixed order: id, display name, has-phone flag.
		 * showContactDetails reads the name by position as columns.length-2, which with three
		 * entries is index 1, so appending a column here would make that read pick up a different
		 * field. Both branches of the last choice give the same column.
		 */
		static String[] buildProjection() {
			return new String[]{
				ContactsContract.Contacts._ID,
				ContactLookupHelper.supportsLookupUri()
						? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
						: ContactsContract.Contacts.DISPLAY_NAME,
				ContactLookupHelper.supportsLookupUri()
						? ContactsContract.Contacts.HAS_PHONE_NUMBER
						: ContactsContract.Contacts.HAS_PHONE_NUMBER,
			};
		}

		String[] columns = ContactQuery.projection;
	}

	/**
	 * Column order matters here. The address branch of showContactDetails reads index 2 as the
	 * type int, index 3 as the custom label and index 1 as the formatted address, by position
	 * rather than by name.
	 */
	public interface AddressQuery {
		String[] addressColumns = {
			ContactsContract.CommonDataKinds.StructuredPostal._ID,
			ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
			ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
			ContactsContract.CommonDataKinds.StructuredPostal.LABEL
		};
	}

    /**
     * Set from the contact row on each contact delivery. It stays null until then, which is what
     * makes the tile letter fall back to "X".
     */
    private String contactDisplayName;
	private String contactIdString;
	private String contactId;

	private LinearLayout groupLayout;
	/**
	 * Creates the fragment for the given contact Uri.
	 */
	public static ContactDetailFragment newInstance(Uri contactUri) {
		// The Uri is stored in the arguments rather than in a field so that it survives the
		// platform recreating the fragment; onActivityCreated reads it back from there.
		final ContactDetailFragment f = new ContactDetailFragment();
		final Bundle args = new Bundle();
		args.putParcelable(EXTRA_CONTACT_URI, contactUri);
		f.setArguments(args);
		return f;
	}

	/**
	 * Used to enter {@link ContactsContract.Contacts#CONTENT_LOOKUP_URI} style Uris, which
	 * is the style used throughout this Fragment.
	 */
	public void setContact(Uri contactUri) {
		// The Uri is kept as given when lookup Uris are supported. Otherwise lookupContact
		// resolves it by querying the provider on the calling thread.
		if (ContactLookupHelper.supportsLookupUri()) {
			mContactUri = contactUri;
		} else {
			mContactUri = ContactsContract.Contacts.lookupContact(getActivity().getContentResolver(), contactUri);
		}

		// Both loaders restart together only when a Uri was passed in, so a null contact leaves
		// the earlier results on screen.
		if(contactUri != null) {
			getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
			getLoaderManager().restartLoader(ADDRESS_LOADER_ID, null, this);
		}
	}

    /**
     * Runs before onCreateView, so both lists exist before any view or loader touches them.
     * setHasOptionsMenu makes the host call onCreateOptionsMenu, which is where the edit item is
     * found.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHasTwoPanes = getResources().getBoolean(R.bool.has_two_panes);
		phoneNumbers = new ArrayList<String>();
		typeLabels = new ArrayList<String>();
		setHasOptionsMenu(true);
	}

	ImageView keypadButton;
	ImageView favoritesButton;
	ImageView recentsButton;
    ImageView contactsButton;
    ImageView voiceMailButton;
	private TextView nameTextView;
	private TextView callDateTextView;
	private TextView callTimeTextView;
	private TextView callTypeTextView;
	private TextView callDurationTextView;
	private TextView contactEditTextView;
	private LinearLayout callDetailLayout;
	private LinearLayout callDetailsLayout;
	private View callDetailSeparator;

	ContactDetailFragment detailFragment;
	/**
	 * Answers the delete confirmation using primaryNumber and displayName, which
	 * DeleteContactClickListener sets just before showing the dialog. Yes passes them to
	 * ContactLookupHelper.deleteContact and then opens the contacts list. No only dismisses the
	 * dialog.
	 */
	DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					ContactLookupHelper.deleteContact(getActivity(),primaryNumber,displayName );
					startActivity(new Intent(getActivity(), ContactsListActivity.class));
					dialogInterface.dismiss();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialogInterface.dismiss();
					break;
			}

		}
	};
	private LinearLayout backLayout;

	private TextView backLabel;

	private TextView callTypeTextView1;
	private TextView callTypeTextView2;
	private TextView callTypeTextView3;
	private TextView callTypeTextView4;
	private TextView callTypeTextView5;

	/**
	 * Parsed from the "initbottom" extra in onCreateView and compared in onClick, where tapping
	 * the tab whose number matches starts nothing.
	 */
	private int initialBottomTab;
	/**
	 * Number rows 1 to 5, each with the separator view under it. Only rows 2 to 5 are ever hidden,
	 * and each contact delivery shows them all again before deciding which to hide.
	 */
	LinearLayout numLayout1,numLayout2,numLayout3,numLayout4,numLayout5;
	View numView1,numView2,numView3,numView4,numView5;

	/**
	 * These are defaults only. callNumber reloads all four from the "settings" preferences before
	 * every call, defaulting each to false.
	 */
	boolean dualSimService = true;
	boolean alwaysAskSim = true;
	boolean sim1Preferred = false;
	boolean sim2Preferred = false;

	private ArrayList<String> typeLabels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout, wires every row, button and tab, and fills the parts that come from
		// the launching intent. The contact's own data arrives later through the loaders.
		final View rootView = inflater.inflate(R.layout.contact_detail_fragment, container, false);
		mContactImage = (ImageView) rootView.findViewById(R.id.contact_image);
		contactEditTextView = (TextView) rootView.findViewById(R.id.contact_edit);
		mDetailsLayout = (LinearLayout) rootView.findViewById(R.id.contact_details_layout);
		mEmptyTextView = (TextView) rootView.findViewById(R.id.empty);
		callTypeTextView1=(TextView) rootView.findViewById(R.id.call_type_call1);
		callTypeTextView2=(TextView) rootView.findViewById(R.id.call_type_call2);
		callTypeTextView3=(TextView) rootView.findViewById(R.id.call_type_call3);
		callTypeTextView4=(TextView) rootView.findViewById(R.id.call_type_call4);
		callTypeTextView5=(TextView) rootView.findViewById(R.id.call_type_call5);
		mobTextView0=(TextView) rootView.findViewById(R.id.txt_mob_0);
		mobTextView1=(TextView) rootView.findViewById(R.id.txt_mob_1);
		mobTextView2=(TextView) rootView.findViewById(R.id.txt_mob_2);
		mobTextView3=(TextView) rootView.findViewById(R.id.txt_mob_3);
		mobTextView4=(TextView) rootView.findViewById(R.id.txt_mob_4);
		numLayout1=(LinearLayout)rootView.findViewById(R.id.ly_num_1);
		numLayout2=(LinearLayout)rootView.findViewById(R.id.ly_num_2);
		numLayout3=(LinearLayout)rootView.findViewById(R.id.ly_num_3);
		numLayout4=(LinearLayout)rootView.findViewById(R.id.ly_num_4);
		numLayout5=(LinearLayout)rootView.findViewById(R.id.ly_num_5);
		groupLayout=(LinearLayout)rootView.findViewById(R.id.grouplinear);
		numView1=rootView.findViewById(R.id.ly_num_1_view);
		numView2=rootView.findViewById(R.id.ly_num_2_view);
		numView3=rootView.findViewById(R.id.ly_num_3_view);
		numView4=rootView.findViewById(R.id.ly_num_4_view);
		numView5=rootView.findViewById(R.id.ly_num_5_view);

		callDateTextView=(TextView) rootView.findViewById(R.id.calldate);
		callTimeTextView=(TextView) rootView.findViewById(R.id.calltime);
		callTypeTextView=(TextView) rootView.findViewById(R.id.calltype);
		callDurationTextView=(TextView) rootView.findViewById(R.id.callduration);

		callDetailLayout=(LinearLayout)rootView.findViewById(R.id.calldetail);
		callDetailsLayout=(LinearLayout)rootView.findViewById(R.id.calldetails);
		callDetailSeparator=rootView.findViewById(R.id.calldetailsep);
		// The launching intent must carry extras, because getExtras() is dereferenced here and
		// again for "backlabel" and "initbottom". The call-detail block is shown only when a
		// "conConnectDate" string is present; otherwise its two layouts and separator are hidden.
		String callConnectDate= getActivity().getIntent().getExtras().getString("conConnectDate");

		if(callConnectDate!=null){
			callDateTextView.setText(getActivity().getIntent().getExtras().getString("conConnectDate"));
			callTimeTextView.setText(getActivity().getIntent().getExtras().getString("conConnectTime"));
			callTypeTextView.setText(getActivity().getIntent().getExtras().getString("calltype"));
			callDurationTextView.setText(getActivity().getIntent().getExtras().getString("call_dur"));
		}
		else{
			callDetailLayout.setVisibility(View.GONE);
			callDetailsLayout.setVisibility(View.GONE);
			callDetailSeparator.setVisibility(View.GONE);
		}

		// The group row starts hidden and nothing in this class shows it again, although
		// showContactDetails still writes the group title into its text view.
		groupLayout.setVisibility(View.GONE);

		nameTextView=(TextView)rootView.findViewById(R.id.contact_name);

		addFavoriteTextView=(TextView)rootView.findViewById(R.id.addTofavoriteTextView);
		deleteContactTextView=(TextView)rootView.findViewById(R.id.deleteContactTextView);

		deleteContactTextView.setOnClickListener(new DeleteContactClickListener());
		addFavoriteTextView.setOnClickListener(new AddFavoriteClickListener());

		blockContactTextView=(TextView)rootView.findViewById(R.id.blockContactTextView);
		blockContactTextView.setOnClickListener(new BlockContactClickListener());

		hideContactTextView=(TextView)rootView.findViewById(R.id.hideContactTextView);
		hideContactTextView.setOnClickListener(new HideCallerIdClickListener());

		nameTextView.setVisibility(View.VISIBLE);
		backLayout = (LinearLayout)rootView.findViewById(R.id.back);
		backLabel = (TextView)rootView.findViewById(R.id.backlabel);
		// "backlabel" gives the text next to the back arrow. A missing key yields null, which
		// shows as empty text.
		backLabel.setText(getActivity().getIntent().getExtras().getString("backlabel"));
		backLayout.setOnClickListener(new BackClickListener());
		callButton1 = (ImageView)rootView.findViewById(R.id.call_btn);
		callButton2 = (ImageView)rootView.findViewById(R.id.call_btn_2);
		callButton3 = (ImageView)rootView.findViewById(R.id.call_btn_3);
		callButton4 = (ImageView)rootView.findViewById(R.id.call_btn_4);
		callButton5 = (ImageView)rootView.findViewById(R.id.call_btn_5);

		// Call buttons 1 to 4 use named listener classes and the fifth uses an inline one. All
		// five trim the row's text and hand it to callNumber, which ignores an empty string.
		callButton1.setOnClickListener(new CallNumber1Listener());
		callButton2.setOnClickListener(new CallNumber2Listener());
		callButton3.setOnClickListener(new CallNumber3Listener());
		callButton4.setOnClickListener(new CallNumber4Listener());
		callButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView4.getText().toString().trim();
				callNumber(toNumber);
			}
		});

		// SMS buttons pass the untrimmed row text to sendSms, which only checks for an empty
		// string, so a row that was never filled does nothing.
		ImageView sendSmsBtn1=(ImageView)rootView.findViewById(R.id.sms_btn1);
		ImageView sendSmsBtn2=(ImageView)rootView.findViewById(R.id.sms_btn2);
		ImageView sendSmsBtn3=(ImageView)rootView.findViewById(R.id.sms_btn3);
		ImageView sendSmsBtn4=(ImageView)rootView.findViewById(R.id.sms_btn4);
		ImageView sendSmsBtn5=(ImageView)rootView.findViewById(R.id.sms_btn5);

		sendSmsBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView0.getText().toString();
				sendSms(toNumber);
			}
		});
		sendSmsBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView1.getText().toString();
				sendSms(toNumber);
			}
		});
		sendSmsBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView2.getText().toString();
				sendSms(toNumber);

			}
		});
		sendSmsBtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView3.getText().toString();
				sendSms(toNumber);
			}
		});
		sendSmsBtn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView4.getText().toString();
				sendSms(toNumber);
			}
		});

		// Messaging-app buttons use the same row mapping as the SMS buttons: button n reads number
		// row n, whose text view is mobTextView(n-1).
		whatsappButton1=(ImageView)rootView.findViewById(R.id.whatsapp_btn1);
		whatsappButton2=(ImageView)rootView.findViewById(R.id.whatsapp_btn2);
		whatsappButton3=(ImageView)rootView.findViewById(R.id.whatsapp_btn3);
		whatsappButton4=(ImageView)rootView.findViewById(R.id.whatsapp_btn4);
		whatsappButton5=(ImageView)rootView.findViewById(R.id.whatsapp_btn5);

		whatsappButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView0.getText().toString();
				sendWhatsappMessage(toNumber);
			}
		});
		whatsappButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView1.getText().toString();
				sendWhatsappMessage(toNumber);
			}
		});
		whatsappButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView2.getText().toString();
				sendWhatsappMessage(toNumber);

			}
		});
		whatsappButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView3.getText().toString();
				sendWhatsappMessage(toNumber);
			}
		});
		whatsappButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView4.getText().toString();
				sendWhatsappMessage(toNumber);
			}
		});

		emailTextView=(TextView)rootView.findViewById(R.id.txt_email);
		emailTypeTextView=(TextView)rootView.findViewById(R.id.txt_email_type);
		groupTextView = (TextView)rootView.findViewById(R.id.txt_group);

		// phoneNumber is still null on the first inflation, so the row starts empty until the
		// contact delivery overwrites it. Tapping any number text calls it, the same as its call
		// button does.
		mobTextView0.setVisibility(View.VISIBLE);
		mobTextView0.setText(phoneNumber);
		mobTextView0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView0.getText().toString().trim();
				callNumber(toNumber);
			}
		});
		mobTextView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView1.getText().toString().trim();
				callNumber(toNumber);
			}
		});
		mobTextView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView2.getText().toString().trim();
				callNumber(toNumber);
			}
		});
		mobTextView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView3.getText().toString().trim();
				callNumber(toNumber);
			}
		});
		mobTextView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String toNumber = mobTextView4.getText().toString().trim();
				callNumber(toNumber);
			}
		});

		// Opens the platform editor for the contact and finishes the host activity right away, so
		// this screen is no longer on the back stack when the editor closes.
		contactEditTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setDataAndType(mContactUri, "vnd.android.cursor.item/contact");
				startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

			}
		});
		//*******************BOTTOM MENU**********************************
        favoritesButton = (ImageView)rootView.findViewById(R.id.favorites);
        recentsButton = (ImageView)rootView.findViewById(R.id.recents);
        contactsButton = (ImageView)rootView.findViewById(R.id.contacts);
		keypadButton = (ImageView)rootView.findViewById(R.id.keypad);
		voiceMailButton = (ImageView)rootView.findViewById(R.id.voice_mail);
		// The keypad tab always gets its normal background here, even when it is the selected tab;
		// the switch below only marks it selected.
		keypadButton.setBackgroundResource(R.drawable.keypad);

        //OnClickListener for bottom menu
        favoritesButton.setOnClickListener(this);
        recentsButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);
		keypadButton.setOnClickListener(this);
		voiceMailButton.setOnClickListener(this);

        // Integer.parseInt needs a numeric "initbottom" string. A missing or non-numeric value
        // throws NumberFormatException before the view is returned. Values outside 1 to 5 leave
        // every tab unselected.
        initialBottomTab = Integer.parseInt(getActivity().getIntent().getExtras().getString("initbottom"));

        // 1 favorites, 2 recents, 3 contacts, 4 keypad, 5 voicemail
        switch (initialBottomTab) {
            case 1:
                favoritesButton.setBackgroundResource(R.drawable.favorites_s);
                favoritesButton.setSelected(true);
                break;
            case 2:
                recentsButton.setBackgroundResource(R.drawable.recentscallshover);
                recentsButton.setSelected(true);
                break;
            case 3:
                contactsButton.setBackgroundResource(R.drawable.contacts_s);
                contactsButton.setSelected(true);
                break;
            case 4:
                keypadButton.setSelected(true);
				break;
            case 5:
                voiceMailButton.setSelected(true);
                break;
        }

        return rootView;
	}

	/**
	 * Does nothing more when isWhatsapp_installed reports the package missing, because that method
	 * has already handled the prompt.
	 */
	private void sendWhatsappMessage(String toNumber) {
		if(isWhatsapp_installed("com.whatsapp")){
			String whatsappNumber;
			// Only a single leading zero is removed: "07123456" becomes "7123456", while
			// "+447123456" is sent unchanged. setPackage pins the smsto: intent to that one
			// package.
			if(toNumber.startsWith("0")){
				whatsappNumber = toNumber.substring(1);
			}else{
				whatsappNumber = toNumber;
			}
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + whatsappNumber));
			intent.setPackage("com.whatsapp");
			startActivity(intent);
		}
	}

	/**
	 * Takes a package name. On NameNotFoundException it also shows a
	 * toast and opens the store listing before returning false, so callers must not show their own
	 * prompt.
	 */
	private boolean isWhatsapp_installed(String packageName){
		// GET_ACTIVITIES only selects which info to fill in. Whether getPackageInfo throws
		// NameNotFoundException is what decides the result.
		PackageManager pm = getActivity().getPackageManager();
		boolean app_installed = false;
		try{
			pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}catch(PackageManager.NameNotFoundException e){
			Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
			Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW);
			whatsAppIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
			startActivity(whatsAppIntent);
			app_installed = false;
		}
		return app_installed;

	}

    /**
     * Compares the clicked view with each tab by identity. The transition override runs after
     * every tap, including a tap on the tab already selected, where no activity is started.
     */
    @Override
    public void onClick(View v) {

        if(v==favoritesButton && initialBottomTab!=1) {
            startActivity(new Intent(getActivity(), FavouritesContactListActivity.class));
        }
        if(v==recentsButton && initialBottomTab!=2) {
            startActivity(new Intent(getActivity(), RecentCallLog.class));
        }
        if(v==contactsButton && initialBottomTab!=3) {
            startActivity(new Intent(getActivity(), ContactsListActivity.class));
        }
        if(v==keypadButton && initialBottomTab!=4) {
			// Set before starting the main screen so that the onPause that follows saves
			// "MainActivity" as the last state.
			fromKeypad = 1;
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
		if(v==voiceMailButton && initialBottomTab!=5) {
			startActivity(new Intent(getActivity(), VoicemailActivity.class));
		}
		getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Places a call to the given number, choosing the SIM slot from the "settings" preferences. An
     * empty string returns at once, before anything is saved.
     */
    private void callNumber(String toNumber) {
		if(toNumber.equals(""))
			return;
		else{
			settingsPrefs = getActivity().getSharedPreferences("settings",Context.MODE_PRIVATE);

			//Save Last Dialed Number to Preferences
			SharedPreferences.Editor editor= settingsPrefs.edit();
			// The number is stored as "lastdialednumber" before the slot decision, so it is saved
			// even if the SIM dialog is then dismissed without a choice. commit writes
			// synchronously.
			editor.putString("lastdialednumber",toNumber);
			editor.commit();

			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Uri.encode escapes characters such as '+' and spaces, so "+1 555 0100" becomes
			// tel:%2B1%20555%200100.
			callIntent.setData(Uri.parse("tel:" + Uri.encode(toNumber)));

			//first check if dual sim setting is set off in settings activity, if off call directly with sim slot1
			dualSimService = settingsPrefs.getBoolean("offondualsimservice",false);
			alwaysAskSim = settingsPrefs.getBoolean("offonalwaysask",false);
			sim1Preferred = settingsPrefs.getBoolean("offonsim1",false);
			sim2Preferred = settingsPrefs.getBoolean("offonsim2",false);

			// The slot is chosen in this order. Dual-SIM service off gives slot 0. Always-ask
			// shows the picker. SIM 1 preferred gives slot 0. Any other case, including both SIM
			// preferences false, gives slot 1. The slot is written under two extra keys with the
			// same value.
			if(!dualSimService) {
				callIntent.putExtra("com.android.phone.extra.slot", 0);
				callIntent.putExtra("simSlot", 0);
				startActivity(callIntent);
			}
			else if(alwaysAskSim){
				final CharSequence[] items = {"SIM 1","SIM 2"};

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Select SIM");
				// The dialog returns at once. The call starts later from SimChoiceListener, after
				// the transition override below has already run.
				builder.setItems(items, new SimChoiceListener(callIntent));
				builder.show();
			}else if(sim1Preferred){
				callIntent.putExtra("com.android.phone.extra.slot",0);
				callIntent.putExtra("simSlot", 0);
				startActivity(callIntent);
			}else{
				callIntent.putExtra("com.android.phone.extra.slot",1);
				callIntent.putExtra("simSlot", 1);
				startActivity(callIntent);
			}
			getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		}

	}

    /**
     * The button and photo bitmaps are cleared here so the views do not keep them after the
     * fragment ends.
     */
    public void onDestroy() {
		super.onDestroy();
		callButton1.setImageBitmap(null);
		callButton2.setImageBitmap(null);
		callButton3.setImageBitmap(null);
		callButton4.setImageBitmap(null);
		callButton5.setImageBitmap(null);
		whatsappButton1.setImageBitmap(null);
		whatsappButton2.setImageBitmap(null);
		whatsappButton3.setImageBitmap(null);
		whatsappButton4.setImageBitmap(null);
		whatsappButton5.setImageBitmap(null);
		mContactImage.setImageBitmap(null);
	}

	/**
	 * Opens the in-app SMS screen with the number in the "number" extra; an empty string does
	 * nothing.
	 */
	private void sendSms(String toNumber) {
		if(toNumber.equals(""))
			return;
		else{
			Intent sendSmsIntent = new Intent(getActivity(), SendSmsActivity.class);
			sendSmsIntent.putExtra("number",""+toNumber);
			startActivity(sendSmsIntent);
			getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		}
	}

	/**
	 * Holds the prepared call intent until a SIM is picked. The picker's item index is used
	 * directly as the slot, so "SIM 1" gives 0 and "SIM 2" gives 1; reordering the items array
	 * would change the slots.
	 */
	class SimChoiceListener implements DialogInterface.OnClickListener{
		final Intent intent;

		SimChoiceListener(Intent inIntent){
			intent = inIntent;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			intent.putExtra("com.android.phone.extra.slot", which);
			intent.putExtra("simSlot", which);
			startActivity(intent);
		}
	}

	/**
	 * Runs after onCreateView, so the views the loaders write to already exist when setContact
	 * restarts them. A fresh fragment reads its arguments, while a recreated one reads the Uri
	 * that onSaveInstanceState stored under the same key.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null) {
			setContact(getArguments() != null
				? getArguments().getParcelable(EXTRA_CONTACT_URI)
				: null);
		} else {
			setContact(savedInstanceState.getParcelable(EXTRA_CONTACT_URI));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current Uri, which may already be the resolved one, so recreation restores the
		// contact without repeating the lookup.
		outState.putParcelable(EXTRA_CONTACT_URI, mContactUri);
	}

	/**
	 * Only the edit item is handled here. It opens the platform editor for the current contact and
	 * asks the editor to finish once saved. Other items go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
			case R.id.menu_edit_contact:
				Intent intent = new Intent(Intent.ACTION_EDIT, mContactUri);
				intent.putExtra("finishActivityOnSaveCompleted", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

	/**
	 * The edit item is visible only when a contact Uri is known when the menu is built.
	 * showContactDetails also makes it visible after a delivery with numbers.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.contact_detail_menu, menu);
		mEditMenuItem = menu.findItem(R.id.menu_edit_contact);
		mEditMenuItem.setVisible(mContactUri != null);
	}

	/**
	 * Builds the loader for whichever id setContact restarted. Both queries use mContactUri, so it
	 * must be non-null by then. An id other than the two known ones gets null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;

		switch (id) {
			case CONTACT_LOADER_ID:
				cursorLoader = new CursorLoader(
					getActivity(), // Context
					mContactUri, // Uri
					ContactQuery.columns, // Projection
					null, // Selection
					null, // Selection Args
					null // Sort
				);
				break;
			case ADDRESS_LOADER_ID:
				final Uri addressLookupUri = Uri.withAppendedPath(
					mContactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

				// Selects only postal-address rows from the contact's data directory by matching
				// the MIME type, written as a quoted literal rather than a bound argument.
				final String selection = ContactsContract.Contacts.Data.MIMETYPE + "='"
						+ ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'";

				// Create the new CursorLoader to return.
				cursorLoader = new CursorLoader(
					getActivity(), // Context
					addressLookupUri, // Uri
					AddressQuery.addressColumns, // Projection
					selection, // Selection
					null, // Selection Args
					null // Sort Order
				);
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// Every delivery, from either loader, goes through showContactDetails.
		showContactDetails(cursorLoader, cursor);
	}

	/**
	 * Applies one loader's cursor to the views, switching on the loader id. The contact path
	 * gathers the name, numbers, types, groups and email by running further provider queries on
	 * the calling thread, then sets the photo, the number rows and the block and hide labels. The
	 * address path rebuilds the address list and returns. Nothing runs while mContactUri is null.
	 */
	public void showContactDetails(Loader<Cursor> cursorLoader, Cursor cursor) {

		if (mContactUri != null) {
			switch (cursorLoader.getId()) {
				case CONTACT_LOADER_ID:
					// Each delivery (a contacts change, or setContact) lists the numbers afresh and
					// shows again the rows an earlier one hid.
					phoneNumbers.clear();
					typeLabels.clear();
					for (View row : new View[] {numLayout2, numView2, numLayout3, numView3, numLayout4, numView4, numLayout5, numView5})
						row.setVisibility(View.VISIBLE);
					if (cursor.moveToFirst()) {
						// With the three-column projection, index columns.length-2 is 1, the
						// display name.
						contactDisplayName = cursor.getString(ContactQuery.columns.length-2);
						contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						contactIdString = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						// The contact's groups are those its group-membership rows name.
						Cursor memberships = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
								new String[]{GroupMembership.GROUP_ROW_ID},
								ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
								new String[]{contactIdString, GroupMembership.CONTENT_ITEM_TYPE}, null);
						// Makes one slot per membership row and stores each group id at the row's
						// cursor position, so three memberships fill indices 0, 1 and 2.
						String[] groupIds = new String[memberships.getCount()];
						while (memberships.moveToNext()) {
							groupIds[memberships.getPosition()] = memberships.getString(0);
						}
						memberships.close();
						// The IN list gets one placeholder per group id, bound to groupIds; two
						// memberships give "_id IN (?,?)".
						Cursor groups = getActivity().getContentResolver().query(
								ContactsContract.Groups.CONTENT_URI,
								new String[]{ContactsContract.Groups._ID,
										ContactsContract.Groups.TITLE},
								ContactsContract.Groups._ID + " IN (" + TextUtils.join(",", Collections.nCopies(groupIds.length, "?")) + ")", groupIds, null);

						// Fetches all phone rows of the contact in provider order. Each row adds
						// one number and one type label, so the two lists stay the same length.
						Cursor phoneCursor = getActivity().getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);
						while (phoneCursor.moveToNext()) {


							phoneNumber = phoneCursor.getString(
									phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							phoneNumbers.add(phoneNumber);

							// The groups cursor is walked to its end during the first phone row,
							// and later rows find it exhausted. The title shown is therefore that
							// of the last group returned.
							while (groups.moveToNext()) {
								groupTitle = groups.getString(groups.getColumnIndex(ContactsContract.Groups.TITLE));
								if (groupTextView != null && groupTitle != "") {
									groupTextView.setText(groupTitle);
								} else {
									groupTextView.setText("Not Set");
								}
							}

							// Retreiving Phone Type
							int type = phoneCursor
									.getInt(phoneCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

							// Only three phone types get their own label. Every other type, custom
							// ones included, is shown as "Other".
							switch (type) {
								case Phone.TYPE_MOBILE:
									typeLabels.add("Mobile");
									break;
								case Phone.TYPE_HOME:
									typeLabels.add("Home");
									break;
								case Phone.TYPE_WORK:
									typeLabels.add("Work");
									break;
								default:
									typeLabels.add("Other");
									break;
							}

							// The email query is repeated for each phone row and returns the same
							// rows each time; the text view ends up holding the last address
							// returned.
							Cursor emails = getActivity().getContentResolver()
									.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
											ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
											null, null);
							while (emails.moveToNext()) {
								emailAddress = emails.getString(emails
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								if (emailAddress != null) {
									emailTextView.setText(emailAddress);
								} else {
									emailTextView.setText("Not Set");
								}
							}
							emails.close();
							// mobTextView0 is set in onCreateView, so the name goes to the header
							// text view; the activity title is set only in the other branch.
							if (mobTextView0 != null) {

								nameTextView.setText(contactDisplayName);
							} else {
								getActivity().setTitle(contactDisplayName);

								nameTextView.setText(contactDisplayName);
							}

						}
						phoneCursor.close();
						groups.close();
					}
				break;
				case ADDRESS_LOADER_ID:
					// Fills the details layout with address entries, or the no-address entry when there are none
					final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Old entries are removed first, so a second delivery replaces the list
					// instead of appending to it.
					mDetailsLayout.removeAllViews();
					if (cursor.moveToFirst()) {
						do {
							// Columns are read by position from AddressQuery: 2 is the type, 3 the
							// label and 1 the formatted address.
							mDetailsLayout.addView(buildAddressLayout(
									cursor.getInt(2), cursor.getString(3), cursor.getString(1)), layoutParams);
						} while (cursor.moveToNext());
					} else {
						mDetailsLayout.addView(buildEmptyAddressLayout(), layoutParams);
					}
					// The rest is the contact's: this loader may finish first, before any number
					// is known, and its empty-list pass would hide the number rows for good.
					return;
			}
			// Only contact deliveries reach this point, since the address branch returns early.
			String symbol = contactDisplayName != null ? contactDisplayName.substring(0,1) : "X";

			int      color = Color.parseColor("#9E9E9E");
			// Placeholder before any photo loads: a gray (#9E9E9E) tile with the first letter of
			// the name, or "X" when there is no name, in white.
			mContactImage.setImageDrawable(TextDrawableFactory.builder().beginConfig()
					.textColor(Color.WHITE)
					.toUpperCase().endConfig()
					.build(symbol, color));

			//Contact Image
			if(phoneNumbers.size()!=0)
				if (mContactUri != null) {

					try {
						// The first number is resolved to a contact id through PhoneLookup, and
						// that id's full-size display photo is fetched. When getBitmap cannot open
						// it, it throws IOException and the catch falls back to the contact Uri's
						// photo stream. Either bitmap goes through PhotoTransformer before
						// display.
						long contactId = Long.parseLong(getContactIdForNumber(phoneNumbers.get(0)));

						Bitmap bmp = getContactPhoto(contactId);
						mContactImage.setImageBitmap(new PhotoTransformer().transform(bmp));

					} catch (IOException e) {
						InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
								getActivity().getContentResolver(), mContactUri);

						// With no photo stream either, the lettered tile set above stays in place.
						if (input != null) {
							mPhotoStream = new BufferedInputStream(input);
							Bitmap bitmap = BitmapFactory.decodeStream(mPhotoStream);
							try {
								// A failure to close is ignored, because the bitmap is already
								// decoded by then.
								mPhotoStream.close();
							} catch (IOException closeError) {
							}
							mContactImage.setImageBitmap(new PhotoTransformer().transform(bitmap));
						}
					}
					// After a delivery with numbers, the photo is shown, the empty message is
					// hidden, and the edit item is made visible if the menu exists yet.
					mContactImage.setVisibility(View.VISIBLE);
					mEmptyTextView.setVisibility(View.GONE);
					if (mEditMenuItem != null) {
						mEditMenuItem.setVisible(true);
					}
				} else {
					mContactImage.setVisibility(View.GONE);
					mEmptyTextView.setVisibility(View.VISIBLE);
					mDetailsLayout.removeAllViews();
					if (nameTextView != null) {
						nameTextView.setText("");
					}
					if (mEditMenuItem != null) {
						mEditMenuItem.setVisible(false);
					}
				}
			//*********************************************************************
			if(phoneNumbers.size() == 0)
			{
				numLayout2.setVisibility(View.GONE);
				numView2.setVisibility(View.GONE);
				numLayout3.setVisibility(View.GONE);
				numView3.setVisibility(View.GONE);
				numLayout4.setVisibility(View.GONE);
				numView4.setVisibility(View.GONE);
				numLayout5.setVisibility(View.GONE);
				numView5.setVisibility(View.GONE);
			}
			if(phoneNumbers.size() == 1)
			{
				numLayout2.setVisibility(View.GONE);
				numView2.setVisibility(View.GONE);
				numLayout3.setVisibility(View.GONE);
				numView3.setVisibility(View.GONE);
				numLayout4.setVisibility(View.GONE);
				numView4.setVisibility(View.GONE);
				numLayout5.setVisibility(View.GONE);
				numView5.setVisibility(View.GONE);
				callTypeTextView1.setText(typeLabels.get(0));
				mobTextView0.setText(phoneNumbers.get(0));
				number1 = phoneNumbers.get(0);
			}
			else if(phoneNumbers.size() == 2)
			{
				numLayout3.setVisibility(View.GONE);
				numView3.setVisibility(View.GONE);
				numLayout4.setVisibility(View.GONE);
				numView4.setVisibility(View.GONE);
				numLayout5.setVisibility(View.GONE);
				numView5.setVisibility(View.GONE);
				callTypeTextView1.setText(typeLabels.get(0));
				callTypeTextView2.setText(typeLabels.get(1));
				mobTextView0.setText(phoneNumbers.get(0));
				mobTextView1.setText(phoneNumbers.get(1));
				number1 = phoneNumbers.get(0);
				number2 = phoneNumbers.get(1);
			}
			else if(phoneNumbers.size() == 3)
			{
				numLayout4.setVisibility(View.GONE);
				numView4.setVisibility(View.GONE);
				numLayout5.setVisibility(View.GONE);
				numView5.setVisibility(View.GONE);
				callTypeTextView1.setText(typeLabels.get(0));
				callTypeTextView2.setText(typeLabels.get(1));
				callTypeTextView3.setText(typeLabels.get(2));
				mobTextView0.setText(phoneNumbers.get(0));
				mobTextView1.setText(phoneNumbers.get(1));
				mobTextView2.setText(phoneNumbers.get(2));
				number1 = phoneNumbers.get(0);
				number2 = phoneNumbers.get(1);
				number3 = phoneNumbers.get(2);
			}
			else if(phoneNumbers.size() == 4)
			{
				numLayout5.setVisibility(View.GONE);
				numView5.setVisibility(View.GONE);
				callTypeTextView1.setText(typeLabels.get(0));
				callTypeTextView2.setText(typeLabels.get(1));
				callTypeTextView3.setText(typeLabels.get(2));
				callTypeTextView4.setText(typeLabels.get(3));
				mobTextView0.setText(phoneNumbers.get(0));
				mobTextView1.setText(phoneNumbers.get(1));
				mobTextView2.setText(phoneNumbers.get(2));
				mobTextView3.setText(phoneNumbers.get(3));
				number1 = phoneNumbers.get(0);
				number2 = phoneNumbers.get(1);
				number3 = phoneNumbers.get(2);
				number4 = phoneNumbers.get(3);
			}
			else if(phoneNumbers.size() >= 5)
			{
				mobTextView0.setText(phoneNumbers.get(0));
				mobTextView1.setText(phoneNumbers.get(1));
				mobTextView2.setText(phoneNumbers.get(2));
				mobTextView3.setText(phoneNumbers.get(3));
				mobTextView4.setText(phoneNumbers.get(4));
				callTypeTextView1.setText(typeLabels.get(0));
				callTypeTextView2.setText(typeLabels.get(1));
				callTypeTextView3.setText(typeLabels.get(2));
				callTypeTextView4.setText(typeLabels.get(3));
				callTypeTextView5.setText(typeLabels.get(4));
				number1 = phoneNumbers.get(0);
				number2 = phoneNumbers.get(1);
				number3 = phoneNumbers.get(2);
				number4 = phoneNumbers.get(3);
				number5 = phoneNumbers.get(4);

			}


			// Blocked numbers are booleans in the "settings" file, keyed by the number with
			// separators stripped, so "(555) 123-4567" is looked up as "5551234567". Each pass
			// overwrites the label, so it reflects only the last number: a blocked first number
			// and an unblocked second give "Block Contact".
			settingsPrefs = getActivity().getSharedPreferences("settings",Context.MODE_PRIVATE);
			for (int i=0;phoneNumbers.size()>i;i++){
				boolean blocked=settingsPrefs.getBoolean(PhoneNumberUtils.stripSeparators(phoneNumbers.get(i)),false);
				if(blocked) {
					blockContactTextView.setText("Unblock Contact");
				} else {
					blockContactTextView.setText("Block Contact");
				}
			}

			// Hide-caller-ID flags follow the same scheme in the "hidecallerid" file, and the
			// label again reflects only the last number.
			settingsPrefs = getActivity().getSharedPreferences("hidecallerid",Context.MODE_PRIVATE);
			for (int i=0;phoneNumbers.size()>i;i++){
				boolean hidecallerid=settingsPrefs.getBoolean(PhoneNumberUtils.stripSeparators(phoneNumbers.get(i)),false);
				if(hidecallerid) {
					hideContactTextView.setText("Unhide Caller ID");
				} else {
					hideContactTextView.setText("Hide Caller ID");
				}
			}
		}
	}

	/**
	 * Nothing to release here, since the fragment keeps no reference to either cursor after a
	 * delivery.
	 */
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Inflates one address entry without attaching it, so the caller can add it with its own
	 * layout params. A null label with type 0 marks the empty entry: the header and map button are
	 * hidden and the no-address text is shown. Otherwise the header is the platform's label for
	 * the type, using the custom label where the type calls for it.
	 */
	private LinearLayout buildAddressLayout(int type, String label, String value) {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final LinearLayout detailLayout = (LinearLayout) inflater.inflate(
			R.layout.contact_detail_item,
			mDetailsLayout,
			false
		);
		final TextView headerTextView = (TextView) detailLayout.findViewById(R.id.contact_detail_header);
		final TextView contentTextView = (TextView) detailLayout.findViewById(R.id.contact_detail_item);
		final ImageButton viewAddressButton = (ImageButton) detailLayout.findViewById(R.id.button_view_address);
		if (label != null || type != 0) {
			headerTextView.setText(ContactsContract.CommonDataKinds.StructuredPostal
				.getTypeLabel(getResources(), type, label));
			contentTextView.setText(value);
			// Users can click the address to open it in maps if there are any apps that can support it
			viewAddressButton.setOnClickListener(new AddressClickListener(value));
		} else {
			headerTextView.setVisibility(View.GONE);
			viewAddressButton.setVisibility(View.GONE);
			// Show the no address string
			contentTextView.setText(R.string.no_address);
		}
		return detailLayout;
	}

	/**
	 * Reuses buildAddressLayout with type 0 and a null label, the exact pair that selects its
	 * empty branch.
	 */
	private LinearLayout buildEmptyAddressLayout() {
		// Builds the entry shown when there is no address
		return buildAddressLayout(0, null, null);
	}

	/**
	 * Keeps the address of its own entry, so each map button opens its own address.
	 */
	class AddressClickListener implements View.OnClickListener {

		final String address;

		AddressClickListener(String address) {
			this.address = address;
		}

		@Override
		public void onClick(View view) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, buildMapUri(address));
			// Checks that some activity can handle the geo Uri before starting it. With none, a
			// toast is shown instead, and startActivity is not called, since it would throw
			// ActivityNotFoundException.
			if (getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			} else {
				Toast.makeText(getActivity(), R.string.no_intent_found, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The address becomes the query of a geo Uri with 0,0 coordinates, escaped with Uri.encode, so
	 * "1 Main St" gives geo:0,0?q=1%20Main%20St.
	 */
	private Uri buildMapUri(String address) {
		return Uri.parse("geo:0,0?q=" + Uri.encode(address));
	}

	/**
	 * Appends the id and then the display-photo path to the contacts Uri and reads that image
	 * through MediaStore. An IOException for a missing photo reaches the caller, which uses it to
	 * choose the fallback.
	 */
	private Bitmap getContactPhoto(Long contactId) throws IOException {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
		return MediaStore.Images.Media.getBitmap(
				getActivity().getContentResolver(), photoUri);
	}
	/**
	 * Returns the _ID of the last PhoneLookup row matching the number, as a string: rows with ids
	 * 12 then 40 give "40". The caller parses it with Long.parseLong.
	 */
	String getContactIdForNumber(String num) {
		// Falls back to a random id when no contact matches the number
		int contactId = new Random().nextInt();

		Cursor phones = getActivity().getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num)),
				new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID },
				null,
				null,
				null
		);

		while(phones.moveToNext())
		{
			contactId=phones.getInt(phones.getColumnIndexOrThrow(PhoneLookup._ID));
		}
		phones.close();
		return ""+contactId;
	}

	/**
	 * Finishes the host activity with a hold-and-slide-right transition, unlike the left slide
	 * used for forward navigation.
	 */
	private class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.hold, R.anim.myslideoutright);

		}

	}

	/**
	 * Last email address read by showContactDetails; only its latest value is kept.
	 */
	private String emailAddress = null;

	/**
	 * Toggles the hide-caller-ID flag for every number of the contact at once. The direction comes
	 * from comparing the label currently shown with the literal "Hide Caller ID". The label is
	 * flipped first, then each stripped number is written true or false to the "hidecallerid" file
	 * in one synchronous commit. With no numbers it only shows a toast.
	 */
	class HideCallerIdClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(phoneNumbers.size() == 0)
			{
				Toast.makeText(getActivity(), "Enter Number first to Hide!", Toast.LENGTH_SHORT).show();
			} else {
				if(hideContactTextView.getText() == "Hide Caller ID") {
					hideContactTextView.setText("Unhide Caller ID");
					detailFragment = ContactDetailFragment.this;
					detailFragment.settingsPrefs = getActivity().getSharedPreferences("hidecallerid",Context.MODE_PRIVATE);
					prefsEditor = detailFragment.settingsPrefs.edit();
					for (int i=0; phoneNumbers.size()>i; i++ ) {
						prefsEditor.putBoolean(PhoneNumberUtils.stripSeparators(phoneNumbers.get(i)), true);
					}
					prefsEditor.commit();
				} else {
					hideContactTextView.setText("Hide Caller ID");
					detailFragment = ContactDetailFragment.this;
					detailFragment.settingsPrefs = getActivity().getSharedPreferences("hidecallerid",Context.MODE_PRIVATE);
					prefsEditor = detailFragment.settingsPrefs.edit();
					for (int i=0; phoneNumbers.size()>i; i++ ) {
						prefsEditor.putBoolean(PhoneNumberUtils.stripSeparators(phoneNumbers.get(i)), false);
					}
					prefsEditor.commit();
				}
			}
		}
	}

	/**
	 * Same toggle as HideCallerIdClickListener, but for blocking. The flags go to the "settings"
	 * file under the same stripped-number keys that showContactDetails reads to pick the block
	 * label, and callNumber keeps its own settings in that same file.
	 */
	class BlockContactClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(phoneNumbers.size() == 0)
			{
				Toast.makeText(getActivity(), "Enter Number first to Block!", Toast.LENGTH_SHORT).show();
			} else {
				if(blockContactTextView.getText() == "Block Contact") {
					blockContactTextView.setText("Unblock Contact");
					detailFragment = ContactDetailFragment.this;
					detailFragment.settingsPrefs = getActivity().getSharedPreferences("settings",Context.MODE_PRIVATE);
					prefsEditor = detailFragment.settingsPrefs.edit();
					for (int i=0; phoneNumbers.size()>i; i++ ) {
						prefsEditor.putBoolean(PhoneNumberUtils.stripSeparators(phoneNumbers.get(i)), true);
					}
					prefsEditor.commit();
				} else {
					blockContactTextView.setText("Block Contact");
					detailFragment = ContactDetailFragment.this;
					detailFragment.settingsPrefs = getActivity().getSharedPreferences("settings",Context.MODE_PRIVATE);
					prefsEditor = detailFragment.settingsPrefs.edit();
					for (int i=0; phoneNumbers.size()>i; i++ ) {
						prefsEditor.putBoolean(PhoneNumberUtils.stripSeparators(phoneNumbers.get(i)), false);
					}
					prefsEditor.commit();
				}
			}
		}
	}


	class AddFavoriteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
				// Uses the name currently shown, trimmed. An empty name does nothing; otherwise
				// the name is passed to ContactLookupHelper.addFavorite and a toast confirms.
				String name = ""+nameTextView.getText().toString().trim();
				if(name.equals(""))
					return;
				else{
					ContactLookupHelper.addFavorite(getActivity(), name);
					Toast.makeText(getActivity(), "Favorite Saved!", Toast.LENGTH_SHORT).show();
				}
		}
	}

	/**
	 * Copies row 1's number and the shown name into fields before asking, because
	 * deleteConfirmListener reads those fields when Yes is pressed. Both must be non-empty after
	 * trimming, or only a toast is shown.
	 */
	class DeleteContactClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			primaryNumber = ""+mobTextView0.getText().toString().trim();
			displayName = ""+nameTextView.getText().toString().trim();

			if(primaryNumber.equals("") || displayName.equals("")){
				Toast.makeText(getActivity(), "Enter Name or Number to Delete", Toast.LENGTH_SHORT).show();
			}else{
				new AlertDialog.Builder(getActivity())
						.setMessage((displayName != "" ? "Do you want to delete "+displayName+" Contact ?" : "Do you want to delete "+phoneNumber+" Contact ?"))
						.setPositiveButton("Yes", deleteConfirmListener)
						.setNegativeButton("No", deleteConfirmListener)
						.show();
			}
		}

	}

	/**
	 * CallNumber1Listener to CallNumber4Listener differ only in the row they read: listener n
	 * reads mobTextView(n-1), trims it and calls callNumber.
	 */
	private class CallNumber1Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String toNumber = mobTextView0.getText().toString().trim();
			callNumber(toNumber);
		}

	}

	private class CallNumber2Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String toNumber = mobTextView1.getText().toString().trim();
			callNumber(toNumber);
		}

	}

	private class CallNumber3Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String toNumber = mobTextView2.getText().toString().trim();
			callNumber(toNumber);

		}

	}

	private class CallNumber4Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String toNumber = mobTextView3.getText().toString().trim();
			callNumber(toNumber);
		}

	}
	 @Override
	    public void onResume() {
	        super.onResume();
	      
	 
	    }
	 /**
	  * Records "MainActivity" under the "laststate" key in the "laststate" file, committing
	  * synchronously.
	  */
	 public void saveLastState(){
			lastStatePrefs = getActivity().getSharedPreferences("laststate",Context.MODE_PRIVATE);
		 	SharedPreferences.Editor editor= lastStatePrefs.edit();
		 	editor.putString("laststate","MainActivity");
		 	editor.commit();
	 }
	 /**
	  * Saves the last state only when fromKeypad or returnToMain is 1; fromKeypad becomes 1 when
	  * the keypad tab started the main screen.
	  */
	 @Override
	  public void onPause() {
		 	super.onPause();
		 	if(fromKeypad==1 || returnToMain==1)
		 		saveLastState();
	  }
	 @Override
		public void onStop() {
		    super.onStop();
		}

}
