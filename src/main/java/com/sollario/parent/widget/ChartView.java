package com.sollario.parent.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.sollario.parent.model.UseTimeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of the box's use time: a title, a legend, and one line per UseTimeBean in its
 * colour, its values (hours) plotted in order against a shared vertical scale.
 */
public class ChartView extends View {

	private List<UseTimeBean> mBeans = new ArrayList<UseTimeBean>();
	private String mTitle = "";
	/**
	 * Screen density from getScreen; sizes below are in dp.
	 */
	private float mDensity;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context) {
		super(context);
		mDensity = context.getResources().getDisplayMetrics().density;
		mTextPaint.setColor(Color.DKGRAY);
		mAxisPaint.setColor(Color.LTGRAY);
		mLinePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Reads the activity's screen metrics, which set the text and line sizes.
	 */
	public void getScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
	}

	/**
	 * Sets the lines and the title; call invalidate afterwards.
	 */
	public void SetInfo(List<UseTimeBean> beans, String title) {
		mBeans = beans != null ? beans : new ArrayList<UseTimeBean>();
		mTitle = title != null ? title : "";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = 12 * mDensity;
		mTextPaint.setTextSize(textSize);
		mAxisPaint.setStrokeWidth(1 * mDensity);
		mLinePaint.setStrokeWidth(2 * mDensity);

		int width = getWidth();
		int height = getHeight();
		float top = textSize * 2.5f;
		float left = mTextPaint.measureText("00.0") + 6 * mDensity;
		float right = width - 10 * mDensity;
		float bottom = height - textSize * 1.8f;

		// title, and the legend to its right
		canvas.drawText(mTitle, left, textSize * 1.2f, mTextPaint);
		float legendX = left + mTextPaint.measureText(mTitle) + 16 * mDensity;
		for (UseTimeBean bean : mBeans) {
			String name = bean.getName() != null ? bean.getName() : "";
			mLinePaint.setColor(bean.getColor());
			canvas.drawLine(legendX, textSize * 0.8f, legendX + 16 * mDensity, textSize * 0.8f, mLinePaint);
			legendX += 20 * mDensity;
			canvas.drawText(name, legendX, textSize * 1.2f, mTextPaint);
			legendX += mTextPaint.measureText(name) + 12 * mDensity;
		}

		// shared scale: the largest value rounded up to a whole hour
		int count = 0;
		double max = 0;
		List<double[]> series = new ArrayList<double[]>();
		for (UseTimeBean bean : mBeans) {
			double[] values = parse(bean.getTime());
			series.add(values);
			count = Math.max(count, values.length);
			for (double v : values) {
				max = Math.max(max, v);
			}
		}
		max = Math.max(1, Math.ceil(max));

		// horizontal grid lines with their values
		int steps = 4;
		for (int i = 0; i <= steps; i++) {
			float y = bottom - (bottom - top) * i / steps;
			canvas.drawLine(left, y, right, y, mAxisPaint);
			String label = format(max * i / steps);
			canvas.drawText(label, left - mTextPaint.measureText(label) - 4 * mDensity,
					y + textSize / 3, mTextPaint);
		}
		canvas.drawLine(left, top, left, bottom, mAxisPaint);
		if (count == 0) {
			return;
		}

		// points are spread evenly and numbered from 1 below the axis
		float stepX = count > 1 ? (right - left) / (count - 1) : 0;
		int labelEvery = Math.max(1, (int) Math.ceil(count * mTextPaint.measureText("00 ") / (right - left)));
		for (int i = 0; i < count; i += labelEvery) {
			String label = String.valueOf(i + 1);
			float x = left + stepX * i;
			canvas.drawText(label, x - mTextPaint.measureText(label) / 2, bottom + textSize * 1.3f, mTextPaint);
		}

		for (int s = 0; s < series.size(); s++) {
			double[] values = series.get(s);
			mLinePaint.setColor(mBeans.get(s).getColor());
			float lastX = 0, lastY = 0;
			for (int i = 0; i < values.length; i++) {
				float x = left + stepX * i;
				float y = (float) (bottom - (bottom - top) * values[i] / max);
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, mLinePaint);
				}
				canvas.drawCircle(x, y, 2.5f * mDensity, mLinePaint);
				lastX = x;
				lastY = y;
			}
		}
	}

	/**
	 * Values as numbers.
	 */
	private static double[] parse(String[] time) {
		if (time == null) {
			return new double[0];
		}
		double[] values = new double[time.length];
		for (int i = 0; i < time.length; i++) {
			values[i] = Double.parseDouble(time[i].trim());
		}
		return values;
	}

	private static String format(double value) {
		if (value == Math.floor(value)) {
			return String.valueOf((long) value);
		}
		return String.format("%.1f", value);
	}
}
