/*
 * A single row of seven ColorSwatchView children, each coloured from the fixed palette by its
 * index, with at most one selected at a time. onMeasure splits the width into equal square cells
 * and onLayout centres the row. A click on an unselected swatch moves the selection to it and
 * reports its position and palette colour to the ColorClickCallback.
 */
package com.pelraro.ledshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.pelraro.ledshop.device.CommonUtils;

public class StaticColorLo extends ViewGroup {
   /**
    * Indexed by child position; there must be at least as many entries as children, since
    * bindClickListeners reads palette[i] for each child.
    */
   private static final int[] palette = new int[]{-65536, -16711936, -16776961, -256, -65281, -16711681, -1};
   private ColorClickCallback colorCallback;
   private float gap;
   private int itemSize;
   private int selectedIndex = -1;

   public StaticColorLo(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init(context);
   }

   private void bindClickListeners() {
      int n = this.getChildCount();

      for(int i = 0; i < n; ++i) {
         ColorSwatchView csv = (ColorSwatchView)this.getChildAt(i);
         // Goes through ColorSwatchView.setBackgroundColor, which sets the swatch's fill colour.
         csv.setBackgroundColor(palette[i]);
         csv.setOnClickListener(new StaticColorLo.ColorClickListener(i));
      }

   }

   private void init(Context context) {
      this.addView(new ColorSwatchView(context));
      this.addView(new ColorSwatchView(context));
      this.addView(new ColorSwatchView(context));
      this.addView(new ColorSwatchView(context));
      this.addView(new ColorSwatchView(context));
      this.addView(new ColorSwatchView(context));
      this.addView(new ColorSwatchView(context));
      this.gap = TypedValue.applyDimension(1, 1.0F, context.getResources().getDisplayMetrics());
      this.bindClickListeners();
   }

   public void clearSelection() {
      // Deselects the swatch without calling the callback.
      if (-1 != this.selectedIndex) {
         this.getChildAt(this.selectedIndex).setSelected(false);
         this.selectedIndex = -1;
      }

   }

   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      int w = this.getWidth();
      int h = this.getHeight();
      int pl = this.getPaddingLeft();
      int pr = this.getPaddingRight();
      int pt = this.getPaddingTop();
      int total = this.getChildCount();
      // The width left after the cells and gaps, halved to centre the row inside the padding.
      int startX = (int)((w - (this.itemSize * total + (total - 1) * this.gap) - pl - pr) / 2.0F);

      for(int i = 0; i < total; ++i) {
         View child = this.getChildAt(i);
         int childWidth = child.getMeasuredWidth();
         int childHeight = child.getMeasuredHeight();
         int xi = (int)((float)(pl + startX) + (float)i * ((float)this.itemSize + this.gap));
         // Centres each cell vertically; because onMeasure makes the height equal to itemSize,
         // this offset is 0 for full-size cells.
         int yi = pt + (h - childHeight) / 2;
         child.layout(xi, yi, xi + childWidth, yi + childHeight);
      }

   }

   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int w = CommonUtils.measureSize(widthMeasureSpec);
      int actualWidth = w - this.getPaddingLeft() - this.getPaddingRight();
      int total = this.getChildCount();

      // Equal squares that fill the width minus the gaps, floored: with 360 px, no padding and a 2
      // px gap, (360 - 12) / 7 = 49.7 gives 49, and onLayout then centres the spare (360 - 355) /
      // 2 = 2 px.
      this.itemSize = (int)Math.floor((double)(((float)actualWidth - (float)(total - 1) * this.gap) / total));
      int specForChild = MeasureSpec.makeMeasureSpec(this.itemSize, MeasureSpec.EXACTLY);

      for(int i = 0; i < total; ++i) {
         this.getChildAt(i).measure(specForChild, specForChild);
      }

      // The height is exactly one cell; vertical padding is not added.
      this.setMeasuredDimension(w, this.itemSize);
   }

   public void setOnItemClickListener(StaticColorLo.ColorClickCallback cb) {
      this.colorCallback = cb;
   }

   public interface ColorClickCallback {
      void onColorClick(View view, int position, int color);
   }

   private class ColorClickListener implements OnClickListener {
      private int position;

      ColorClickListener(int position) {
         this.position = position;
      }

      public void onClick(View v) {
         // Tapping the swatch that is already selected does nothing, so the callback fires only
         // when the selection changes.
         if (StaticColorLo.this.selectedIndex != this.position) {
            if (-1 != StaticColorLo.this.selectedIndex) {
               StaticColorLo.this.getChildAt(StaticColorLo.this.selectedIndex).setSelected(false);
            }

            v.setSelected(true);
            StaticColorLo.this.selectedIndex = this.position;
            if (StaticColorLo.this.colorCallback != null) {
               StaticColorLo.this.colorCallback.onColorClick(v, this.position, StaticColorLo.palette[this.position]);
            }
         }

      }
   }
}
