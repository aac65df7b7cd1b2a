package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One day in the date picker's row, from its first to its last millisecond in local time. It
 * starts on today.
 */
public class PageItem extends TextView {
	private long startTime;
	private long endTime;

	public PageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTime(System.currentTimeMillis());
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Shows the day that holds time.
	 */
	public void setTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		startTime = calendar.getTimeInMillis();
		endTime = DateCalc.DAY.add(startTime, 1) - 1;
		setText(new SimpleDateFormat("EEE\nd MMM").format(new Date(startTime)));
	}

	public void copyFrom(PageItem item) {
		setTime(item.getStartTime());
	}
}
