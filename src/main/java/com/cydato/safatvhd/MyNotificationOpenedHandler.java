/*
 * Handles a tapped OneSignal notification by choosing a screen from the "activityToBeOpened" value
 * in its additional data. For each screen it copies payload fields into intent extras and marks
 * the intent with GetBack "noti", so those screens return to MainActivity on back. "link" opens
 * the "Hello" value as an address instead, and a missing or unknown value opens MainActivity. A
 * notification without additional data opens nothing. Whatever the data, a tapped action button is
 * then logged by its ID.
 */
package com.cydato.safatvhd;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cydato.safatvhd.app.AppController;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        String activityToBeOpened;

        if (data != null) {
            // The null fallback makes a missing key fall through to the final else, which opens
            // MainActivity.
            activityToBeOpened = data.optString("activityToBeOpened", null);
            if (activityToBeOpened != null && activityToBeOpened.equals("webviewNotfication")) {
                Log.i("OneSignalExample", "customkey set with value: " + activityToBeOpened);
                Intent intent = new Intent(AppController.getContext(), WebviewNotfication.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
                // context, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // getString throws at the first missing key, so later extras are skipped but the
                // screen still starts; for example a payload without "showHide" gets no GetBack
                // either, and back then just closes the screen.
                try {
                    intent.putExtra("datam",data.getString("Hello"));
                    intent.putExtra("showHide",data.getString("showHide"));

                    intent.putExtra("GetBack","noti");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                AppController.getContext().startActivity(intent);
            }

            else if (activityToBeOpened != null && activityToBeOpened.equals("EmbedPlay")) {
                Log.i("OneSignalExample", "customkey set with value: " + activityToBeOpened);
                Intent intent = new Intent(AppController.getContext(), EmbedPlayer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    intent.putExtra("datam",data.getString("Hello"));
                    intent.putExtra("name",data.getString("nameFA"));
                    intent.putExtra("nameen",data.getString("nameEN"));
                    intent.putExtra("image",data.getString("Image"));
                    intent.putExtra("showHide",data.getString("showHide"));

                    intent.putExtra("GetBack","noti");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                AppController.getContext().startActivity(intent);
            }
            else if (activityToBeOpened != null && activityToBeOpened.equals("DirectPlay")) {
                Log.i("OneSignalExample", "customkey set with value: " + activityToBeOpened);
                // DirectPlay puts the "Hello" value under the "embed" extra rather than "datam".
                Intent intent = new Intent(AppController.getContext(), DirekLinkV.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    intent.putExtra("embed",data.getString("Hello"));
                    intent.putExtra("name",data.getString("nameFA"));
                    intent.putExtra("nameen",data.getString("nameEN"));
                    intent.putExtra("image",data.getString("Image"));
                    intent.putExtra("showHide",data.getString("showHide"));

                    intent.putExtra("GetBack","noti");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                AppController.getContext().startActivity(intent);
            }
            else if (activityToBeOpened != null && activityToBeOpened.equals("giko")) {
                Log.i("OneSignalExample", "customkey set with value: " + activityToBeOpened);
                // Giko splits and decodes both "datam" and "token", so a payload missing either
                // one leaves Giko without a value it needs.
                Intent intent = new Intent(AppController.getContext(), Giko.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    intent.putExtra("datam",data.getString("Hello"));
                    intent.putExtra("name",data.getString("nameFA"));
                    intent.putExtra("nameen",data.getString("nameEN"));
                    intent.putExtra("image",data.getString("Image"));
                    intent.putExtra("token",data.getString("token"));
                    intent.putExtra("showHide",data.getString("showHide"));

                    intent.putExtra("GetBack","noti");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                AppController.getContext().startActivity(intent);
            }
            else if (activityToBeOpened != null && activityToBeOpened.equals("Stream")) {
                Log.i("OneSignalExample", "customkey set with value: " + activityToBeOpened);
                // The Stream branch copies the most fields, including code, token and action.
                Intent intent = new Intent(AppController.getContext(), MainStream.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    intent.putExtra("datam",data.getString("Hello"));
                    intent.putExtra("name",data.getString("nameFA"));
                    intent.putExtra("nameen",data.getString("nameEN"));
                    intent.putExtra("image",data.getString("Image"));
                    intent.putExtra("code",data.getString("code"));
                    intent.putExtra("token",data.getString("token"));
                    intent.putExtra("action",data.getString("action"));
                    intent.putExtra("showHide",data.getString("showHide"));

                    intent.putExtra("GetBack","noti");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                AppController.getContext().startActivity(intent);
            }
            else if (activityToBeOpened != null && activityToBeOpened.equals("link")) {

                try {
                    // "Hello" holds the address opened with ACTION_VIEW. An address that no app
                    // opens is dropped.
                    String value = data.getString("Hello");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    AppController.getContext().startActivity(intent);
                    Log.v(value, "Received notification while app was on foreground");
                }catch (JSONException | ActivityNotFoundException e){
                    e.printStackTrace();
                }

            }
            else {

                Intent intent = new Intent(AppController.getContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                AppController.getContext().startActivity(intent);
            }
        }

        // ActionTaken means one of the notification's buttons was pressed rather than its body;
        // this check runs even when no screen was opened above.
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

            if (result.action.actionID.equals("ActionOne")){
            } else if(result.action.actionID.equals("ActionTwo")){
            }
        }
    }
}
