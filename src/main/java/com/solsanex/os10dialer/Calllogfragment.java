/*
 * Shows the device call log as a list, newest first, and lets the user call back, open a call's
 * details, delete single entries or clear the whole log. The first load comes from a CursorLoader
 * started in onActivityCreated. Later refreshes (edit toggle, clear all, single delete) query the
 * call-log provider directly and either build a new CallLogAdapter or swap the cursor inside the
 * current one. The cursor field holds the last cursor the fragment queried itself and is closed
 * before that cursor is replaced. viewMode decides whether rows show the detail button or the
 * delete control, and dialNumber reads SIM preferences from the "settings" file to pick a slot
 * before calling.
 */
package com.solsanex.os10dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.CallLogCleaner;
import unnamed.CallLogViewHolder;
import unnamed.ContactLookupHelper;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished and onLoaderReset receive an untyped
 * Loader and an Object, and the code casts them to Loader<Cursor> and Cursor itself.
 */
public class Calllogfragment extends ListFragment implements LoaderManager.LoaderCallbacks{
    /**
     * Assigned only inside dialNumber, so it stays null until the first call is placed from this
     * list.
     */
    SharedPreferences settings;
    CallLogAdapter callLogAdapter;
    /**
     * True means browse mode, where rows show the detail button. False means edit mode, where rows
     * show the delete control. It is passed to each new CallLogAdapter as hideActions.
     */
    Boolean viewMode=true;
    /**
     * Passed to the adapter as flipRow and never reassigned in this class.
     */
    boolean showAll=true;
    /**
     * Only cursors from direct queries are stored here; the cursor the loader delivers is not, so
     * closing this field never touches the loader's data.
     */
    Cursor cursor;
    TextView editButton,cancelButton;
    LinearLayout popupLayout,editDoneLayout;
    /**
     * Static, so every instance shares it, but each query sets it to the same newest-first order
     * before using it.
     */
    private static String sortOrder=null;

    /**
     * The four SIM flags are reloaded from preferences on every dialNumber call, so these initial
     * values are overwritten before they are read.
     */
    boolean dualSimEnabled=true;
    boolean alwaysAsk=true;
    boolean sim1Enabled=false;
    boolean sim2Enabled=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 triggers onCreateLoader and later onLoadFinished, which is where the first
        // adapter is built.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Always passes true as hideActions, whatever viewMode holds, so the rows come up in the
     * browse layout.
     */
    void loadCallLog() {
        Uri allCallsUri = Uri.parse("content://call_log/calls");
        sortOrder ="date DESC";
        cursor = getActivity().getContentResolver().query(allCallsUri, null, null, null, sortOrder);
        callLogAdapter = new CallLogAdapter(getActivity(), true, cursor, showAll);
        setListAdapter(callLogAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onStart() {
        super.onStart();
        // Removes the dividers and scrollbar for the flat row style; the list view exists by
        // onStart because onCreateView returns the ListFragment's own layout.
        getListView().setDivider(null);
        getListView().setVerticalScrollBarEnabled(false);
        // These views are looked up in the hosting activity's layout, not the fragment's, so the
        // activity must contain these ids; if one is missing, the setOnClickListener calls below
        // throw NullPointerException.
        cancelButton = (TextView)getActivity().findViewById(R.id.calllog_btn_Cancel);
        editButton = (TextView)getActivity().findViewById(R.id.btn_edit);
        editDoneLayout = (LinearLayout)getActivity().findViewById(R.id.button_edit_done);
        // The listener sits on the whole edit/done layout, so a tap anywhere in that area toggles
        // the mode, not only a tap on the label.
        editDoneLayout.setOnClickListener(new EditToggleListener());
        cancelButton.setOnClickListener(new PopupOpenListener());
    }

    /**
     * Toggles between browse and edit mode and rebuilds the adapter from a fresh query, so every
     * row rebinds with the layout for the new mode.
     */
    class EditToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes the previous direct-query cursor before replacing it. On the first toggle
            // after a loader load the field is still null, so nothing is closed.
            if (cursor != null) cursor.close();
            // Going from browse to edit: viewMode is set to false before the adapter is built, so
            // the adapter gets hideActions false and shows the delete controls.
            if (viewMode) {
                resetSelection();
                editButton.setText("Done");
                cancelButton.setVisibility(View.VISIBLE);
                viewMode = false;
                Uri allCallsUri = Uri.parse("content://call_log/calls");
                sortOrder = "date DESC";
                cursor = getActivity().getContentResolver().query(allCallsUri, null, null, null, sortOrder);
                callLogAdapter = new CallLogAdapter(getActivity(), viewMode, cursor, showAll);
                setListAdapter(callLogAdapter);
            } else {
                editButton.setText("Edit");
                cancelButton.setVisibility(View.INVISIBLE);
                viewMode = true;
                Uri allCallsUri = Uri.parse("content://call_log/calls");
                sortOrder ="date DESC";
                cursor = getActivity().getContentResolver().query(allCallsUri, null, null, null, sortOrder);
                callLogAdapter = new CallLogAdapter(getActivity(), viewMode, cursor,showAll);
                setListAdapter(callLogAdapter);
            }
        }
    }

    /**
     * The cancel button shown in edit mode opens the clear-all popup rather than leaving edit
     * mode.
     */
    class PopupOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showPopup();
        }
    }

    /**
     * Builds a full-screen dialog with no title and no dimming. popupLayout must be assigned
     * before slideUpPopup runs, because that method animates the field. The listeners are attached
     * after show(), and all three close the dialog the same way.
     */
    private void showPopup() {
        resetSelection();
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup);

        Window window = dialog.getWindow();
        // The window fills the screen with a transparent background, so taps outside the panel
        // land on rela_popup and close the popup.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout parent = (RelativeLayout) dialog.findViewById(R.id.rela_popup);
        // Kept in a field so the close listeners can play the slide-down on it; each new popup
        // overwrites it.
        popupLayout=(LinearLayout)dialog.findViewById(R.id.pop_lin);

        slideUpPopup();
        Button clearButton = (Button) dialog.findViewById(R.id.btnGallary);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        dialog.show();
        parent.setOnClickListener(new PopupCloseListener(dialog));
        clearButton.setOnClickListener(new ClearLogListener(dialog));
        btnCancel.setOnClickListener(new CancelPopupListener(dialog));
    }

    /**
     * Handles a tap on the background around the panel: plays the slide-down and dismisses the
     * dialog shortly after.
     */
    class PopupCloseListener implements View.OnClickListener {
        final Dialog dialog;

        PopupCloseListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            Animation slideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.down);
            popupLayout.startAnimation(slideDown);

            // The Handler posts to the looper of the calling thread, here the UI thread. The
            // dismiss runs 10 ms after the animation starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 10);
        }
    }
    /**
     * Clears the whole log, closes the popup and then requeries, so the list shows what is left.
     */
    class ClearLogListener implements View.OnClickListener {
        final Dialog dialog;

        ClearLogListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The delete runs on the UI thread before the animation starts. The second argument
            // passed to clear is null.
            CallLogCleaner cleaner = new CallLogCleaner();
            cleaner.clear(getActivity().getBaseContext().getContentResolver(), null);

            Animation slideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.down);
            popupLayout.startAnimation(slideDown);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Uri allCallsUri = Uri.parse("content://call_log/calls");
                    sortOrder = "date DESC";
                    // The requery happens inside the delayed runnable, after the clear has
                    // returned. The new adapter uses the current viewMode, so the list stays in
                    // edit mode.
                    if (cursor != null) cursor.close();
                    cursor = getActivity().getContentResolver().query(allCallsUri, null, null, null, sortOrder);
                    callLogAdapter = new CallLogAdapter(getActivity(), viewMode, cursor, showAll);
                    setListAdapter(callLogAdapter);
                }
            }, 10);
        }
    }

    /**
     * Closes the popup with the same slide-down and 10 ms delay as a background tap, without
     * touching the log.
     */
    class CancelPopupListener implements View.OnClickListener {
        final Dialog dialog;

        CancelPopupListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            Animation slideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.down);
            popupLayout.startAnimation(slideDown);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 10);
        }
    }

    /**
     * Depends on popupLayout having been set by showPopup just before.
     */
    private void slideUpPopup() {
        Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.up);
        popupLayout.startAnimation(slideUp);
    }

    /**
     * Shows the list immediately without animation and makes the loading indicator visible;
     * showCalls hides it again when the data arrives.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        setListShownNoAnimation(true);
        getActivity().findViewById(R.id.loding).setVisibility(View.VISIBLE);
        Uri allCallsUri = Uri.parse("content://call_log/calls");
        sortOrder = "date DESC";
        // The CursorLoader runs this query off the UI thread, delivers the result to
        // onLoadFinished and owns the cursor's lifetime.
        return new CursorLoader(getActivity(), allCallsUri, null, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The casts hold because onCreateLoader only ever returns a CursorLoader.
        showCalls((Loader<Cursor>) loader, (Cursor) data);
    }

    /**
     * Wraps the loader's cursor in a new adapter using the current viewMode. The cursor is not
     * stored in the cursor field, so the fragment never closes it.
     */
    public void showCalls(Loader<Cursor> loader, Cursor data) {
        callLogAdapter = new CallLogAdapter(getActivity(), viewMode, data, showAll);
        setListAdapter(callLogAdapter);
        getActivity().findViewById(R.id.loding).setVisibility(View.GONE);
    }

    /**
     * Does nothing on reset, so the adapter keeps the cursor it was given.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Binds call-log rows into recent_fragment views. hideActions true shows the detail button;
     * false shows the delete control. Click listeners are rebuilt on every bind and move the
     * adapter's shared cursor back to their row before reading it.
     */
    class CallLogAdapter extends CursorAdapter {
        private LayoutInflater inflater;
        /**
         * contactName, number, callType and callId are overwritten on every bind, so they only
         * ever hold the row that was bound last.
         */
        String contactName;
        String number;
        boolean hideActions = false;
        boolean flipRow = false;
        /**
         * In edit mode each bound row slides its delete control in. The first delete click sets
         * this to false, so rows rebound after the delete do not animate again.
         */
        boolean animateEntries = true;
        String callType, callId;

        public CallLogAdapter(Context context, boolean hideActions, Cursor cursor, boolean flipRow) {
            super(context, cursor, 0);
            inflater = LayoutInflater.from(context);
            this.hideActions = hideActions;
            this.flipRow = flipRow;
        }

        @Override
        public int getCount() {
            // Reports zero rows while no cursor is attached, instead of asking the superclass.
            return getCursor() == null ? 0 : super.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Inflates one row and caches its child views in a holder stored as the view's tag, so
         * bindView can reuse them without findViewById.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.recent_fragment, parent, false);
            CallLogViewHolder holder = new CallLogViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.numberView = (TextView) view.findViewById(R.id.number);
            holder.dateView = (TextView) view.findViewById(R.id.date);
            holder.callTypeIcon = (ImageView) view.findViewById(R.id.calltype);
            holder.aboutButton = (LinearLayout) view.findViewById(R.id.about);
            holder.deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
            holder.aboutLayout = (LinearLayout) view.findViewById(R.id.about_layout);
            holder.deleteImageLayout = (LinearLayout) view.findViewById(R.id.del_img_lay);
            holder.callLayout = (LinearLayout) view.findViewById(R.id.test);

            view.setTag(holder);
            return view;
        }

        /**
         * Fills a recycled or new row from the cursor's current row. Every visual state is set on
         * each bind, because the view may still carry another row's name, colour or visibility.
         */
        @Override
        public void bindView(View view, final Context context, final Cursor cursor) {

            CallLogViewHolder holder = (CallLogViewHolder) view.getTag();

            // Column indexes are looked up by name on every bind; the query asked for all columns,
            // so each of these columns is present.
            number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            contactName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
            callId = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));

            holder.numberView.setText(number);
            // Uses the name the call log cached first. If there is none, it looks the number up in
            // contacts, which is an extra query on the UI thread for each uncached row.
            if (contactName != null) {
                holder.nameView.setText(contactName);
            } else {
                contactName = lookupContactName(context, cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                holder.nameView.setText(contactName);
            }

            // Covers the case where both the cached name and the contact lookup gave null.
            if (contactName == null) {
                holder.nameView.setText("Unknown");
            }

            // the icon's tag marks a missed call so the row is drawn in red
            holder.callTypeIcon.setTag("null");
            // Type codes are compared as strings: "1" incoming, "2" outgoing and "3" missed,
            // matching the CallLog.Calls type constants. The tag is reset first because views are
            // recycled. Any other type gets the call-end icon but is not drawn in red.
            if (callType.equals("1")) {
                holder.callTypeIcon.setImageResource(R.drawable.callincomingicon);
            } else if (callType.equals("2")) {
                holder.callTypeIcon.setImageResource(R.drawable.callicon);
            } else if (callType.equals("3")) {
                holder.callTypeIcon.setImageResource(R.drawable.callendicon);
                holder.callTypeIcon.setTag("2130837595");
            } else {
                holder.callTypeIcon.setImageResource(R.drawable.callendicon);
            }
            // The tag was just set to a non-null string, so this branch always runs and the text
            // colour is reset on every bind.
            if (holder.callTypeIcon.getTag() != null) {
                if (holder.callTypeIcon.getTag().toString().equals("2130837595")) {
                    holder.numberView.setTextColor(Color.RED);
                    holder.nameView.setTextColor(Color.RED);
                } else {
                    holder.numberView.setTextColor(Color.BLACK);
                    holder.nameView.setTextColor(Color.BLACK);
                }
            }
            // Today's date and the call's date are formatted the same way in the default locale
            // and time zone. If the two strings match, the row shows the 12-hour time, such as
            // "09:05 AM"; otherwise it shows the date.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            String presentDate = dateFormat.format(calendar.getTime());
            String callDate = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
            // DATE holds epoch milliseconds stored as text, so it is parsed as a long before
            // formatting.
            String dateString = dateFormat.format(new Date(Long.parseLong(callDate)));
            String timeString = new SimpleDateFormat("hh:mm a").format(new Date(Long.parseLong(callDate)));

            if (presentDate.equalsIgnoreCase(dateString)) {
                holder.dateView.setText(timeString);
            } else {
                holder.dateView.setText(dateString);
            }

            if (flipRow) {
                flipRow = false;
            } else {
                flipRow = true;
            }

            // Stores this row's cursor position on the view. The three listeners read it back to
            // move the shared cursor to their own row, because by click time the cursor points
            // elsewhere.
            holder.aboutButton.setTag(cursor.getPosition());
            // Sets the browse layout as the default before the mode check below.
            holder.deleteLayout.setVisibility(View.GONE);
            holder.aboutLayout.setVisibility(View.VISIBLE);

            // The hideActions branch repeats the default, so only edit mode changes which layout
            // is visible.
            if (hideActions) {
                holder.deleteLayout.setVisibility(View.GONE);
                holder.aboutLayout.setVisibility(View.VISIBLE);
            } else {
                if (animateEntries) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pull_in_from_right);
                    animation.setRepeatCount(0);
                    holder.deleteLayout.startAnimation(animation);
                }
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.aboutLayout.setVisibility(View.GONE);
            }

            // New listeners are created on each bind and capture this adapter's cursor and this
            // row's holder.
            holder.aboutButton.setOnClickListener(new DetailClickListener(cursor, holder));

            holder.callLayout.setOnClickListener(new CallClickListener(cursor, holder));

            holder.deleteLayout.setOnClickListener(new DeleteClickListener(cursor, holder, context));
        }

        /**
         * Returns the display name of the first contact matching the number, or null if there is
         * none. The number is URI-encoded so characters such as '#' or '+' survive the path.
         */
        private String lookupContactName(Context context, String number) {
            String name = null;
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER};
            Cursor cur = cr.query(uri, projection, null, null, null);
            if (cur.moveToFirst()) {
                name = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cur.close();
            return name;
        }

        /**
         * Gathers the clicked row's fields and passes them to openCallDetail.
         */
        class DetailClickListener implements View.OnClickListener {
            final Cursor cursor;
            final CallLogViewHolder holder;

            DetailClickListener(Cursor cursor, CallLogViewHolder holder) {
                this.cursor = cursor;
                this.holder = holder;
            }

            @Override
            public void onClick(View view) {
                cursor.moveToPosition((Integer) holder.aboutButton.getTag());
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                String cacheName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                String name;
                // Uses only the call log's cached name, without the contact lookup bindView does,
                // so a row can show a looked-up name while its detail gets "Unknown".
                if (cacheName == null) {
                    name = "Unknown";
                } else {
                    name = cacheName;
                }
                String callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                String callId = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                String callDate = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                String dateString = dateFormat.format(new Date(Long.parseLong(callDate)));
                String timeString = new SimpleDateFormat("hh:mm a").format(new Date(Long.parseLong(callDate)));
                // DURATION is in seconds as text; openCallDetail splits it into hours, minutes and
                // seconds.
                String dur = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));
                openCallDetail(number, name, callType, callId, timeString, dateString, dur);
            }
        }

        /**
         * Calls the number of the clicked row.
         */
        class CallClickListener implements View.OnClickListener {
            final Cursor cursor;
            final CallLogViewHolder holder;

            CallClickListener(Cursor cursor, CallLogViewHolder holder) {
                this.cursor = cursor;
                this.holder = holder;
            }

            @Override
            public void onClick(View view) {
                // Returns the shared cursor to this row before reading from it.
                cursor.moveToPosition((Integer) holder.aboutButton.getTag());
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                dialNumber(number);
            }
        }

        /**
         * Animates the row's delete control out and deletes the entry 600 ms later, which gives
         * the push-out animation time to play.
         */
        class DeleteClickListener implements View.OnClickListener {
            final Context mContext;
            final Cursor cursor;
            final CallLogViewHolder holder;

            DeleteClickListener(Cursor cursor, CallLogViewHolder holder, Context mContext) {
                this.cursor = cursor;
                this.holder = holder;
                this.mContext = mContext;
            }

            @Override
            public void onClick(View view) {
                // Turns off the slide-in for the rebinds that the coming cursor swap will cause.
                animateEntries = false;
                cursor.moveToPosition((Integer) holder.aboutButton.getTag());
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_out_to_right);
                animation.setRepeatCount(0);
                holder.deleteLayout.startAnimation(animation);
                // The DeleteRunnable is constructed now, right after moveToPosition, so it reads
                // _ID while the cursor still points at the clicked row.
                holder.deleteLayout.postDelayed(new DeleteRunnable(cursor), 600);
            }

            class DeleteRunnable implements Runnable {
                final Cursor cursor;
                // Read at the click, while the shared cursor is on this row: by the time this runs,
                // 600 ms later, another click or bind may have moved it.
                final String deleteId;

                DeleteRunnable(Cursor cursor) {
                    this.cursor = cursor;
                    deleteId = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                }

                @Override
                public void run() {
                    // Hides the control first, so the row does not flash its delete button before
                    // the new cursor rebinds it.
                    holder.deleteLayout.setVisibility(View.GONE);
                    try {
                        ContentResolver cr = mContext.getContentResolver();
                        Uri uri = Uri.parse("content://call_log/calls");
                        if (cr != null) {
                            cr.delete(uri, CallLog.Calls._ID + "=?", new String[]{deleteId});
                        }
                    } catch (Exception e) {
                        // A failed delete only shows a toast; the list is still requeried below.
                        Toast.makeText(mContext, "Call not deleted!", Toast.LENGTH_SHORT).show();
                    }
                    Uri allCallsUri = Uri.parse("content://call_log/calls");
                    sortOrder = "date DESC";
                    // The fresh query replaces the cursor inside the same adapter, so list
                    // position and the animateEntries flag survive the delete. The fragment's own
                    // last query is closed; a cursor the loader delivered is the loader's to close.
                    if (Calllogfragment.this.cursor != null) Calllogfragment.this.cursor.close();
                    callLogAdapter.swapCursor(Calllogfragment.this.cursor = getActivity().getContentResolver().query(allCallsUri, null, null, null, sortOrder));
                }
            }

        }

    }

    /**
     * Formats the duration, derives a status label and opens a detail screen. For example, 3725 s
     * gives hrs 1, min 2, sec 5, shown as "01:02:05"; 125 s gives "02:05". The lookup key decides
     * the target: the call-log detail screen gets raw extras, the contact screen gets the
     * contact's lookup URI.
     */
    private void openCallDetail(String number, String cacheName, String callType, String callId, String callTime, String callDate, String callDuration) {
        String lookupKey = ContactLookupHelper.getLookupKey(getContext(), String.valueOf(number));
        // The URI is built before the branch, even when it ends up unused.
        String uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey).toString();
        String callTypeStatus = "";
        String dur = "";
        // Integer.parseInt throws NumberFormatException if DURATION is null or not numeric.
        int hrs = Integer.parseInt(callDuration) / 3600;
        int min = (Integer.parseInt(callDuration) % 3600) / 60;
        int sec = Integer.parseInt(callDuration) % 60;

        if (hrs == 0) {
            dur = String.format("%02d:%02d", min, sec);
        } else {
            dur = String.format("%02d:%02d:%02d", hrs, min, sec);
        }

        // Missed calls show no duration. Outgoing or incoming calls of zero seconds are labelled
        // "Canceled". Any other type leaves the status empty.
        if (callType.equals("3")) {
            callTypeStatus = "Missed";
            dur = "";
        } else if (callType.equals("2")) {
            callTypeStatus = "Outgoing Call";
            if (hrs == 0 && min == 0 && sec == 0) callTypeStatus = "Canceled";
        } else if (callType.equals("1")) {
            callTypeStatus = "Incoming Call";
            if (hrs == 0 && min == 0 && sec == 0) callTypeStatus = "Canceled";
        }
        if (lookupKey == "") {
            Intent it = new Intent(getContext(), CalllogDetailActivity.class);
            // Concatenating with "" turns a null value into the string "null" rather than passing
            // null as the extra.
            it.putExtra("name", "" + cacheName);
            it.putExtra("number", "" + number);
            it.putExtra("con_id", "" + callId);
            it.putExtra("call_dur", "" + dur);
            it.putExtra("calltype", "" + callTypeStatus);
            it.putExtra("conConnectTime", callTime);
            it.putExtra("conConnectDate", callDate);
            startActivity(it);
        } else {
            Intent it = new Intent(getContext(), ContactDetailActivity.class);
            it.setData(Uri.parse(uri));
            it.putExtra("backlabel", "Recents");
            it.putExtra("initbottom", "2");
            it.putExtra("call_dur", "" + dur);
            it.putExtra("calltype", "" + callTypeStatus);
            it.putExtra("conConnectTime", callTime);
            it.putExtra("conConnectDate", callDate);
            startActivity(it);
        }
        // The slide transition is applied right after startActivity, so it affects the activity
        // just started.
        resetSelection();
        getActivity().overridePendingTransition(R.anim.myslideleft, R.anim.hold);
    }



    /**
     * Rejects an empty number with a toast; otherwise it saves the number as the last dialled one
     * and chooses a SIM slot. Every preference defaults to false, so with no saved settings the
     * call goes to slot 0 without asking.
     */
    private void dialNumber(String number) {
        if (number.equals("")) {
            Toast.makeText(getActivity(), "Number is not available !", Toast.LENGTH_SHORT).show();
        } else {
            // commit writes synchronously, so the saved number is on disk before the call intent
            // starts.
            settings=getActivity().getSharedPreferences("settings",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("lastdialednumber", number);
            editor.commit();
            // ACTION_CALL places the call directly without the system dialer's confirmation, and
            // the number is encoded into the tel: URI.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + Uri.encode(number)));
            dualSimEnabled=settings.getBoolean("offondualsimservice",false);
            alwaysAsk=settings.getBoolean("offonalwaysask",false);
            sim1Enabled=settings.getBoolean("offonsim1",false);
            sim2Enabled=settings.getBoolean("offonsim2",false);
            // Slot choice: dual SIM off gives slot 0; always-ask shows a picker; otherwise slot 0
            // if SIM 1 is enabled, else slot 1. Each branch sets both slot extras with the same
            // value.
            if (dualSimEnabled == false) {
                intent.putExtra("com.android.phone.extra.slot", 0);
                intent.putExtra("simSlot", 0);
                startActivity(intent);
            } else if (alwaysAsk == true) {
                CharSequence[] items = {"SIM 1", "SIM 2"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select SIM");
                builder.setItems(items, new SimSelectListener(intent));
                builder.show();
            } else {
                if (sim1Enabled==true) {
                    intent.putExtra("com.android.phone.extra.slot", 0);
                    intent.putExtra("simSlot", 0);
                    startActivity(intent);
                } else {
                    intent.putExtra("com.android.phone.extra.slot", 1);
                    intent.putExtra("simSlot", 1);
                    startActivity(intent);
                }
            }
            // Runs right after the picker is shown in the always-ask case too, before any call
            // activity has started.
            getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        }
    }

    /**
     * Receives the picked index from the "Select SIM" list and starts the call on that slot.
     */
    class SimSelectListener implements DialogInterface.OnClickListener {
        final Intent intent;

        SimSelectListener(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onClick(DialogInterface dialog, int selectedSim) {
            // The item index is used directly as the slot: "SIM 1" is 0 and "SIM 2" is 1.
            intent.putExtra("com.android.phone.extra.slot", selectedSim);
            intent.putExtra("simSlot", selectedSim);
            startActivity(intent);
        }
    }

    private void resetSelection() {
    }
}
