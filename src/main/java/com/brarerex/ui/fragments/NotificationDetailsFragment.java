/*
 * Shows a push Event in a dialog without a title bar. newInstance passes the event as a
 * Serializable argument, onCreateView reads it back, and its title, subtitle and dates fill the
 * layout. The OK button dismisses the dialog.
 */
package com.brarerex.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.bible.model.Event;
import com.brarerex.utils.AppUtils;

public class NotificationDetailsFragment extends DialogFragment {

   public static NotificationDetailsFragment newInstance(Event pushEvent) {
      NotificationDetailsFragment detailsFragment = new NotificationDetailsFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("EXTRA_PUSH_EVENT", pushEvent);
      detailsFragment.setArguments(bundle);
      return detailsFragment;
   }

   /**
    * Returns null when there are no arguments or the key is absent, and onCreateView then leaves
    * every text view as inflated.
    */
   private Event getPushEvent() {
      Event pushEvent = null;
      Bundle bundle = getArguments();
      if (null != bundle && bundle.containsKey("EXTRA_PUSH_EVENT")) {
         pushEvent = (Event) bundle.getSerializable("EXTRA_PUSH_EVENT");
      }
      return pushEvent;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_notification_details, container, false);
      TextView titleText = (TextView) view.findViewById(R.id.titleTV);
      TextView descriptionText = (TextView) view.findViewById(R.id.descriptionTV);
      TextView startDateText = (TextView) view.findViewById(R.id.startDateTV);
      TextView endDateText = (TextView) view.findViewById(R.id.endDateTV);
      Button okButton = (Button) view.findViewById(R.id.okButton);
      okButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            dismiss();
         }
      });
      Event pushEvent = getPushEvent();
      if (null != pushEvent) {
         titleText.setText(pushEvent.getTitle());
         descriptionText.setText(pushEvent.getSubtitle());
         // The detail field holds the start date and the note holds the end date. Both are
         // converted from yyyy-MM-dd to dd-MMM-yyyy before being placed into their string
         // resources, and an end date is shown only when a start date is present.
         if (!TextUtils.isEmpty(pushEvent.getDetail())) {
            String startDate = getString(R.string.start_date, AppUtils.convertDateFormat("yyyy-MM-dd", "dd-MMM-yyyy",
                  pushEvent.getDetail()));
            startDateText.setText(startDate);
            if (!TextUtils.isEmpty(pushEvent.getNote())) {
               String endDate = getString(R.string.end_date,
                     AppUtils.convertDateFormat("yyyy-MM-dd", "dd-MMM-yyyy", pushEvent.getNote()));
               endDateText.setText(endDate);
            }
         }
      }
      return view;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      // The no-title feature is requested here because onCreateDialog runs before the dialog's
      // content is set, which requestFeature requires.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      return dialog;
   }
}
