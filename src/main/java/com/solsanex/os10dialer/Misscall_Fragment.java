/*
 * Lists missed calls from the system call log, newest first, and lets the user switch between an
 * info mode and an edit mode with per-row delete controls, clear the log from a popup, open a
 * detail screen for a row or dial its number. Each refresh runs the same call-log query and hands
 * the cursor to a new CallLogAdapter built with the current mode, storing both in the fragment's
 * callLogCursor and callLogAdapter fields. onStart must run before the edit and cancel controls
 * respond, since it finds those views in the activity layout and attaches their listeners. Row
 * listeners share the adapter's cursor and reposition it from the row position saved in the info
 * button's tag before reading any column.
 */
package com.solsanex.os10dialer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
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
import unnamed.MissedCallViewHolder;
import unnamed.ContactLookupHelper;

public class Misscall_Fragment extends ListFragment {

    /**
     * Each refresh path replaces these two together, so the cursor field refers to the cursor the
     * current adapter is showing.
     */
    CallLogAdapter callLogAdapter;
    Cursor callLogCursor;
    /**
     * A true value builds adapters that show the info control. False is edit mode, where rows show
     * the delete control. The value is passed as showInfo to each new adapter except in
     * refreshCallLog, which always passes true.
     */
    Boolean normalMode = true;
    /**
     * Passed as the adapter's toggle argument on every rebuild.
     */
    boolean animateRows = true;
    private static String pendingNumber = null;

    //for dual sim status
    boolean dualSimEnabled = true;
    /**
     * Overwritten from the settings preferences at the start of each dialNumber call before being
     * read, so these initial values never decide which SIM is used.
     */
    boolean alwaysAskSim = true;
    boolean sim1Enabled = false;
    boolean sim2Enabled = false;
    SharedPreferences settings;
    /**
     * popupLayout is assigned in showPopupDialog and then animated by the popup's listeners.
     * editDoneLayout and the two text views are found in the activity layout during onStart.
     */
    LinearLayout popupLayout, editDoneLayout;
    TextView cancelButton, editButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED) {

            // Selects call-log rows of the missed type, ordered by date descending, with all
            // columns. The adapter reads the number, cached name, type, id, date and duration
            // columns from this cursor.
            callLogCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.DATE, null,
                    CallLog.Calls.DATE + " DESC");

            // The list's adapter is only set when the permission is granted.
            callLogAdapter = new CallLogAdapter(getActivity(), normalMode, callLogCursor, animateRows);
            setListAdapter(callLogAdapter);

            // Without READ_CALL_LOG no query runs and no adapter is set: the list view is still
            // made, and shows its progress indicator.
        }

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Rebuilds the query and adapter in normal mode whatever normalMode currently holds.
     */
    void refreshCallLog() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED) {

            callLogCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.DATE, null,
                    CallLog.Calls.DATE + " DESC");
            callLogAdapter = new CallLogAdapter(getActivity(), true, callLogCursor, animateRows);
            setListAdapter(callLogAdapter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // No dividers and no scroll bar, so rows in the custom row layout sit directly against
        // each other.
        getListView().setDivider(null);
        getListView().setVerticalScrollBarEnabled(false);
        // These views belong to the activity's layout, not the fragment's, so the lookup needs the
        // activity content to exist when onStart runs.
        cancelButton = (TextView) getActivity().findViewById(R.id.calllog_btn_Cancel);
        editButton = (TextView) getActivity().findViewById(R.id.btn_edit);
        editDoneLayout = (LinearLayout) getActivity().findViewById(R.id.button_edit_done);
        // Tapping the edit/done area switches between modes. The cancel text opens the clear-log
        // popup.
        editDoneLayout.setOnClickListener(new EditToggleListener());
        cancelButton.setOnClickListener(new CancelClickListener());
    }

    /**
     * Builds a full-screen popup, slides its inner panel up and wires three exits. A tap on the
     * backdrop or on cancel only dismisses it. The clear button also clears the log and then
     * requeries.
     */
    private void showPopupDialog() {
        resetState();
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup);
        Window window = dialog.getWindow();
        // The window fills the screen with no dimming and a transparent background, so a tap
        // anywhere outside the inner panel reaches outerLayout's dismiss listener.
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        RelativeLayout outerLayout = (RelativeLayout) dialog.findViewById(R.id.rela_popup);
        popupLayout = (LinearLayout) dialog.findViewById(R.id.pop_lin);
        // popupLayout must be assigned before this call, because slideUpPopup animates that field.
        slideUpPopup();
        Button clearButton = (Button) dialog.findViewById(R.id.btnGallary);
        Button btncancel = (Button) dialog.findViewById(R.id.btnCancel);
        dialog.show();
        outerLayout.setOnClickListener(new PopupDismissListener(dialog));

        clearButton.setOnClickListener(new ClearLogListener(dialog));

        btncancel.setOnClickListener(new PopupCancelListener(dialog));
    }
    private void slideUpPopup() {
        Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.up);
        popupLayout.startAnimation(slideUp);
    }

    /**
     * Each popup listener keeps the dialog it belongs to, because popupLayout is a fragment field
     * that the next popup will overwrite.
     */
    class PopupDismissListener implements View.OnClickListener {
        final Dialog dialog;
        PopupDismissListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            Animation downAnim = AnimationUtils.loadAnimation(getActivity()
                    .getApplicationContext(), R.anim.down);
            popupLayout.startAnimation(downAnim);
            // The slide-down animation is started first and the dismiss is posted 10 ms later on
            // the current thread's looper, so dismissal does not wait for the animation to end.
            new Handler().postDelayed(new DismissPopupRunnable(), 10);
        }
        class DismissPopupRunnable implements Runnable {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }
    }
    class PopupCancelListener implements View.OnClickListener {
        final Dialog dialog;
        PopupCancelListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            Animation downAnim = AnimationUtils.loadAnimation(getActivity()
                    .getApplicationContext(), R.anim.down);
            popupLayout.startAnimation(downAnim);
            new Handler().postDelayed(new DismissPopupRunnable(), 10);
        }
        class DismissPopupRunnable implements Runnable {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }
    }
    class ClearLogListener implements View.OnClickListener {
        final Dialog dialog;
        ClearLogListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            // The content resolver and a null second argument are passed to CallLogCleaner before
            // the popup animates away.
            new CallLogCleaner().clear(
                    getActivity().getBaseContext()
                            .getContentResolver(), null);
            Animation downAnim = AnimationUtils.loadAnimation(getActivity()
                    .getApplicationContext(), R.anim.down);
            popupLayout.startAnimation(downAnim);
            // The requery runs in the delayed runnable after the dialog is dismissed, not here.
            new Handler().postDelayed(new RefreshAfterClearRunnable(), 10);
        }
        class RefreshAfterClearRunnable implements Runnable {
            @Override
            public void run() {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CALL_LOG)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The old cursor is closed before the new query replaces it, because
                    // setListAdapter with a new adapter does not close the previous adapter's
                    // cursor.
                    if (callLogCursor != null) callLogCursor.close();
                    callLogCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.DATE, null,
                            CallLog.Calls.DATE + " DESC");
                    // Uses the current normalMode, so clearing while in edit mode keeps the delete
                    // controls on the rebuilt list.
                    callLogAdapter = new CallLogAdapter(getActivity(), normalMode, callLogCursor, animateRows);
                    setListAdapter(callLogAdapter);
                }
            }
        }
    }
    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showPopupDialog();
        }
    }
    class EditToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Entering edit mode sets normalMode to false before the adapter is rebuilt. The new
            // adapter therefore gets showInfo false and shows the delete controls, pulling them in
            // with an animation because a fresh adapter starts with animateNewRows true.
            if (normalMode) {
                resetState();
                editButton.setText("Done");
                cancelButton.setVisibility(View.VISIBLE);
                normalMode = false;

                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CALL_LOG)
                        == PackageManager.PERMISSION_GRANTED) {

                    if (callLogCursor != null) callLogCursor.close();
                    callLogCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.DATE, null,
                            CallLog.Calls.DATE + " DESC");
                    callLogAdapter = new CallLogAdapter(getActivity(), normalMode, callLogCursor, animateRows);
                    setListAdapter(callLogAdapter);
                }
            } else {
                // Leaving edit mode reverses the labels and visibility and rebuilds the adapter
                // with showInfo true.
                editButton.setText("Edit");
                cancelButton.setVisibility(View.INVISIBLE);
                normalMode = true;

                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CALL_LOG)
                        == PackageManager.PERMISSION_GRANTED) {

                    if (callLogCursor != null) callLogCursor.close();
                    callLogCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.DATE, null,
                            CallLog.Calls.DATE + " DESC");
                    callLogAdapter = new CallLogAdapter(getActivity(), normalMode, callLogCursor, animateRows);
                    setListAdapter(callLogAdapter);
                }
            }
        }
    }

    private void resetState(){
    }

    /**
     * Binds missed-call rows. The flag given as showInfo is true in normal mode, which shows
     * the info control; false shows the delete control.
     */
    class CallLogAdapter extends CursorAdapter {
        /**
         * Flipped on every bind and passed in from animateRows, but no shown code reads it to
         * choose behaviour.
         */
        boolean toggle;
        /**
         * Starts true for each new adapter, so rows pull their delete control in from the right.
         * DeleteClickListener sets it to false, so later binds of this adapter, including the
         * changeCursor refresh after a delete, skip the animation.
         */
        boolean animateNewRows = true;
        boolean showInfo;
        String contactName;
        private LayoutInflater inflater;
        /**
         * Overwritten on every bindView, so these fields only hold the values of the row bound
         * most recently.
         */
        String phoneNumber, callType, callId;

        public CallLogAdapter(Context context, boolean showInfo, Cursor c, boolean toggle) {
            super(context, c, 0);
            inflater = LayoutInflater.from(context);
            this.showInfo = showInfo;
            this.toggle = toggle;
        }

        @Override
        public int getCount() {
            // Reports zero rows when no cursor is attached, so the list shows as empty instead of
            // asking a null cursor for its count.
            return getCursor() == null ? 0 : super.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // The row views are looked up once here and stored in the row's tag, so bindView only
            // reads the holder and never searches the view tree again.
            View view = inflater.inflate(R.layout.recent_fragment, viewGroup, false);

            MissedCallViewHolder callLogViewHolder = new MissedCallViewHolder();

            callLogViewHolder.nameText = (TextView) view.findViewById(R.id.name);
            callLogViewHolder.numberText = (TextView) view.findViewById(R.id.number);
            callLogViewHolder.dateText = (TextView) view.findViewById(R.id.date);
            callLogViewHolder.callTypeIcon = (ImageView) view.findViewById(R.id.calltype);
            callLogViewHolder.aboutButton = (LinearLayout) view.findViewById(R.id.about);
            callLogViewHolder.deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
            callLogViewHolder.aboutLayout = (LinearLayout) view.findViewById(R.id.about_layout);
            callLogViewHolder.deleteImageLayout = (LinearLayout) view.findViewById(R.id.del_img_lay);
            callLogViewHolder.dialLayout = (LinearLayout) view.findViewById(R.id.test);
            view.setTag(callLogViewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            MissedCallViewHolder viewHolder = (MissedCallViewHolder) view.getTag();

            // The name comes from the call log's cached name when present. Otherwise a contact
            // lookup by number is tried, and a row with neither shows "Unknown".
            phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            contactName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
            callId = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));

            viewHolder.numberText.setText(phoneNumber);
            if (contactName != null) {
                viewHolder.nameText.setText(contactName);
            } else {
                contactName = lookupContactName(context,
                        cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                viewHolder.nameText.setText(contactName);
            }

            if (contactName == null) {
                viewHolder.nameText.setText("Unknown");
            }

            // The icon's tag is reset on every bind because recycled rows keep their old tag. Only
            // type "3" rows get the marker string, and the check below turns their name and number
            // red. Every other type is reset to black.
            viewHolder.callTypeIcon.setTag("null");
            if (callType.equals("1")) {
                viewHolder.callTypeIcon.setImageResource(R.drawable.callincomingicon);
            } else if (callType.equals("2")) {
                viewHolder.callTypeIcon.setImageResource(R.drawable.callicon);
            } else if (callType.equals("3")) {
                viewHolder.callTypeIcon.setImageResource(R.drawable.callendicon);
                viewHolder.callTypeIcon.setTag("2130837595");
            } else {
                viewHolder.callTypeIcon.setImageResource(R.drawable.callendicon);
            }

            // The tag was set just above, so this check always passes. The color choice depends
            // only on the marker string.
            if (viewHolder.callTypeIcon.getTag() != null) {
                if (viewHolder.callTypeIcon.getTag().toString().equals("2130837595")) {
                    viewHolder.numberText.setTextColor(Color.RED);
                    viewHolder.nameText.setTextColor(Color.RED);
                } else {
                    viewHolder.numberText.setTextColor(Color.BLACK);
                    viewHolder.nameText.setTextColor(Color.BLACK);
                }
            }
            // Today's date and the call's date are both formatted as dd-MMM-yyyy and compared as
            // text. For example, a call at 09:15 today shows "09:15 AM", while a call from an
            // earlier day shows its date, such as "03-Mar-2021".
            SimpleDateFormat datetoday = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar calendar = Calendar.getInstance();
            String currentDate = datetoday.format(calendar.getTime());

            SimpleDateFormat datelog = new SimpleDateFormat("dd-MMM-yyyy");
            String dateString = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
            String date = datelog.format(new Date(Long.parseLong(dateString)));
            SimpleDateFormat timelog = new SimpleDateFormat("hh:mm a");
            String time = timelog.format(new Date(Long.parseLong(dateString)));
            if (currentDate.equalsIgnoreCase(date)) {
                viewHolder.dateText.setText(time);
            } else {
                viewHolder.dateText.setText(date);
            }

            if (toggle) {
                toggle = false;
            } else {
                toggle = true;
            }
            // The cursor's position is saved on the info button. The click listeners read it back
            // to move the shared cursor to this row before reading its columns.
            viewHolder.aboutButton.setTag(cursor.getPosition());
            // Visibility is set in both branches below as well. A recycled row therefore always
            // ends with exactly one of the delete and info controls showing.
            viewHolder.deleteLayout.setVisibility(View.GONE);
            viewHolder.aboutLayout.setVisibility(View.VISIBLE);
            if (showInfo) {
                viewHolder.deleteLayout.setVisibility(View.GONE);
                viewHolder.aboutLayout.setVisibility(View.VISIBLE);
            } else {
                if (animateNewRows) {
                    Animation pullInAnimation =
                            AnimationUtils.loadAnimation(context, R.anim.pull_in_from_right);
                    pullInAnimation.setRepeatCount(0);
                    viewHolder.deleteLayout.startAnimation(pullInAnimation);
                }
                viewHolder.deleteLayout.setVisibility(View.VISIBLE);
                viewHolder.aboutLayout.setVisibility(View.GONE);
            }
            // A new listener is attached on every bind, each holding this adapter's cursor and
            // this row's holder.
            viewHolder.aboutButton.setOnClickListener(new ItemClickListener(cursor, viewHolder));

            viewHolder.dialLayout.setOnClickListener(new CallClickListener(cursor, viewHolder));

            viewHolder.deleteLayout.setOnClickListener(new DeleteClickListener(cursor, viewHolder, context));
        }

        /**
         * Queries the contacts phone lookup for the number, URI-encoded, and returns the display
         * name of the first match. It returns null when nothing matches. The lookup cursor is
         * closed before returning.
         */
        private String lookupContactName(Context context, String number) {
            String[] projection = {PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER};

            Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    projection, null, null, null);
            String name = null;
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
            return name;
        }

        class ItemClickListener implements View.OnClickListener {
            final Cursor cursor;
            final MissedCallViewHolder viewHolder;

            ItemClickListener(Cursor cursor, MissedCallViewHolder viewHolder) {
                this.cursor = cursor;
                this.viewHolder = viewHolder;
            }

            @Override
            public void onClick(View v) {
                // The bind position is restored first because the shared cursor was left wherever
                // the last bind or click moved it.
                cursor.moveToPosition((Integer) viewHolder.aboutButton.getTag());
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                // Unlike bindView, this path does not fall back to a contact lookup, so a row
                // shown under a contact name can still pass "Unknown" to the detail screen.
                if (name == null)
                    name = "Unknown";
                String calltype = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                String callId = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String dateString = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                String date = sdf.format(new Date(Long.parseLong(dateString)));
                SimpleDateFormat timef = new SimpleDateFormat("hh:mm a");
                String time = timef.format(new Date(Long.parseLong(dateString)));
                String duration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));

                openCallDetail(number, name, calltype, callId, time, date, duration);
            }
        }

        class CallClickListener implements View.OnClickListener {
            final Cursor cursor;
            final MissedCallViewHolder viewHolder;

            CallClickListener(Cursor cursor, MissedCallViewHolder viewHolder) {
                this.cursor = cursor;
                this.viewHolder = viewHolder;
            }

            @Override
            public void onClick(View v) {
                // Only the number column is needed. Repositioning is still required because the
                // cursor is shared across rows.
                cursor.moveToPosition((Integer) viewHolder.aboutButton.getTag());
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                dialNumber(number);
            }
        }


        class DeleteClickListener implements View.OnClickListener {
            final Cursor cursor;
            final MissedCallViewHolder viewHolder;
            final Context context;

            DeleteClickListener(Cursor cursor, MissedCallViewHolder viewHolder, Context context) {
                this.cursor = cursor;
                this.viewHolder = viewHolder;
                this.context = context;
            }

            @Override
            public void onClick(View v) {
                // Animations stay off for the rest of this adapter's life, so the rows rebound
                // after the delete do not replay the pull-in.
                animateNewRows = false;
                cursor.moveToPosition((Integer) viewHolder.aboutButton.getTag());
                final String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                final Animation pushOutAnimation =
                        AnimationUtils.loadAnimation(context, R.anim.push_out_to_right);
                pushOutAnimation.setRepeatCount(0);
                viewHolder.deleteLayout.startAnimation(pushOutAnimation);

                // The 600 ms delay lets the push-out animation play before the row is hidden,
                // deleted and the list requeried. The row id is taken now, in the runnable's
                // constructor, while the cursor still points at this row.
                viewHolder.deleteLayout.postDelayed(new DeleteRunnable(cursor), 600);
            }

            class DeleteRunnable implements Runnable {
                final Cursor cursor;
                // Read at the click, while onClick has the shared cursor on this row: by the time
                // this runs, 600 ms later, another click or bind may have moved it.
                final String _id;
                DeleteRunnable(Cursor cursor) {
                    this.cursor = cursor;
                    _id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                }
                @Override
                public void run() {
                    viewHolder.deleteLayout.setVisibility(View.GONE);
                    try {
                        ContentResolver contentResolver = context.getContentResolver();
                        Uri uri = Uri.parse("content://call_log/calls");
                        String strWhere = "_id=?";
                        if (contentResolver != null) {
                            // The delete needs write access to the call log. Any exception is
                            // caught, shown as a toast, and the refresh below still runs.
                            contentResolver.delete(uri, strWhere, new String[]{_id});
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "Call not deleted!", Toast.LENGTH_SHORT).show();
                    }

                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_CALL_LOG)
                            == PackageManager.PERMISSION_GRANTED) {

                        // The existing adapter's cursor is changed rather than the adapter
                        // rebuilt, so the adapter keeps its mode and animateNewRows stays false.
                        // changeCursor closes the old cursor.
                        callLogCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.DATE, null,
                                CallLog.Calls.DATE + " DESC");
                        callLogAdapter.changeCursor(callLogCursor);
                    }
                }
            }
        }
    }



    /**
     * Works out a duration text and a type label from the call's raw type and duration. It then
     * opens the contact detail screen when the number maps to a contact lookup key, or the
     * call-log detail screen otherwise.
     */
    private void openCallDetail(String number, String name, String callType, String callId, String calltime, String callDate, String callDuration) {

        String contactLookup = ContactLookupHelper.getLookupKey(getContext(), String.valueOf(number));

        // The URI is built before the branch below, but only the contact-detail path uses it.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactLookup);

        String durationText = "";
        {
            // Splits the duration string, in seconds, into hours, minutes and seconds. For
            // example, 3725 gives 1 hour, 125 % 60 minutes = 2, and 5 seconds, shown as
            // "01:02:05". A duration of 125 has no hours and shows as "02:05".
            int hours = Integer.parseInt(callDuration) / 3600;
            int minutes = (Integer.parseInt(callDuration) % 3600) / 60;
            int seconds = Integer.parseInt(callDuration) % 60;

            if (hours == 0)
                durationText = String.format("%02d:%02d", minutes, seconds);
            else
                durationText = String.format("%02d:%02d:%02d", hours, minutes, seconds);


            // Type "3" clears the duration text. Types "2" and "1" become "Canceled" when all
            // three parts are zero. Any other type keeps an empty label.
            String callTypeLabel = "";
            if (callType.equals("3")) {
                callTypeLabel = "Missed";
                durationText = "";
            } else if (callType.equals("2")) {
                callTypeLabel = "Outgoing Call";
                if (hours == 0 && minutes == 0 && seconds == 0) {
                    callTypeLabel = "Canceled";

                }
            } else if (callType.equals("1")) {
                callTypeLabel = "Incoming Call";
                if (hours == 0 && minutes == 0 && seconds == 0) {
                    callTypeLabel = "Canceled";

                }
            }
            // When contactLookup is the empty string, the call-log detail screen receives the
            // row's fields as strings. The "" + prefix turns a null value into the text "null"
            // instead of a missing extra.
            if (contactLookup == "") {
                Intent intent = new Intent(getContext(), CalllogDetailActivity.class);
                intent.putExtra("name", "" + name);
                intent.putExtra("number", "" + number);
                intent.putExtra("con_id", "" + callId);
                intent.putExtra("call_dur", "" + durationText);
                intent.putExtra("calltype", "" + callTypeLabel);
                intent.putExtra("conConnectTime", calltime);
                intent.putExtra("conConnectDate", callDate);
                startActivity(intent);

            } else {
                // A known contact opens its contact detail screen through the lookup URI. The back
                // label and initial bottom value are passed along with the call's duration, label,
                // time and date.
                Intent intent = new Intent(getContext(), ContactDetailActivity.class);
                intent.setData(lookupUri);
                intent.putExtra("backlabel", "Recents");
                intent.putExtra("initbottom", "2");
                intent.putExtra("call_dur", "" + durationText);
                intent.putExtra("calltype", "" + callTypeLabel);
                intent.putExtra("conConnectTime", calltime);
                intent.putExtra("conConnectDate", callDate);
                startActivity(intent);
            }
        }
        resetState();
        // The slide-in transition is applied after startActivity, in the branch shown above, so it
        // affects the activity just launched.
        getActivity().overridePendingTransition(R.anim.myslideleft, R.anim.hold);
    }

    /**
     * Places a call through ACTION_CALL after recording the number as the last dialed one. The SIM
     * slot is chosen from the dual-SIM preferences.
     */
    private void dialNumber(String number) {
        // An empty number only shows a toast and returns, so nothing is saved and no call intent
        // is sent.
        if (number.equals("")) {
            Toast.makeText(getActivity(), "Number is not available !", Toast.LENGTH_SHORT).show();
            return;
        }

        getActivity();
        // commit writes the preference synchronously before the call starts, so the last dialed
        // number is stored even if the activity is left right away.
        settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastdialednumber", number);
        editor.commit();
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The number is URI-encoded so characters such as '#' stay part of the tel: URI.
        intent.setData(Uri.parse("tel:"+Uri.encode(number)));

        //dual sim work
        dualSimEnabled = settings.getBoolean("offondualsimservice", false);
        alwaysAskSim = settings.getBoolean("offonalwaysask", false);
        sim1Enabled = settings.getBoolean("offonsim1", false);
        sim2Enabled = settings.getBoolean("offonsim2", false);

        // With dual SIM off, slot 0 is always used. With always-ask on, the dialog's item index
        // picks the slot, 0 for "SIM 1" and 1 for "SIM 2". Otherwise the sim1 flag picks slot 0,
        // and slot 1 is used when that flag is false. The sim2 flag is never consulted.
        if (!dualSimEnabled) {
            intent.putExtra("com.android.phone.extra.slot", 0);
            intent.putExtra("simSlot", 0);
            startActivity(intent);
        } else {
            if(alwaysAskSim){
                CharSequence options[] = new CharSequence[] {"SIM 1", "SIM 2"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select SIM");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same intent object is completed and started from the dialog
                        // callback, so in this branch the call starts only after the user picks a
                        // SIM.
                        intent.putExtra("com.android.phone.extra.slot", which);
                        intent.putExtra("simSlot", which);
                        startActivity(intent);
                    }
                });
                builder.show();
            }
            else{
                if (sim1Enabled) {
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
        //dual sim work ends

        getActivity().overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
    }
}
