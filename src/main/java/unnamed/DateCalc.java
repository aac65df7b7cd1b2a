package unnamed;

import java.util.Calendar;

/**
 * Calendar steps for the date picker. DAY moves a time by whole days in local time.
 */
public class DateCalc {

	public interface DateCalculator {
		long add(long time, int days);
	}

	public static final DateCalculator DAY = new DayCalculator();

	static class DayCalculator implements DateCalculator {
		@Override
		public long add(long time, int days) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			calendar.add(Calendar.DAY_OF_MONTH, days);
			return calendar.getTimeInMillis();
		}
	}
}
