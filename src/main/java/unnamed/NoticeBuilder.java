package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * A short notice shown as a Toast: up to 2 seconds it is LENGTH_SHORT, longer is LENGTH_LONG.
 */
public class NoticeBuilder {
	private Context context;
	private int duration;
	private CharSequence text;

	public static NoticeBuilder create(Context context) {
		NoticeBuilder builder = new NoticeBuilder();
		builder.context = context;
		return builder;
	}

	public NoticeBuilder setDuration(int seconds) {
		duration = seconds;
		return this;
	}

	public NoticeBuilder setText(CharSequence text) {
		this.text = text;
		return this;
	}

	public void show() {
		Toast.makeText(context, text, duration <= 2 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
}
