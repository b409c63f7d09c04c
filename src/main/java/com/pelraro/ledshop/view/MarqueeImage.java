/*
 * Shows one bitmap twice, stacked in a vertical LinearLayout inside a ScrollView, and provides
 * ObjectAnimators that slide both copies upward in a loop to form a scrolling marquee. The bitmap
 * is loaded at construction from the path stored in StatusCache, or from a preset path when none
 * is stored, and updateImage can swap it later. The animators exist only after the inner layout's
 * first changed layout pass; they reach the caller through AnimatorsListener or getAnimators, and
 * the caller starts them. getPixelsColor separately reads the bitmap as lists of ARGB pixels
 * sampled along lines tilted by the view's rotation.
 */
package com.pelraro.ledshop.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MarqueeImage extends ScrollView {
    private ScrollImageLayout imageLayout;

    /**
     * The current image; setImage replaces it, and both inner ImageViews are given this same
     * instance.
     */
    private Bitmap bitmap;

    public MarqueeImage(Context context) {
        super(context);
        initViews();
    }

    public MarqueeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        setHorizontalScrollBarEnabled(false);
        String imagePath = (String)StatusCache.getInstance().getStatus(getContext(), "STATUS_CUR_CUSTOM_IMG");
        // When CommonUtils.isNotEmpty rejects the stored path, the preset is used.
        if (!CommonUtils.isNotEmpty(imagePath)){
            imagePath = Constants.DEFAULT_PRESET_IMAGE;
        }
        setImage(imagePath);
        // setImage must run first, because the inner layout creates its ImageViews only when the
        // bitmap is non-null.
        imageLayout = new ScrollImageLayout(getContext(), bitmap);
        addView(imageLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void setImage(String path){
        // Paths outside the asset folder are decoded as files; a failed decode switches to the
        // preset path, which the next block loads when it is an asset URI.
        if (!path.startsWith("file:///android_asset/")){
            bitmap = BitmapFactory.decodeFile(path);
            if (null == bitmap){
                path = Constants.DEFAULT_PRESET_IMAGE;
            }
        }
        if (path.startsWith("file:///android_asset/")){
            // AssetManager.open takes a path relative to the asset folder, so the URI prefix is
            // stripped; if opening fails, the previous bitmap is restored.
            path = path.substring("file:///android_asset/".length());
            Bitmap tmp = bitmap;
            try (InputStream in = getContext().getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = tmp;
            }
        }
    }

    public void updateImage(String path){
        if (null != this.imageLayout){
            this.imageLayout.refreshImage(path);
        }
    }

    /**
     * Returns null until the inner layout has had a layout pass with a change.
     */
    public ObjectAnimator[] getAnimators(){
        if (null != this.imageLayout){
            return this.imageLayout.getAnimatorPair();
        }
        return null;
    }

    public int getBitmapWidth(){
        if (null != bitmap){
            return bitmap.getWidth();
        }
        return 0;
    }

    // Samples the bitmap's pixels along lines tilted by the view's current rotation.
    public List<List<Integer>> getPixelsColor(){
        // Returns null when there is no bitmap; otherwise h lists of w pixels for near-horizontal
        // angles, and h lists of h pixels for the other angles.
        List<List<Integer>> colorPixels = null;
        Bitmap bitmap;
        if (null != (bitmap = this.bitmap)){
            // Rotation in whole degrees; values outside 0 to 360 fall through to the second
            // branch.
            int r = Math.round(getRotation());
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            double half = w / 2.0;

            colorPixels = new ArrayList<>(h);
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            // From 135 to 315 degrees, each sampled line is read in reverse order.
            boolean isOverHalfR = r >= 135 && r <= 315;
            if ((r >= 0 && r <= 45) || (r > 135 && r <= 225) || (r > 315 && r <= 360)){
                double angleL = 360 - r;
                // Radians and tangent are both rounded to four decimals with rounding mode 4,
                // BigDecimal.ROUND_HALF_UP, so angles of 0, 180 or 360 degrees give a tangent of
                // exactly 0.
                double rr =  new BigDecimal(Math.toRadians(angleL)).setScale(4, 4).doubleValue();
                double tan = new BigDecimal(Math.tan(rr)).setScale(4, 4).doubleValue();
                int max = w > 1 ? w - 1 : 0;
                double rowPos;
                int nearestRow, row, rowStart;
                if (!isOverHalfR){
                    for (int rw = 0; rw < h; rw++){
                        List<Integer> tmp = new ArrayList<>(w);
                        for (int ln = 0; ln <= max; ln++){
                            // Row for column ln of output line rw: the line has slope tan around
                            // the centre column half, and is shifted down by half plus rw.
                            rowPos = ln * tan - half * tan + half + rw;
                            nearestRow = (int)Math.round(rowPos);
                            // Negative rows wrap: with h = 4, -2 becomes -2 % 4 + 4 + 1 = 3, and
                            // when tan is not positive the next step lowers a non-zero row by one,
                            // giving 2.
                            nearestRow = nearestRow < 0 ? nearestRow % h + h + 1 : nearestRow;
                            row = nearestRow;

                            row = tan > 0 ? row : (0 == row ? row : --row);
                            // The remainder folds rows past the bottom back to the top, which
                            // keeps rowStart + ln within the pixel array.
                            row %= h;

                            rowStart = row * w;
                            tmp.add(pixels[rowStart + ln]);
                        }
                        colorPixels.add(tmp);
                    }
                } else {
                    for (int rw = 0; rw < h; rw++){
                        List<Integer> tmp = new ArrayList<>(w);
                        for (int ln = max; ln >= 0; ln--){
                            rowPos = ln * tan - half * tan + half + rw;
                            nearestRow = (int)Math.round(rowPos);
                            nearestRow = nearestRow < 0 ? nearestRow % h + h + 1 : nearestRow;
                            row = nearestRow;

                            row = tan > 0 ? row : (0 == row ? row : --row);
                            row %= h;

                            rowStart = row * w;
                            tmp.add(pixels[rowStart + ln]);
                        }
                        colorPixels.add(tmp);
                    }
                }
            } else {
                // The remaining angles are shifted by 90 degrees and traced down the rows instead,
                // with tan giving the column offset per row.
                r += 90;
                int max = h > 1 ? h - 1 : 0;
                double angleL = r;
                double rr =  new BigDecimal(Math.toRadians(angleL)).setScale(4, 4).doubleValue();
                double tan = new BigDecimal(Math.tan(rr)).setScale(4, 4).doubleValue();
                double columnPos;
                int column, rowSolid, row, rowStart;
                if (!isOverHalfR){
                    for (int ln = 0; ln < h; ln++){
                        max = h > 1 ? h - 1 : 0;
                        List<Integer> tmp = new ArrayList<>(h);
                        // Each output line ln covers h consecutive rows starting at row ln, read
                        // from bottom to top here; rows past h - 1 wrap through row % h below.
                        for (int rw = ln + max; rw >= ln; rw--){
                            // The line runs through the centre of the h rows and w columns shown
                            // stretched to a square, so each row moves it tan * w / h columns.
                            columnPos = (rw - ln - (h - 1) / 2.0) * tan * w / h + (w - 1) / 2.0;
                            // Example with a 9 by 9 image at 60 degrees: 150 degrees gives a tan
                            // of about -0.577, so columnPos is 6.31 where rw equals ln and 1.69
                            // where rw is ln + 8, which round to columns 6 and 2.
                            column = (int)Math.round(columnPos);

                            rowSolid = rw < 0 ? rw % h + h + 1 : rw;

                            // As in the first branch, a tangent that is not positive lowers a
                            // non-zero row by one.
                            row = tan > 0 ? rowSolid : (0 == rowSolid ? rowSolid : --rowSolid);

                            rowStart = row % h * w;
                            tmp.add(pixels[rowStart + column]);
                        }
                        colorPixels.add(tmp);
                    }
                } else {
                    for (int ln = 0; ln < h; ln++){
                        max = h > 1 ? h - 1 : 0;
                        List<Integer> tmp = new ArrayList<>(h);
                        // The same path as above, read from top to bottom.
                        for (int rw = ln; rw <= (ln + max); rw++){
                            columnPos = (rw - ln - (h - 1) / 2.0) * tan * w / h + (w - 1) / 2.0;
                            column = (int)Math.round(columnPos);

                            rowSolid = rw < 0 ? rw % h + h + 1 : rw;

                            row = tan > 0 ? rowSolid : (0 == rowSolid ? rowSolid : --rowSolid);
                            rowStart = row % h * w;
                            tmp.add(pixels[rowStart + column]);
                        }
                        colorPixels.add(tmp);
                    }
                }
            }
        }
        return colorPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = CommonUtils.measureSize(widthMeasureSpec);
        int height = CommonUtils.measureSize(heightMeasureSpec);

        // The child is measured directly with this view's own specs rather than through
        // ScrollView's measuring.
        imageLayout.measure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are reported as unhandled, so dragging does not scroll the view through
        // onTouchEvent.
        return false;
    }

    public void setOnAnimInitListener(AnimatorsListener listener){
        // A listener registered before the first layout pass receives the first pair; a later one
        // receives only pairs built after another changed layout.
        if (null != this.imageLayout){
            this.imageLayout.setAnimListener(listener);
        }
    }

    private class ScrollImageLayout extends LinearLayout{
        /**
         * Set to the layout's measured width in onMeasure and used as the distance each animator
         * travels.
         */
        private int scrollDistance;
        private ImageView first, second;
        /**
         * Rebuilt on each changed layout and never started in this class.
         */
        private ObjectAnimator animatorFirst, animatorSecond;
        private AnimatorsListener animListener;

        public ScrollImageLayout(Context context, Bitmap bitmap) {
            super(context);
            setupImages(context, bitmap);
        }

        private void setupImages(Context context, Bitmap bitmap){
            setOrientation(VERTICAL);
            if (null != bitmap){
                first = new ImageView(context);
                second = new ImageView(context);
                first.setScaleType(ImageView.ScaleType.FIT_XY);
                second.setScaleType(ImageView.ScaleType.FIT_XY);

                first.setImageBitmap(bitmap);
                second.setImageBitmap(bitmap);

                addView(first);
                addView(second);
            }
        }

        private void createAnimators(){
            // Both images move up by scrollDistance in 2.5 s at a linear rate. The second image
            // sits one height below the first, so it takes the first one's place each cycle.
            animatorFirst = ObjectAnimator.ofFloat(first, "translationY", 0f, -scrollDistance);
            animatorFirst.setDuration(2500);
            animatorFirst.setRepeatCount(ValueAnimator.INFINITE);
            animatorFirst.setRepeatMode(ValueAnimator.RESTART);
            animatorFirst.setInterpolator(null);

            animatorSecond = ObjectAnimator.ofFloat(second, "translationY", 0f, -scrollDistance);
            animatorSecond.setDuration(2500);
            animatorSecond.setRepeatCount(ValueAnimator.INFINITE);
            animatorSecond.setRepeatMode(ValueAnimator.RESTART);
            animatorSecond.setInterpolator(null);

            // The listener receives each new pair, which has already replaced the stored fields.
            if (null != this.animListener){
                this.animListener.onAnimatorsReady(new ObjectAnimator[]{animatorFirst, animatorSecond});
            }
        }

        public void refreshImage(String imagePath){
            // Empty paths keep the current image; otherwise both views get whatever bitmap
            // setImage leaves, including its fallbacks.
            if (CommonUtils.isNotEmpty(imagePath)){
                setImage(imagePath);
                first.setScaleType(ImageView.ScaleType.FIT_XY);
                second.setScaleType(ImageView.ScaleType.FIT_XY);
                first.setImageBitmap(bitmap);
                second.setImageBitmap(bitmap);
            }
        }

        public ObjectAnimator[] getAnimatorPair(){
            if (null != animatorFirst && null != animatorSecond){
                return new ObjectAnimator[]{animatorFirst, animatorSecond};
            }
            return null;
        }

        void setAnimListener(AnimatorsListener animListener){
            this.animListener = animListener;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final int width = getWidth();
            final int height = getHeight();
            final int count = getChildCount();

            int rl, rt, rr, rb;
            View image;
            for (int i = 0; i < count; i++){
                image = getChildAt(i);
                int imageWidth = image.getMeasuredWidth();
                int imageHeight = image.getMeasuredHeight();
                // Each image is centred horizontally and stacked i heights below a vertically
                // centred slot; with a 200 px layout and 200 px images, the copies sit at 0 to 200
                // and 200 to 400.
                rl = (width - imageWidth) / 2;
                rt = i * imageHeight + (height - imageHeight) / 2;
                rr = rl + imageWidth;
                rb = rt + imageHeight;
                image.layout(rl, rt, rr, rb);
            }

            // changed is true on the first pass and whenever the size or position changes, so each
            // such pass makes a new pair and replaces the stored animators.
            if (changed){
                createAnimators();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = CommonUtils.measureSize(widthMeasureSpec);
            int height = CommonUtils.measureSize(heightMeasureSpec);
            scrollDistance = width;

            // Both images are measured with the parent's specs; without a bitmap there are none.
            if (null != first){
                first.measure(widthMeasureSpec, heightMeasureSpec);
                second.measure(widthMeasureSpec, heightMeasureSpec);
            }

            setMeasuredDimension(width, height);
        }
    }

    public interface AnimatorsListener{
        void onAnimatorsReady(ObjectAnimator[] animators);
    }

}
