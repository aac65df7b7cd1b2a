package unnamed;

/**
 * The platform's telephony interface, as returned by TelephonyManager's hidden getITelephony.
 * The call screens use it only to hang up.
 */
public interface ITelephony {
	boolean endCall();
}
