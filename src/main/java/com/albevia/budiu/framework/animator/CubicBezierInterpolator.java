package com.albevia.budiu.framework.animator;

import android.view.animation.Interpolator;

/**
 * CSS-style cubic-bezier easing through (0,0), (x1,y1), (x2,y2) and (1,1). The input time is the
 * curve's x; the curve parameter is solved for it and the curve's y is returned.
 */
public class CubicBezierInterpolator implements Interpolator {

	private final double cx, bx, ax;
	private final double cy, by, ay;

	public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
		cx = 3.0 * x1;
		bx = 3.0 * (x2 - x1) - cx;
		ax = 1.0 - cx - bx;
		cy = 3.0 * y1;
		by = 3.0 * (y2 - y1) - cy;
		ay = 1.0 - cy - by;
	}

	@Override
	public float getInterpolation(float input) {
		return (float) sampleY(solveX(input));
	}

	private double sampleX(double t) {
		return ((ax * t + bx) * t + cx) * t;
	}

	private double sampleY(double t) {
		return ((ay * t + by) * t + cy) * t;
	}

	private double sampleDerivativeX(double t) {
		return (3.0 * ax * t + 2.0 * bx) * t + cx;
	}

	private double solveX(double x) {
		// Newton's method first, then bisection when the slope is too flat.
		double t = x;
		for (int i = 0; i < 8; i++) {
			double err = sampleX(t) - x;
			if (Math.abs(err) < 1e-6) {
				return t;
			}
			double d = sampleDerivativeX(t);
			if (Math.abs(d) < 1e-6) {
				break;
			}
			t -= err / d;
		}
		double lo = 0.0, hi = 1.0;
		t = x;
		if (t < lo) {
			return lo;
		}
		if (t > hi) {
			return hi;
		}
		while (lo < hi) {
			double v = sampleX(t);
			if (Math.abs(v - x) < 1e-6) {
				return t;
			}
			if (x > v) {
				lo = t;
			} else {
				hi = t;
			}
			t = (hi - lo) / 2.0 + lo;
			if (hi - lo < 1e-7) {
				break;
			}
		}
		return t;
	}
}
