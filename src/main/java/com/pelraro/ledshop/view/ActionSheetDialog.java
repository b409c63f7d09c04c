/*
 * Bottom-anchored action sheet built on Dialog: a list of string items plus a cancel button, with
 * slide-in and slide-out animations. Items added through addItem feed an ArrayAdapter, which gives
 * each row a top, middle, bottom or single background by its position. A tapped item is reported
 * to the ActionSheetListener and the sheet closes, and any cancel reaches the listener's onCancel.
 * Closing goes through the overridden dismiss, which plays the hide animation and ends the real
 * dialog only when that animation finishes, using the dismissing flag to ignore repeat calls
 * meanwhile.
 */
package com.pelraro.ledshop.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.ledshop.R;

public class ActionSheetDialog extends Dialog {
   private ListView listView;
   private TextView cancelButton;
   private View sheetView;
   private Animation showAnimation;
   private Animation hideAnimation;
   private ArrayAdapter<String> adapter;
   private ActionSheetListener actionListener;
   /**
    * Set while the hide animation runs so repeated dismiss calls do not restart it; cleared once
    * the real dismissal has happened.
    */
   private boolean dismissing;

   public ActionSheetDialog(Context context) {
      super(context, R.style.TransparentDialog);
      this.getWindow().setGravity(80);
      this.initViews(context);
   }

   /**
    * Calls Dialog's own dismiss, bypassing the animated override, so it must only run after the
    * hide animation; resetting the flag lets the sheet be shown and closed again later.
    */
   private void finishDismiss() {
      super.dismiss();
      this.dismissing = false;
   }

   private void loadAnimations(Context context) {
      this.showAnimation = AnimationUtils.loadAnimation(context, R.anim.action_sheet_in);
      this.hideAnimation = AnimationUtils.loadAnimation(context, R.anim.action_sheet_out);
      // The end of the hide animation is what actually closes the dialog; without this callback
      // the animated dismiss would never finish.
      this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
         public void onAnimationEnd(Animation animation) {
            ActionSheetDialog.this.finishDismiss();
         }

         public void onAnimationRepeat(Animation animation) {
         }

         public void onAnimationStart(Animation animation) {
         }
      });
   }

   private void initViews(Context context) {
      this.sheetView = View.inflate(context, R.layout.lo_action_sheet, null);
      this.cancelButton = this.sheetView.findViewById(R.id.id_action_sheet_menu_cancel);
      this.listView = this.sheetView.findViewById(R.id.id_action_sheet_menu_items);
      this.adapter = new ArrayAdapter<String>(context, R.layout.lo_action_sheet_item) {
         // Picks a background by row position so the list reads as one rounded group: with 3
         // items, row 0 gets the top drawable, row 1 the middle one and row 2 the bottom one,
         // while a lone item gets the single one.
         private void applyBackground(int position, View view) {
            int totalCount = this.getCount();
            int resId;
            if (totalCount == 1) {
               resId = R.drawable.menu_item_single;
            } else {
               resId = position == 0 ? R.drawable.menu_item_top : (position == totalCount - 1 ? R.drawable.menu_item_bottom : R.drawable.menu_item_middle);
            }

            view.setBackgroundResource(resId);
         }

         public View getView(int position, View convertView, ViewGroup parent) {
            // An ArrayAdapter built with only a layout id expects that layout to be a TextView and
            // fills it with the item string.
            View view = super.getView(position, convertView, parent);
            this.applyBackground(position, view);
            return view;
         }
      };
      this.listView.setAdapter(adapter);
      // Dialog.cancel fires the cancel listener registered below and then calls dismiss, so this
      // path is also animated.
      this.cancelButton.setOnClickListener(v -> onCancelClick(v));
      this.listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
      this.setOnCancelListener(dialog -> onCancel(dialog));
      this.setContentView(this.sheetView);
      this.loadAnimations(context);
   }

   private void onCancelClick(View v) {
      this.cancel();
   }

   private void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
      // With no listener set, a tapped item is neither reported nor closes the sheet.
      if (this.actionListener != null) {
         this.actionListener.onItemSelected(position, adapter.getItem(position));
         this.dismiss();
      }

   }

   private void onCancel(DialogInterface dialog) {
      if (this.actionListener != null) {
         this.actionListener.onCancel();
      }

   }

   /**
    * Returns this so several items can be chained before show.
    */
   public ActionSheetDialog addItem(String item) {
      this.adapter.add(item);
      return this;
   }

   public void dismiss() {
      if (!this.dismissing) {
         this.dismissing = true;
         // The dialog stays on screen until the animation's end callback runs finishDismiss.
         this.sheetView.startAnimation(this.hideAnimation);
      }

   }

   public void setActionListener(ActionSheetListener listener) {
      this.actionListener = listener;
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key code 82 is consumed here and closes the sheet through the animated dismiss instead of
      // the default key handling.
      if (keyCode == 82) {
         this.dismiss();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   public void show() {
      // Refreshes the rows so the position-based backgrounds match the final item count before the
      // sheet appears.
      this.adapter.notifyDataSetChanged();
      super.show();
      this.sheetView.startAnimation(this.showAnimation);
   }

   public interface ActionSheetListener {
      void onCancel();

      void onItemSelected(int position, String item);
   }
}
