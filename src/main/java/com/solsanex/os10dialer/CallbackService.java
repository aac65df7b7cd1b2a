/*
 * Handles action intents on IntentService's worker thread, one at a time. "callback" removes the
 * app's notification, saves the number as the last dialed one, then either calls on a SIM slot
 * chosen from settings or hands the number to MainActivity for a choice. "text" opens an SMS
 * composer for the number while holding a wake lock with the keyguard disabled. "whatsapp" opens a
 * WhatsApp chat, or the store page if WhatsApp is not installed. Every branch broadcasts
 * ACTION_CLOSE_SYSTEM_DIALOGS, and other actions do nothing.
 */
package com.solsanex.os10dialer;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.Toast;

public class CallbackService extends IntentService {

	SharedPreferences preferences;
	
	/**
	 * These defaults are replaced from settings before the callback branch reads them.
	 */
	boolean dualSimEnabled =true, alwaysAsk =true, sim1Selected = false, sim2Selected = false;
	
    /**
     * Overwritten by each handled intent.
     */
    String phoneNumber;

    /**
     * A constructor is required, and must call the super constructor with a
     * name for the worker thread.
     */
    public CallbackService()
    {
        super(CallbackService.class.getSimpleName());
    }

    
    
    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, 
     * IntentService stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        final String action = intent.getAction();
        if ("callback".equals(action))
        {
            dismissNotification();
            getBaseContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            phoneNumber = intent.getStringExtra("phoneNo");
            
            
	        // commit writes synchronously, which is acceptable because this runs on the worker
	        // thread.
	        preferences = getSharedPreferences("settings",MODE_PRIVATE);
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString("lastdialednumber", phoneNumber);
	        editor.commit();

            Intent callIntent =  new Intent(Intent.ACTION_CALL);
            // Uri.encode escapes URI syntax characters, so "*123#" becomes "tel:*123%23".
            callIntent.setData(Uri.parse("tel:"+Uri.encode(phoneNumber)));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            
            
            // Slot choice: dual-SIM off gives slot 0; on with always-ask sends the number to
            // MainActivity as callbackno; on with sim1 gives slot 0; otherwise slot 1, including
            // when neither SIM flag is set.
            dualSimEnabled =preferences.getBoolean("offondualsimservice", false);
            alwaysAsk = preferences.getBoolean("offonalwaysask", false);
            sim1Selected = preferences.getBoolean("offonsim1", false);
            sim2Selected = preferences.getBoolean("offonsim2", false);

            if (!dualSimEnabled)
            {
                // The same slot index goes under two extra keys; 0 is SIM 1.
                callIntent.putExtra("com.android.phone.extra.slot", 0); //Sim1
                callIntent.putExtra("simSlot", 0); //Sim1
    					
    			startActivity(callIntent);
            }
            else	
	        	if(alwaysAsk)
	        	{
	    			Intent simChoiceIntent = new Intent(getBaseContext(), MainActivity.class);
	    			simChoiceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    			simChoiceIntent.putExtra("callbackno", phoneNumber);
	    			startActivity(simChoiceIntent);
	        	}
	        	else
	        		if(sim1Selected)
	    	        {
	                    callIntent.putExtra("com.android.phone.extra.slot", 0); //Sim1
	                    callIntent.putExtra("simSlot", 0); //Sim1
	        					
	        			startActivity(callIntent);
	    	        }
	    	        else
	    	        {
	                    callIntent.putExtra("com.android.phone.extra.slot", 1); //Sim2
	                    callIntent.putExtra("simSlot", 1); //Sim2
	        			
	        			startActivity(callIntent);
	    	        } 
        }
        else if ("text".equals(action))
        {
        	getBaseContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            phoneNumber = intent.getStringExtra("phoneNo");
            
            
            KeyguardManager keyGuardManager = (KeyguardManager) getSystemService(
                    KEYGUARD_SERVICE);
            // Disables the keyguard and holds a wake lock while the composer is started on a
            // locked, dark device; both are given back once it is started, so the lock returns.
            KeyguardManager.KeyguardLock keyGuardLock = keyGuardManager.newKeyguardLock("MyKeyguardLock");
            keyGuardLock.disableKeyguard();

            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");

            wakeLock.acquire();
            
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"+phoneNumber));
			smsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(smsIntent);
			wakeLock.release();
			keyGuardLock.reenableKeyguard();
        }
        else if ("whatsapp".equals(action))
        {
            // Same removal broadcast as dismissNotification, sent inline.
            Intent removeIntent = new Intent("com.ios.caller.screen.sprite.coc.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
            removeIntent.putExtra("command", "remove_own_notification");
            sendBroadcast(removeIntent);

            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");

            // The wake lock turns the screen on while the chat opens and is released right after.
            wakeLock.acquire();
            getBaseContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            phoneNumber = intent.getStringExtra("phoneNo");
            openWhatsAppChat(phoneNumber);
            wakeLock.release();
        }
    }
    /**
     * Drops a single leading 0, so "0712345678" becomes "712345678", then sends the smsto URI to
     * the WhatsApp package. Nothing is opened here when isPackageInstalled returns false.
     */
    private void openWhatsAppChat(String number) {

        if(isPackageInstalled("com.whatsapp"))
        {
            if(number.startsWith("0"))
            {
                // removing first digit from string
                number = number.substring(1);
            }

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+number));

            sendIntent.setPackage("com.whatsapp");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sendIntent);
        }
    }

    /**
     * Returns true when the package is found. On NameNotFoundException it also shows a toast and
     * opens the WhatsApp store page whatever the argument, so it suits only the com.whatsapp
     * check.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this,"WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.whatsapp"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            return false;
        }
    }
    /**
     * Asks the app's notification listener, through this custom action and "command" extra, to
     * remove the app's own notification.
     */
    public void dismissNotification(){
        Intent intent =new Intent("com.ios.caller.screen.sprite.coc.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        intent.putExtra("command", "remove_own_notification");
        sendBroadcast(intent);
    }
}
