package com.pelraro.ledshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.StatusCache;

import java.util.List;

/**
 * The custom page's turnable image: a looping MarqueeImage under a round SquareCircleView mask,
 * centred inside a CircularSliderView ring. Turning the ring rotates the image.
 */
public class MyRotateLayout extends FrameLayout {
    private CircularSliderView ring;
    // Holds the image and its mask. It is not rotated, so it clips the turned image's corners.
    private FrameLayout imageHolder;
    private MarqueeImage marqueeImage;
    private int currentAngle;
    private float imageGap;
    private OnAngleChangeListener angleChangeListener;

    public interface OnAngleChangeListener {
        void onAngleChanged(int angle, List<List<Integer>> list);
    }

    public MyRotateLayout(Context context) {
        super(context);
        initViews(context);
    }

    public MyRotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The space between the ring's inner edge and the image.
        imageGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

        imageHolder = new FrameLayout(context);
        marqueeImage = new MarqueeImage(context);
        imageHolder.addView(marqueeImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageHolder.addView(new SquareCircleView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(imageHolder, new LayoutParams(0, 0, Gravity.CENTER));

        // The ring is added last, so it takes touches first and its inner circle (drawn in
        // not-scroll mode) shows over the mask's corners.
        ring = new CircularSliderView(context);
        addView(ring, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Restores the angle CustomFragment saved; unknown (-1) means 0.
        currentAngle = StatusCache.getInstance().getIntStatus(context, "STATUS_CUR_CUSTOM_IMG_ANGLE", 0).intValue();
        ring.setAngle(currentAngle);
        marqueeImage.setRotation(currentAngle);
        ring.setOnChangeListener((view, progress, angle) -> onRingChanged(angle));
    }

    private void onRingChanged(int angle) {
        // The ring reports on every touch move, also when the angle stays the same.
        if (angle == currentAngle) {
            return;
        }
        currentAngle = angle;
        marqueeImage.setRotation(angle);
        if (angleChangeListener != null) {
            angleChangeListener.onAngleChanged(angle, marqueeImage.getPixelsColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = CommonUtils.measureSize(widthMeasureSpec);
        int height = CommonUtils.measureSize(heightMeasureSpec);
        // Square, by the shorter side; an unbounded side (0) takes the other one.
        int size = width == 0 ? height : (height == 0 ? width : Math.min(width, height));
        int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // The ring is measured first, because its inner radius decides the image size.
        ring.measure(sizeSpec, sizeSpec);
        int imageSize = Math.max(0, (int) (2 * (ring.getInnerRadius() - imageGap)));
        // The circle shown in not-scroll mode hugs the image's edge.
        ring.setInnerRingRadius(imageSize / 2 + (int) (imageGap / 3));
        LayoutParams lp = (LayoutParams) imageHolder.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;
        super.onMeasure(sizeSpec, sizeSpec);
    }

    public void setText(String path) {
        marqueeImage.updateImage(path);
    }

    public List<List<Integer>> getPixelsColorArray() {
        return marqueeImage.getPixelsColor();
    }

    public int getBitmapWidth() {
        return marqueeImage.getBitmapWidth();
    }

    public void setNotScrollMode(boolean notScrollMode) {
        ring.setNotScrollMode(notScrollMode);
    }

    public void setOnAnimInitListener(MarqueeImage.AnimatorsListener listener) {
        marqueeImage.setOnAnimInitListener(listener);
    }

    public void setOnAngleChangeListener(OnAngleChangeListener listener) {
        this.angleChangeListener = listener;
    }
}
