package com.obdera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Full-screen image that zooms in from the thumbnail it was opened from and back out to it. While
 * a transform runs the image moves between the thumbnail's rectangle (cropped to fill it) and the
 * whole image fitted in the view, and the black background fades with it.
 */
public class SmoothImageView extends ImageView {
	public static final int STATE_TRANSFORM_IN = 1;
	public static final int STATE_TRANSFORM_OUT = 2;

	public interface TransformListener {
		/**
		 * @param mode STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT
		 */
		void onTransformComplete(int mode);
	}

	private int originalWidth;
	private int originalHeight;
	private int originalLocationX;
	private int originalLocationY;
	/** The running transform, 0 when none. */
	private int state;
	/** 0 shows the image in the thumbnail's place, 1 fitted in the view. */
	private float fraction = 1f;
	private ValueAnimator animator;
	private TransformListener transformListener;
	private final int[] location = new int[2];
	private final RectF from = new RectF();
	private final RectF to = new RectF();

	public SmoothImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * The thumbnail's size and its position on the screen.
	 */
	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		originalWidth = width;
		originalHeight = height;
		originalLocationX = locationX;
		originalLocationY = locationY;
	}

	public void transformIn() {
		startTransform(STATE_TRANSFORM_IN, 0f, 1f);
	}

	public void transformOut() {
		startTransform(STATE_TRANSFORM_OUT, fraction, 0f);
	}

	public void setOnTransformListener(TransformListener transformListener) {
		this.transformListener = transformListener;
	}

	private void startTransform(final int mode, float start, float end) {
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
		}
		state = mode;
		fraction = start;
		animator = ValueAnimator.ofFloat(start, end);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				state = 0;
				invalidate();
				if (transformListener != null) {
					transformListener.onTransformComplete(mode);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb((int) (255 * fraction), 0, 0, 0));
		Drawable d = getDrawable();
		if (state == 0) {
			// After a zoom-out the image stays hidden until the screen closes.
			if (fraction > 0) {
				super.onDraw(canvas);
			}
			return;
		}
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		getLocationOnScreen(location);
		from.set(originalLocationX - location[0], originalLocationY - location[1],
				originalLocationX - location[0] + originalWidth, originalLocationY - location[1] + originalHeight);
		float fromScale = Math.max(originalWidth / dw, originalHeight / dh);
		float toScale = Math.min(getWidth() / dw, getHeight() / dh);
		to.set((getWidth() - dw * toScale) / 2, (getHeight() - dh * toScale) / 2,
				(getWidth() + dw * toScale) / 2, (getHeight() + dh * toScale) / 2);
		float scale = fromScale + (toScale - fromScale) * fraction;
		float centerX = from.centerX() + (to.centerX() - from.centerX()) * fraction;
		float centerY = from.centerY() + (to.centerY() - from.centerY()) * fraction;
		canvas.save();
		canvas.clipRect(from.left + (to.left - from.left) * fraction, from.top + (to.top - from.top) * fraction,
				from.right + (to.right - from.right) * fraction, from.bottom + (to.bottom - from.bottom) * fraction);
		canvas.translate(centerX - dw * scale / 2, centerY - dh * scale / 2);
		canvas.scale(scale, scale);
		d.draw(canvas);
		canvas.restore();
	}
}
