/*
 * Draws a LineChart with four hourly step values onto a recording canvas and checks where the
 * point circles land. PointCanvas keeps only circles painted in the data set's circle colour, so
 * other circles are ignored. The test then checks the x spacing against the 25 hour labels and the
 * y positions against the 0-2000 axis.
 */
package com.albevia.budiu.framework.charting.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.albevia.budiu.framework.charting.data.Entry;
import com.albevia.budiu.framework.charting.data.LineData;
import com.albevia.budiu.framework.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LineChartTest {

	/** Records the centres of the point circles (drawn in the data set's circle colour). */
	private static class PointCanvas extends Canvas {
		final ArrayList<float[]> points = new ArrayList<float[]>();

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			// Matching the colour set at setCircleColor keeps only the data points.
			if (paint.getColor() == 0xff00eaff) {
				points.add(new float[] { cx, cy });
			}
		}
	}

	/** The health page shows each hour's steps at its hour and at its height on a 0-2000 axis. */
	@Test
	public void drawsEachStepValueAtItsHourAndHeight() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LineChart chart = new LineChart(activity);
		activity.setContentView(chart);

		int[] steps = { 0, 1000, 2000, 500 };
		ArrayList<String> xVals = new ArrayList<String>();
		// 25 labels, 0:00 to 24:00, fix the number of x slots.
		for (int i = 0; i <= 24; i++) {
			xVals.add(i + ":00");
		}
		ArrayList<Entry> entries = new ArrayList<Entry>();
		for (int i = 0; i < steps.length; i++) {
			// Each value goes at x index i, so value 500 sits at hour 3.
			entries.add(new Entry(steps[i], i));
		}
		LineDataSet set = new LineDataSet(entries, "DataSet 1");
		set.setCircleColor(0xff00eaff);
		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(set);
		chart.setData(new LineData(xVals, sets));
		chart.animateX(1500);
		chart.getAxisLeft().setAxisMaxValue(2000f);
		chart.getAxisRight().setAxisMaxValue(2000f);
		chart.getAxisLeft().setLabelCount(4);
		chart.getAxisRight().setDrawLabels(false);
		// The 1500 ms animation ends before 1600 ms of looper time, so every point is drawn at
		// full position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

		PointCanvas canvas = new PointCanvas();
		chart.draw(canvas);

		assertEquals(steps.length, canvas.points.size());
		float x0 = canvas.points.get(0)[0];
		// The spacing between hour 0 and hour 1 is the width of one x slot.
		float step = canvas.points.get(1)[0] - x0;
		assertTrue(step > 0);
		// 25 hour labels span the chart, so hour 3 is an eighth of the way across
		assertEquals(x0 + 3 * step, canvas.points.get(3)[0], 0.01f);
		// Even the last label, hour 24, must fit inside the chart.
		assertTrue(x0 + 24 * step <= chart.getWidth());
		// Screen y grows downward, so 0 steps is the largest y and 2000 the smallest.
		float bottom = canvas.points.get(0)[1];
		float top = canvas.points.get(2)[1];
		assertTrue(top < bottom);
		// 1000 is half of 2000, so it sits midway between the two.
		assertEquals((bottom + top) / 2f, canvas.points.get(1)[1], 0.01f);
		// 500 is a quarter of 2000, so it is a quarter of the way up from the bottom.
		assertEquals(bottom - (bottom - top) / 4f, canvas.points.get(3)[1], 0.01f);
	}
}
