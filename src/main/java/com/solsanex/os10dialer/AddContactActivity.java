/*
 * Lets the user enter a new contact's first and last name, number, email, group and optional
 * photo, then writes it as one contacts-provider batch. onCreate fills the fields from intent
 * extras, loads the groups into the spinner and sets up the photo dialog. The photo path runs
 * through the shared temp file: a gallery pick (request 1) is copied into it, or the camera
 * (request 2) writes to it, then the crop screen (request 3) runs, and the result is decoded into
 * the static photoBitmap. The save handler reads every field, the selected group and photoBitmap
 * when building the batch.
 */
package com.solsanex.os10dialer;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DisplayPhoto;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solsanex.os10dialer.cropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import unnamed.PhotoTransformer;

// Screen for adding a new contact (name, number, email, group and photo)
@SuppressLint("InlinedApi")
public class AddContactActivity extends Activity implements AdapterView.OnItemSelectedListener
{

	private Calendar calendar = Calendar.getInstance();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	private EditText numberField;
	private EditText emailField;
	private EditText nameField;
	private EditText lastNameField;
	private String initialNumber;
	private String initialName;
	private String initialLastName;
	private String fromCallLogExtra;

	ImageView photoView;

	/**
	 * Shared hand-off file for the photo flow: the gallery copy and camera capture land here, the
	 * crop screen is given this path, and the cropped result is decoded from it.
	 */
	private File tempPhotoFile; 

	private AlertDialog imageDialog;

	/**
	 * Set only after a successful crop; when non-null, the save adds it as the contact photo.
	 * Being static, it is shared by every instance of this screen, so onCreate clears it.
	 */
	public static Bitmap photoBitmap;
	public static String lastGroupId;

	Spinner groupSpinner;
	private TextView insertButton;
	TextView cancelButton;

	String selectedGroupId;

	/**
	 * Parallel to groupTitles: index i of each list describes the same group, so a spinner
	 * position maps straight to a group row id.
	 */
	ArrayList<String> groupIds = new ArrayList<String>();
	ArrayList<String> groupTitles = new ArrayList<String>();

	/**
	 * Reused across save clicks; the handler clears it first so rows from an earlier failed or
	 * rejected attempt are not applied again.
	 */
	private ArrayList<ContentProviderOperation> batchOperations;
	boolean pendingFlag = false;

	/**
	 * Filled only when a Google account is found; if none is found on the first save, both stay
	 * null and the raw contact is inserted with no account.
	 */
	private String accountType = null;
	private String accountName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnewcnt);
		photoBitmap = null;

		batchOperations = new ArrayList<ContentProviderOperation>();
		createImageDialog();

		cancelButton = (TextView)findViewById(R.id.AddContact_btn_Cancel);
		cancelButton.setOnClickListener(new CancelClickListener());

		// Any of these extras may be absent, in which case the matching field is set to an empty
		// string instead.
		initialNumber = getIntent().getStringExtra("number");
		initialName = getIntent().getStringExtra("name");
		initialLastName = getIntent().getStringExtra("name1");

		lastNameField = (EditText) findViewById(R.id.last_name);

		if(initialLastName !=null)
			lastNameField.setText(initialLastName);
		else
			lastNameField.setText("");

		nameField = (EditText) findViewById(R.id.name);
		if(initialName !=null)
			nameField.setText(initialName);
		else
			nameField.setText("");

		numberField = (EditText) findViewById(R.id.number);
		if(initialNumber !=null)
			numberField.setText(initialNumber);
		else
			numberField.setText("");

		emailField = (EditText) findViewById(R.id.email);

		groupSpinner = (Spinner) findViewById(R.id.group);
		groupSpinner.setOnItemSelectedListener(this);

		String[] GRP_PROJECTION = new String[]{  ContactsContract.Groups._ID, ContactsContract.Groups.TITLE };

		// Groups come back sorted by title, and that order fixes both the spinner order and the
		// indices used by onItemSelected.
		Cursor grpCursor = getContentResolver().query(ContactsContract.Groups.CONTENT_URI,  
				GRP_PROJECTION,  
				null, 
				null, 
				ContactsContract.Groups.TITLE
				);

		while (grpCursor.moveToNext()) 
		{
			// Overwritten on every row, so after the loop it holds the id of the last group in
			// title order.
			lastGroupId = grpCursor.getString(grpCursor.getColumnIndex(ContactsContract.Groups._ID));
			String title = grpCursor.getString(grpCursor.getColumnIndex(ContactsContract.Groups.TITLE));

			groupIds.add(lastGroupId);
			groupTitles.add(title);

			if(title.contains("Favorite_"))
			{

			}	
		}

		grpCursor.close();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item, groupTitles);

		groupSpinner.setAdapter(adapter);

		insertButton = (TextView) findViewById(R.id.buttonInsert);
		photoView = (ImageView) findViewById(R.id.addcontimg);
		photoView.setOnClickListener(new ShowImageDialogClickListener());

		// Uses the same storage check as startCameraCapture, so the camera's output target and
		// this file stay on the same kind of storage.
		if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) 
		{
			tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		} 
		else 
		{
			tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
		}

		insertButton.setOnClickListener(new SaveContactClickListener());		
	}

	/**
	 * Returns the name of the first "com.google" account, or null when GET_ACCOUNTS is not granted
	 * or no such account exists.
	 */
	public String getGoogleAccountName() 
	{
		String account = null;
		if(PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(AddContactActivity.this, Manifest.permission.GET_ACCOUNTS)) 
		{
			AccountManager accountManager = AccountManager.get(AddContactActivity.this);
			Account[] accounts = accountManager.getAccountsByType("com.google");
			List<String> possibleEmails = new LinkedList<String>();
			for (Account googleAccount : accounts) 
			{
				possibleEmails.add(googleAccount.name);
			}

			if ( !possibleEmails.isEmpty() && possibleEmails.get(0) != null ) 
			{
				account = possibleEmails.get(0);
			}
		} 		
		return account;
	}

	class ImagePickerClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Item 0 is the camera entry; any other index, in practice 1, opens the gallery.
			if ( which == 0 ) {
				startCameraCapture();
			}
			else {
				startGalleryPick();
			}
		}

	}

	class SaveContactClickListener implements android.view.View.OnClickListener 
	{
		@Override
		public void onClick(android.view.View view) {

			// Rows from a previous click may still be here, for example the raw-contact row added
			// before a rejected empty form, so the list is emptied first.
			if(batchOperations.size() > 0 ) {
				batchOperations.clear();
			}			

			if(getGoogleAccountName() !=null  ) {
				accountType = "com.google";
				accountName = getGoogleAccountName();
			}			
			// This raw-contact insert must stay at index 0: every data row below back-references
			// index 0 to get the new raw contact id.
			batchOperations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, accountType)
					.withValue(RawContacts.ACCOUNT_NAME, accountName).build());

			// Joins first and last name with a space; "Ann" and "" gives "Ann ", which passes the
			// trimmed check below, while two blank fields trim to "" and are rejected.
			String displayName = "" + nameField.getText().toString() +" "+ lastNameField.getText().toString();	
			String phoneNumber = "" + numberField.getText().toString();
			String email = ""+emailField.getText().toString();

			if(!displayName.trim().equals("") && !phoneNumber.trim().equals(""))
			{
				batchOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)                     
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName).build());
				batchOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) .build());

				// Unlike name and number, this is not trimmed, so an email field holding only
				// spaces still adds an email row.
				if(!email.equals(""))
				{
					batchOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Email.DATA,email)
							.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK) 
							.withValue(ContactsContract.CommonDataKinds.Email.LABEL,"Email").build());

				}

				if (photoBitmap != null)
				{					
					// We have a photo to save
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the 75 quality value does not change the output bytes.
					photoBitmap.compress(Bitmap.CompressFormat.PNG, 75, baos);
					batchOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(Photo.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
							.withValue(Data.MIMETYPE,ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray()).build());
				}	

				// The group shown in the spinner takes the new contact as a member.
				if (selectedGroupId != null)
				{
					batchOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(GroupMembership.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
							.withValue(GroupMembership.GROUP_ROW_ID, selectedGroupId).build());
				}

				try
				{
					// All rows are applied as one batch; any exception leaves the form filled so
					// the user can retry, and the next click rebuilds the batch from scratch.
					getContentResolver().applyBatch(ContactsContract.AUTHORITY, batchOperations);

					Toast.makeText(getApplicationContext(), "Contact Added",  Toast.LENGTH_SHORT) .show();
					nameField.setText("");
					lastNameField.setText("");
					numberField.setText("");
					emailField.setText("");

					// Read only after success; when the screen was opened with this extra, the
					// recent-calls screen is started in a fresh task before this one finishes.
					fromCallLogExtra = getIntent().getStringExtra("fromcalllog");

					if(fromCallLogExtra != null)
					{
						Intent calllogintent = new Intent(AddContactActivity.this, RecentCallLog.class);
						calllogintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(calllogintent);
						overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
					}
					AddContactActivity.this.finish();
					overridePendingTransition(R.anim.hold, R.anim.bottom_popup_dialog_exit);									
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Something is wrong!",  Toast.LENGTH_SHORT) .show();
				}
			}
			else{
				Toast.makeText(AddContactActivity.this, "Enter Name & Number to Add Contact!", Toast.LENGTH_SHORT).show();
			}
		}

	}

	class ShowImageDialogClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(android.view.View view) {
			imageDialog.show();
		}

	}

	class CancelClickListener implements android.view.View.OnClickListener 
	{
		@Override
		public void onClick(android.view.View view) {
			AddContactActivity.this.finish();
			overridePendingTransition(R.anim.hold, R.anim.bottom_popup_dialog_exit);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.bottom_popup_dialog_exit);		
		// Clears the image view's bitmap as the screen leaves; the static photoBitmap is reset by
		// the next onCreate.
		photoView.setImageBitmap(null);
	}  

	private void createImageDialog()
	{
		CharSequence[] items = { "Capture from camera", "Select from gallery" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Image");
		builder.setItems(items, new ImagePickerClickListener());
		imageDialog = builder.create();
	}

	private void startCameraCapture() 
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try
		{
			// Camera output goes to tempPhotoFile when external storage is mounted, otherwise to
			// the internal-storage content URI, so onActivityResult can crop from the temp path
			// either way.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Uri.fromFile(tempPhotoFile) : InternalStorageContentProvider.internalStorageUri );
			intent.putExtra("return-data", true);
			// If no app handles the capture intent, the exception below is swallowed and nothing
			// else happens.
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		}
		catch(ActivityNotFoundException e)
		{

		}


	}

	private void startGalleryPick()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 1 marks a gallery pick; onActivityResult copies the chosen image into
		// tempPhotoFile before cropping.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}

	private void startCropImage()
	{
		Intent intent = new Intent(AddContactActivity.this, CropImage.class);
		intent.putExtra("image-path", tempPhotoFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Asks for a square crop (aspect 1:1) whose side equals the provider's maximum photo size,
		// so the saved photo is no larger than the provider keeps.
		intent.putExtra("outputX", getPhotoMaxDimension(AddContactActivity.this));
		intent.putExtra("outputY", getPhotoMaxDimension(AddContactActivity.this));
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}

	/**
	 * Below Ice Cream Sandwich returns a fixed 96; otherwise reads the first row's single column
	 * from the display-photo dimensions URI and closes the cursor even if reading fails.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static int getPhotoMaxDimension(Context context) 
	{
		int maxDim;
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH )
		{
			maxDim = 96;
		}
		else 
		{
			Uri uri = ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI;
			String[] projection = new String[] { DisplayPhoto.DISPLAY_MAX_DIM };
			Cursor c = context.getContentResolver().query(uri, projection, null, null, null);	    
			try {
				c.moveToFirst();
				maxDim = c.getInt(0);
			} 
			finally {
				c.close();
			}

		}
		return maxDim;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored entirely, leaving any earlier photo in place.
		if ( resultCode == RESULT_OK ) 
		{
			switch ( requestCode ) 
			{
			case 1: 
				try 
				{
					// The picked content URI is copied into tempPhotoFile because the crop screen
					// is given a file path, not a URI; both streams are closed before cropping
					// starts.
					InputStream iStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fOStream = null;
					try
					{
						fOStream = new FileOutputStream(tempPhotoFile);
						copyStream(iStream, fOStream);
					}
					finally
					{
						if (fOStream != null)
							fOStream.close();
						iStream.close();
					}
					startCropImage();
				} 
				catch (Exception e) 
				{
					Log.e("InsertARecord", "Error while creating temp file", e);
				}
				break;

			case 2: 
				startCropImage();
				break;

			case 3: 
				String photoPath = data.getStringExtra("image-path");
				if ( photoPath != null ) 
				{
					// Decodes tempPhotoFile, the path given to the crop screen, and keeps the full
					// bitmap for the save while only the transformed copy is shown.
					photoBitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath());
					Bitmap circlePhoto = new PhotoTransformer().transform(photoBitmap);
					photoView.setImageResource(android.R.color.transparent);
					photoView.setBackgroundDrawable(new BitmapDrawable(getResources(), circlePhoto));
				}
				else
				{
					// A crop result without an image path returns early, also skipping
					// super.onActivityResult.
					return;
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; a 2500-byte image becomes writes of 1024,
	 * 1024 and 452 bytes. Neither stream is closed here, so the caller must close both.
	 */
	public static void copyStream(InputStream iStream, OutputStream oStream) throws IOException
	{
		byte buffer[] = new byte[1024];
		while ( true ) 
		{
			int readCount = iStream.read(buffer);
			if ( readCount == -1)
			{
				break;
			}
			oStream.write(buffer, 0, readCount);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// Position indexes groupIds directly because the adapter was built from the parallel
		// groupTitles list.
		selectedGroupId = groupIds.get(position);
		Log.i("groupid", selectedGroupId);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

}
