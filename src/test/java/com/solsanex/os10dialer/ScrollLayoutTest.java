/*
 * Drives a ScrollLayout of five PageItem day cells under Robolectric. After aligning to a time or
 * dragging, it checks which day each cell covers, the horizontal scroll offset and the last time
 * passed to the scroll listener. setUp builds, aligns and lays out a fresh strip for each test,
 * and drag feeds the strip synthetic touch streams.
 */
package com.solsanex.os10dialer;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solsanex.os10dialer.datepicker.ScrollLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DateCalc;
import unnamed.PageItem;

@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutTest {

	private ScrollLayout strip;
	private long noon;
	/**
	 * Every time the scroll listener reports, in order; the tests read only the last entry.
	 */
	private final List<Long> reported = new ArrayList<Long>();

	/** Five 100 px days in a 300 px strip, aligned to noon on 12 June 2024 before it is laid out. */
	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		strip = new ScrollLayout(context, null);
		for (int i = 0; i < 5; i++) {
			strip.addView(new PageItem(context, null), new LinearLayout.LayoutParams(100, 80));
		}
		strip.setOnScrollListener(new ScrollLayout.ScrollListener() {
			@Override
			public void onScroll(long time) {
				reported.add(time);
			}
		});
		Calendar calendar = Calendar.getInstance();
		calendar.set(2024, Calendar.JUNE, 12, 12, 0, 0);
		noon = calendar.getTimeInMillis();
		strip.alignToItem(noon, 0);
		strip.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		strip.layout(0, 0, 300, 80);
	}

	private PageItem item(int i) {
		return (PageItem) strip.getChildAt(i);
	}

	/** Asserts the items show the days from `from` days after 12 June onwards, one after another. */
	private void assertDays(int from) {
		for (int i = 0; i < 5; i++) {
			// Testing the noon of each expected day, not its midnight, keeps the check clear of
			// the boundaries between neighbouring cells.
			long day = DateCalc.DAY.add(noon, from + i);
			assertTrue("item " + i, item(i).getStartTime() <= day && day <= item(i).getEndTime());
		}
	}

	private void drag(int fromX, int toX) {
		long t = 0;
		strip.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
		// Steps by 10 px, so fromX - toX must be a multiple of 10 or the loop never ends; the loop
		// stops before sending toX, which the extra MOVE below delivers.
		for (int x = fromX; x != toX; x += fromX < toX ? 10 : -10) {
			t += 500;
			strip.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, 40, 0));
		}
		strip.dispatchTouchEvent(MotionEvent.obtain(0, t + 500, MotionEvent.ACTION_MOVE, toX, 40, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, t + 1000, MotionEvent.ACTION_UP, toX, 40, 0));
	}

	@Test
	public void showsConsecutiveDaysAroundAlignedTime() {
		assertDays(-2);
		// Noon is the middle of cell 2 (200 to 300 px), pixel 250; centring it in the 300 px view
		// gives scroll 250 - 150 = 100.
		assertEquals(100, strip.getScrollX());
		assertEquals("Wed\n12 Jun", item(2).getText().toString());

		long evening = DateCalc.DAY.add(noon, 20) + 6 * 3600 * 1000;
		strip.alignToItem(evening, 0);
		assertDays(18);
		// 18:00 is three quarters through cell 2, pixel 275, so the scroll is 275 - 150 = 125.
		assertEquals(125, strip.getScrollX());
	}

	@Test
	public void draggingShiftsDaysBothWays() {
		drag(200, 130);
		assertDays(-1);
		// Dragging 70 px left would give scroll 170; instead the days move on by one cell and the
		// scroll drops by 100 to 70. The view centre, 70 + 150 = 220, is 0.2 into 13 June, which
		// is noon + 0.7 day.
		assertEquals(70, strip.getScrollX());
		assertEquals(noon + 7 * 86400000L / 10, (long) reported.get(reported.size() - 1), 1000);

		drag(100, 250);
		assertDays(-3);
		// Dragging 150 px right gives 70 - 150 = -80, which becomes 120 as the days move back two
		// cells; the centre, 270, is 0.7 into 11 June, which is noon - 0.8 day.
		assertEquals(120, strip.getScrollX());
		assertEquals(noon - 8 * 86400000L / 10, (long) reported.get(reported.size() - 1), 1000);
	}
}
