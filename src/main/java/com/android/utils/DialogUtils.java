/*
 * Builds the app's custom dialogs and a custom toast: spinner and horizontal progress dialogs,
 * one-, two- and three-button alerts, a numbered step instruction, a place prompt with an icon,
 * and three text-input prompts. Most builders follow the same sequence. They create or reuse a
 * Dialog, inflate a layout and stretch the window to fill the parent over a transparent
 * background, then look up the layout's views by id, fill in text and click handlers, show the
 * dialog, and finally rescale the text. Text sizes are pixel dimension resources multiplied by a
 * font factor from the default shared preferences, which is 1.0 when unset. The progress builders
 * return unshown wrappers that keep the dialog and its views for later updates, while the alert
 * and prompt builders show the dialog themselves.
 */
package com.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.miletor.sq.R;

/**
 * Static helpers for building the app's custom dialogs, progress dialogs and toasts.
 * All text sizes are scaled by the user's font size factor.
 */
public class DialogUtils {

    /**
     * Returns a empty Progress Dialog
     */
    public static final SpinnerProgressDialog getProgressDialog(Context context) {
        // Delegates with null title and null text, so the title falls back to the default title
        // string and the message view keeps whatever text its layout defines.
        return getProgressDialog(context, null, null);
    }

    /**
     * Initializes an ProgressDialog and returns the instance of it
     * Set the inputed String Dialogtext
     * and modify the text size of all text view elements After the user settings
     */
    public static final SpinnerProgressDialog getProgressDialog(Context context, String dialogText) {
        // The single string becomes the message, not the title; the title still falls back to the
        // default title string.
        return getProgressDialog(context, null, dialogText);
    }


    /**
     * Initializes an ProgressDialog and returns the instance of it
     * Set the inputed Strings Dialogtext, Dialogtitle 
     * and modify the text size of all text view elements After the user settings
     */
    public static final SpinnerProgressDialog getProgressDialog(Context context, String dialogTitle, String dialogText) {

        // A fresh dialog is created on every call; unlike the horizontal and alert builders, there
        // is no parameter for reusing an existing dialog.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);

        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView below or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the layout_* attributes of the layout's root, which
        // is why the window size is set explicitly right after.
        final View root = inflater.inflate(R.layout.rd_progress_dialog_spinning, null);

        dialog.setContentView(root);
        // Filling the parent on both axes lets the inflated layout, drawn over the transparent
        // background set next, decide where the visible box appears.
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The spinner can be closed with the back key; callers can change this later through
        // SpinnerProgressDialog.setCancelable.
        dialog.setCancelable(true);

        // These ids must exist in the inflated layout; otherwise findViewById returns null and the
        // setText calls below throw a NullPointerException.
        TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
        TextView messageView = (TextView) dialog.findViewById(R.id.message_text_view);

        // A null title never hides the view here, because the default title string is substituted;
        // a null message leaves the layout's own text in place.
        if (dialogTitle != null) {
            titleView.setText(dialogTitle);
        } else {
            titleView.setText(context.getString(R.string.dialog_default_title));
        }

        if (dialogText != null) {
            messageView.setText(dialogText);
        }
        
        // getDimensionPixelSize yields a whole number of pixels, which is widened to float so that
        // the factor can scale it without truncation.
        float deafultDialogTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
        // The same preference key and default of 1.0 are read by every builder. For example, a
        // factor of 1.25 turns a 20 px title size into 25 px.
        float fontSizeFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        deafultDialogTitleTextSize = deafultDialogTitleTextSize*fontSizeFactor;
        defaultTextSize = defaultTextSize*fontSizeFactor;
        
        // The unit is pixels because the values are already pixel sizes; the default sp unit would
        // scale them a second time by the display density.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultDialogTitleTextSize);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);

        // The wrapper keeps the dialog and both views so that later setTitle and setMessage calls
        // update these same views; the dialog is not shown yet.
        return new SpinnerProgressDialog(dialog, titleView, messageView);
    }

    /**
     * @see #getProgressDialog(Context, Dialog, String, String, String, OnClickListener)
     */
    public static HorizontalProgressDialog getProgressDialog(Context context, String dialogText, String dialogTitle,
            String progressButtonText, OnClickListener buttonOnClickListener) {
        // Passes a null dialog so that a new one is created. Note the argument order here is text
        // before title, the reverse of the three-argument spinner overload.
        return getProgressDialog(context, null, dialogText, dialogTitle, progressButtonText, buttonOnClickListener);
    }
    
    /**
     * Builds a horizontal progress dialog, either in a new dialog or in a caller-supplied one. It
     * has an optional center button, a maximum of 100 and a progress of 0, and it is returned
     * unshown inside a HorizontalProgressDialog.
     */
    public static HorizontalProgressDialog getProgressDialog(Context context, Dialog dia, String dialogText,
            String dialogTitle, String progressButtonText, OnClickListener buttonOnClickListener) {

        Dialog dialog;
        // A supplied dialog is reused, so a caller can switch one dialog's content to this
        // progress layout instead of opening a second window.
        if (dia == null) {
            dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        } else {
            dialog = dia;
        }

        // Only a newly created dialog gets the no-title request, because a reused dialog may
        // already have content, and requesting a feature after content is set throws.
        if (dia == null) {

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View root = inflater.inflate(R.layout.rd_progress_dialog_one_button, null);

        // setContentView replaces any earlier content of a reused dialog, so views from its
        // previous layout are no longer reachable through it.
        dialog.setContentView(root);
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Whether the dialog is new or reused, the back key cannot close it; only the button's
        // listener or code holding the wrapper can dismiss it.
        dialog.setCancelable(false);

        Button button = (Button) dialog.findViewById(R.id.button_center);

        // The button appears only when a label is given. The listener is attached as passed and is
        // not wrapped, so clicking does not dismiss the dialog unless the listener does so itself.
        if (progressButtonText != null) {
            button.setText(progressButtonText);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(buttonOnClickListener);

        } else {
            button.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
        TextView messageView = (TextView) dialog.findViewById(R.id.message_text_view);
        // The percent and values views are driven only through the wrapper's setProgress, which
        // rewrites both on every update.
        TextView percentView = (TextView) dialog.findViewById(R.id.percent_text_view);
        TextView detailsView = (TextView) dialog.findViewById(R.id.values_text_view);

        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);

        // The wrapper is built before the title, message, maximum and progress are set, so that
        // those values go through its setters and the percent and details text stay consistent.
        HorizontalProgressDialog horizontalDialog = new HorizontalProgressDialog(dialog, progressBar, titleView,
                messageView, percentView, detailsView);
        
        // Substituting the default title means setTitle never receives null from this builder, so
        // the title view always stays visible.
        if(dialogTitle==null){
            horizontalDialog.setTitle(context.getString(R.string.dialog_default_title));
        }else{
            horizontalDialog.setTitle(dialogTitle);
        }
        
        // A null message is allowed; TextView treats null as empty text.
        horizontalDialog.setMessage(dialogText);
        // setMax already refreshes the text using the bar's current value, and the explicit
        // setProgress(0) that follows also resets a reused bar. The result shows "0 %" and
        // "0/100".
        horizontalDialog.setMax(100);
        horizontalDialog.setProgress(0);
        
        
        // Four base sizes are read: the default text-view size for percent and details, the button
        // size, the dialog title size, and text_size_3 for the message.
        float deafultTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_text_view_default);
        float deafultButtonTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float deafultDialogTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
        float fontSizeFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        
        deafultTextSize = deafultTextSize*fontSizeFactor;
        deafultButtonTextSize = deafultButtonTextSize*fontSizeFactor;
        deafultDialogTitleTextSize = deafultDialogTitleTextSize*fontSizeFactor;
        defaultTextSize = defaultTextSize*fontSizeFactor;
        
        // Each view gets its own scaled size; the progress bar itself has no text and is left
        // unchanged.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultDialogTitleTextSize);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        percentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultTextSize);
        detailsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultTextSize);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        


        // The caller must call show() on the returned wrapper, since this builder never shows the
        // dialog.
        return horizontalDialog;
    }
    

   
 

    /**
     * @see #showAlertMessageSingleButton(Context, Dialog, String, String, OnDialogButtonClickListener, String)
     */
    public static Dialog showAlertMessage(Context context, Dialog dialog,
            String alertText) {
        // Uses the default title string and no listener, so the OK button simply dismisses the
        // dialog. A non-null dialog is reused, and its content is replaced.
        return showAlertMessage(context, dialog, context.getString(R.string.dialog_default_title), alertText, null);
    }

    /**
     * @see #showAlertMessageSingleButton(Context, Dialog, String, String, OnDialogButtonClickListener, String)
     */
    public static Dialog showAlertMessage(Context context,
            String alertText) {
        // Creates a new dialog with the default title and a dismiss-only OK button.
        return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), alertText, null);
    }

    /**
     * @see #showAlertMessageSingleButton(Context, Dialog, String, String, OnDialogButtonClickListener, String)
     */
    public static Dialog showAlertMessage(Context context, String titleText,
            String alertText) {
        // Creates a new dialog with a caller-chosen title; a null title hides the title view in
        // the final builder.
        return showAlertMessage(context, null, titleText, alertText, null);
    }

    /**
     * @see #showAlertMessageSingleButton(Context, Dialog, String, String, OnDialogButtonClickListener, String)
     */
    public static Dialog showAlertMessage(Context context, String alertText, OnDialogButtonClickListener listener) {
        // Uses the default title; the listener replaces the default dismiss, so it has to close
        // the dialog itself if that is wanted.
        return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), alertText, listener);
    }
    
    /**
     * @see #showAlertMessageSingleButton(Context, Dialog, String, String, OnDialogButtonClickListener, String)
     */
    public static Dialog showAlertMessage(Context context, Dialog dialog, String titleText, String alertText) {
        // Reuses the given dialog when non-null, with a dismiss-only OK button.
        return showAlertMessage(context, dialog, titleText, alertText, null);
    }
    
    /**
     * @see #showAlertMessageSingleButton(Context, Dialog, String, String, OnDialogButtonClickListener, String)
     */
    public static Dialog showAlertMessage(Context context, String titleText, String alertText, OnDialogButtonClickListener listener) {
        // Creates a new dialog with the given title and OK listener.
        return showAlertMessage(context, null, titleText, alertText, listener);
    }

    /**
     * @see #showAlertMessageSingleButton(Context, Dialog, String, String, OnDialogButtonClickListener, String)
     */
    public static Dialog showAlertMessage(Context context, Dialog dialog, String titleText, String alertText, OnDialogButtonClickListener listener) {
        // A null button label leaves the OK button with the text its layout defines.
        return showAlertMessageSingleButton(context, dialog, titleText, alertText, listener, null);
    }


    /**
     * Builds a new Alert Dialog only with a "OK" Button 
     * with on click listener that closes the dialog 
     * or calls the onDialogClick listener if one is handaled in
     * Option to set customized text for the ok button by inputting the string in okButtontText
     * Set the inputed titleText for the dialog text and a custom title
     * and modify the text size of all text view elements After the user settings
     */
    public static Dialog showAlertMessageSingleButton(Context context, Dialog dialog, String titleText, String alertText, OnDialogButtonClickListener listener, String okButtontText) {

        
        // Assigned in two branches, so it is not effectively final, which is why a final copy is
        // made before the click handler captures it.
        Dialog myDialog;
        
        if (dialog == null){
            // A new alert uses the platform dialog theme, whereas the progress builders use the
            // light no-title-bar theme.
            myDialog = new Dialog(context, android.R.style.Theme_Dialog);
        }else{
            myDialog = dialog;
        }

        // As in the progress builder, the feature request is limited to a new dialog because a
        // reused one may already have content.
        if (dialog == null) {
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setCancelable(false);
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must provide button_center, title_text_view and message_text_view, the ids
        // that are looked up below.
        final View root = inflater.inflate(R.layout.rd_message_dialog_one_button, null);

        myDialog.setContentView(root);
        myDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Applied to both new and reused dialogs, so the back key never closes an alert; only the
        // button can.
        myDialog.setCancelable(false);

        Button button;
        
        button= (Button) myDialog.findViewById(R.id.button_center);

        TextView titleView = (TextView) myDialog.findViewById(R.id.title_text_view);
        TextView messageView = (TextView) myDialog.findViewById(R.id.message_text_view);

        // Unlike the progress builders, a null title hides the view rather than falling back to a
        // default; the overloads supply the default title when they want one.
        if (titleText == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        // The message is set as plain text; only the two-button variant parses it as HTML.
        messageView.setText(alertText);
        // The OK label is overridden only when a label is given, so null keeps the layout's label.
        if(okButtontText!=null){
            button.setText(okButtontText);
        }

        // The anonymous click handler can only capture effectively final locals, so this copy
        // holds the dialog the handler passes on or dismisses.
        final Dialog finalDialog = myDialog;
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // With a listener, the dialog is not dismissed automatically; the listener
                // receives it and decides. Without one, a click just dismisses.
                if (listener != null)
                    listener.onClick(finalDialog);
                else
                    finalDialog.dismiss();
            }
        });
        
        // Show is called only when the dialog is not already visible, so a reused dialog that is
        // on screen keeps showing with its new content.
        if (!myDialog.isShowing())
            myDialog.show();
        
        // Sizes are applied after show(); setTextSize triggers a new layout, so the visible views
        // pick up the scaled sizes.
        float deafultButtonTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float deafultDialogTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
        float fontSizeFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        deafultButtonTextSize = deafultButtonTextSize*fontSizeFactor;
        deafultDialogTitleTextSize = deafultDialogTitleTextSize*fontSizeFactor;
        defaultTextSize = defaultTextSize*fontSizeFactor;
        
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultDialogTitleTextSize);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        
        // The dialog is returned so that the caller can dismiss it or pass it back in to reuse it
        // for a later alert.
        return myDialog;
    }

    /**
     * @see #showAlertMessage(Context, Dialog, String, String, OnDialogButtonClickListener,
     * OnDialogButtonClickListener, String, String)
     */
    public static Dialog showAlertMessage(Context context, String alertText,
            OnDialogButtonClickListener onOkListener, OnDialogButtonClickListener onCancelListener) {

        // Two-button variant with the default title and the layout's own button labels; null
        // listeners mean each button just dismisses.
        return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), alertText,
                onOkListener, onCancelListener, null, null);

    }

    /**
     * @see #showAlertMessage(Context, Dialog, String, String, OnDialogButtonClickListener,
     * OnDialogButtonClickListener, String, String)
     */
    public static Dialog showAlertMessage(Context context, String titleText, String alertText,
            OnDialogButtonClickListener onOkListener, OnDialogButtonClickListener onCancelListener) {

        // Same as above, but with a caller-chosen title, which is hidden when null.
        return showAlertMessage(context, null, titleText, alertText, onOkListener, onCancelListener, null, null);

    }

    /**
     * @see #showAlertMessage(Context, Dialog, String, String, OnDialogButtonClickListener,
     * OnDialogButtonClickListener, String, String)
     */
    public static Dialog showAlertMessage(Context context, Dialog dialog, String alertText,
            OnDialogButtonClickListener onOkListener, OnDialogButtonClickListener onCancelListener) {
        
        // Reuses the given dialog when non-null, with the default title.
        return showAlertMessage(context, dialog, context.getString(R.string.dialog_default_title), alertText, onOkListener,
                onCancelListener, null, null);

    }

    /**
     * @see #showAlertMessage(Context, Dialog, String, String, OnDialogButtonClickListener,
     * OnDialogButtonClickListener, String, String)
     */
    public static Dialog showAlertMessage(Context context, Dialog dialog, String titleText, String alertText,
            OnDialogButtonClickListener onOkListener, OnDialogButtonClickListener onCancelListener) {

        // Reuses the given dialog with a caller-chosen title and the layout's button labels.
        return showAlertMessage(context, dialog, titleText, alertText, onOkListener, onCancelListener, null, null);

    }


    /**
     * @see #showAlertMessage(Context, Dialog, String, String, OnDialogButtonClickListener,
     * OnDialogButtonClickListener, String, String)
     */
    public static Dialog showAlertMessage(Context context, String alertText,
            OnDialogButtonClickListener onOkListener, OnDialogButtonClickListener onCancelListener, 
            String okButtontText, String cancelButtonText) {

        // Default title with custom labels; a null label keeps the layout's text for that button.
        return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), alertText,
                onOkListener, onCancelListener, okButtontText, cancelButtonText);

    }

    /**
     * @see #showAlertMessage(Context, Dialog, String, String, OnDialogButtonClickListener,
     * OnDialogButtonClickListener, String, String)
     */
    public static Dialog showAlertMessage(Context context, String titleText, String alertText,
            OnDialogButtonClickListener onOkListener, OnDialogButtonClickListener onCancelListener,
            String okButtontText, String cancelButtonText) {

        // New dialog with every part chosen by the caller.
        return showAlertMessage(context, null, titleText, alertText, onOkListener, onCancelListener, okButtontText, cancelButtonText);

    }

    /**
     * Builds a new Alert Dialog with a "OK" and "Cancel" Button 
     * Option to set customized text for the buttons by inputting this text in 
     * okButtontText and cancelButtonText
     * Set the inputed titleText for the dialog text and a custom title
     * and modify the text size of all text view elements After the user settings
     */
    public static Dialog showAlertMessage(Context context, Dialog dialog, String titleText, String alertText,
            OnDialogButtonClickListener onOkListener, OnDialogButtonClickListener onCancelListener,
            String okButtontText, String cancelButtonText) {

        // Assigned in two branches; a final copy is taken below for the click handlers.
        Dialog myDialog;
        
        if (dialog == null){
            myDialog = new Dialog(context, android.R.style.Theme_Dialog);
        }else{
            myDialog = dialog;
        }
        
        // Only a new dialog gets the no-title request, because a reused one may already hold
        // content.
        if (dialog == null) {
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setCancelable(false);
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must provide button_left, button_right, title_text_view and
        // message_text_view.
        final View root = inflater.inflate(R.layout.rd_message_dialog_two_buttons, null);

        myDialog.setContentView(root);
        myDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        myDialog.setCancelable(false);

        // The left button acts as OK and the right button as Cancel; the labels below follow this
        // mapping.
        Button okButton = (Button) myDialog.findViewById(R.id.button_left);
        Button cancelButton = (Button) myDialog.findViewById(R.id.button_right);

        TextView titleView = (TextView) myDialog.findViewById(R.id.title_text_view);
        TextView messageView = (TextView) myDialog.findViewById(R.id.message_text_view);

        if (titleText == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        // Here the alert text is parsed as HTML, so tags such as bold or line breaks render, and
        // literal angle brackets or ampersands must be escaped by the caller.
        messageView.setText(Html.fromHtml(alertText));

        // Each label is overridden independently; null keeps the layout's text for that button.
        if(okButtontText!=null){
            okButton.setText(okButtontText);
        }
        if(cancelButtonText!=null){
            cancelButton.setText(cancelButtonText);
        }
        
        // Both handlers capture this one final reference, so each callback receives the same
        // dialog that is returned.
        final Dialog finalDialog = myDialog;
        // A non-null OK listener replaces the default dismiss and must close the dialog itself if
        // that is wanted.
        okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (onOkListener != null)
                    onOkListener.onClick(finalDialog);
                else
                    finalDialog.dismiss();
            }
        });

        // Cancel follows the same rule: the listener runs instead of dismiss, never in addition to
        // it.
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (onCancelListener != null)
                    onCancelListener.onClick(finalDialog);
                else
                    finalDialog.dismiss();
            }
        });

        // A reused dialog that is already visible is not shown again; only its content changes.
        if (!myDialog.isShowing())
            myDialog.show();
        
        // The message uses text_size_3, and both buttons share the scaled button size.
        float deafultButtonTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float deafultDialogTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
        float fontSizeFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        
        deafultButtonTextSize = deafultButtonTextSize*fontSizeFactor;
        deafultDialogTitleTextSize = deafultDialogTitleTextSize*fontSizeFactor;
        defaultTextSize = defaultTextSize*fontSizeFactor;
        
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultDialogTitleTextSize);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);

        // Returned shown, so the caller can dismiss it later or reuse it in another builder call.
        return myDialog;
    }


    /**
     * Builds a new Alert Dialog with three Button 
     * which are named parameter (positive/negative/neutral) with a text
     * Option to set customized text for the buttons by inputting this text in 
     * okButtontText, neutralButtonText and cancelButtonText
     * Set the inputed titleText for the dialog text and a custom title
     * and modify the text size of all text view elements After the user settings
     */
    public static Dialog showAlertMessage(Context context, Dialog dialog, String titleText, String alertText,
            OnDialogButtonClickListener onOkListener, OnDialogButtonClickListener onNeutralListener,
             OnDialogButtonClickListener onCancelListener,String okButtontText, 
            String neutralButtonText,String cancelButtonText) {

        // Assigned in two branches; a final copy is taken below for the three click handlers.
        Dialog myDialog;
        
        if (dialog == null){
            myDialog = new Dialog(context, android.R.style.Theme_Dialog);
        }else{
            myDialog = dialog;
        }
        
        // Only a new dialog gets the no-title request, because a reused one may already have
        // content.
        if (dialog == null) {
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setCancelable(false);
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must provide button_left, button_center, button_right, title_text_view and
        // message_text_view.
        final View root = inflater.inflate(R.layout.rd_message_dialog_three_buttons, null);

        myDialog.setContentView(root);
        myDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        myDialog.setCancelable(false);

        // The left button maps to OK, the center button to neutral and the right button to cancel,
        // for both labels and listeners.
        Button leftButton = (Button) myDialog.findViewById(R.id.button_left);
        Button centerButton = (Button) myDialog.findViewById(R.id.button_center);
        Button rightButton = (Button) myDialog.findViewById(R.id.button_right);

        TextView titleView = (TextView) myDialog.findViewById(R.id.title_text_view);
        TextView messageView = (TextView) myDialog.findViewById(R.id.message_text_view);

        if (titleText == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        // Plain text, as in the single-button alert; no HTML is parsed here.
        messageView.setText(alertText);

        // Each of the three labels is overridden only when non-null.
        if(okButtontText!=null){
            leftButton.setText(okButtontText);
        }
        if(neutralButtonText!=null){
            centerButton.setText(neutralButtonText);
        }
        if(cancelButtonText!=null){
            rightButton.setText(cancelButtonText);
        }
        
        // All three handlers pass this same reference to their listener or dismiss it.
        final Dialog finalDialog = myDialog;
        // Each handler either calls its listener or dismisses the dialog, never both; so a given
        // listener owns closing the dialog.
        leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (onOkListener != null)
                    onOkListener.onClick(finalDialog);
                else
                    finalDialog.dismiss();
            }
        });

        centerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (onNeutralListener != null)
                    onNeutralListener.onClick(finalDialog);
                else
                    finalDialog.dismiss();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (onCancelListener != null)
                    onCancelListener.onClick(finalDialog);
                else
                    finalDialog.dismiss();
            }
        });

        // Show is skipped when a reused dialog is already on screen.
        if (!myDialog.isShowing())
            myDialog.show();
        
        // The same scaled button size is applied to all three buttons; the title and message use
        // their own sizes.
        float deafultButtonTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float deafultDialogTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
        float fontSizeFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        
        deafultButtonTextSize = deafultButtonTextSize*fontSizeFactor;
        deafultDialogTitleTextSize = deafultDialogTitleTextSize*fontSizeFactor;
        defaultTextSize = defaultTextSize*fontSizeFactor;
        
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultDialogTitleTextSize);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        centerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);

        // Returned shown, so the caller can dismiss or reuse it.
        return myDialog;
    }

    /**
     * Shows a step instruction dialog with the step number, title and message.
     * If noReminder is set, a "do not show anymore" check box is offered; the OK button
     * stores its state in KEY_SHOW_STEPS_INSTRUCTION of the given preferences.
     * Text sizes are scaled by the user's font size factor. Exceptions are caught,
     * in which case the returned dialog may not be shown.
     */
    public static Dialog showStepAlertMessage (Context context, int stepnum,boolean noReminder, 
            String titleText, String alertText, 
            String checkedMessage, final SharedPreferences prefs) {

        // Created outside the try block so that it can be returned even when a later step throws;
        // in that case it may be unshown or only partly set up.
        final Dialog myDialog = new Dialog(context, android.R.style.Theme_Dialog);
        // Every setup step runs in one try block; an exception is printed and stops the remaining
        // steps, including show() and text scaling when it occurs before them.
        try{
        
        // Requested right after creation and before content is set, as the platform requires.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View root = inflater.inflate(R.layout.rd_steps_dialog, null);

        myDialog.setContentView(root);
        myDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The back key closes this dialog without running the OK handler, so the "show steps"
        // preference is left unchanged in that case.
        myDialog.setCancelable(true);

        
        Button okButton = (Button) myDialog.findViewById(R.id.button_ok);

        // The icon edge is one and a half times text_size_2. For example, 24 px gives 36 px, while
        // 25 px gives 37.5, which the int cast truncates to 37.
        int iconsize = (int) (1.5f*context.getResources().getDimensionPixelSize(R.dimen.text_size_2));
        Bitmap originBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_save_language);
        // The resized bitmap is requested with the same value for both dimensions, then wrapped in
        // a drawable tied to the context's resources.
        Bitmap resizedBitmap = ImageUtils.getResizeImage(originBitmap, iconsize, iconsize);
        BitmapDrawable icon = new BitmapDrawable(context.getResources(),resizedBitmap);
        // The icon sits at the start of the OK button at its own size; the other three sides are
        // left empty.
        okButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        
        
        final CheckBox doNotShowAnymoreCheckBox = (CheckBox) myDialog.findViewById(R.id.cb_do_not_show_anymore);
        final TextView titleView = (TextView) myDialog.findViewById(R.id.title_text_view);
        final TextView messageView = (TextView) myDialog.findViewById(R.id.message_text_view);
        final TextView checkedMessageView = (TextView) myDialog.findViewById(R.id.checked_message_text_view);
        
        TextView circleView = (TextView) myDialog.findViewById(R.id.tv_step_circle);
        
        // A null title hides the title view; the step number in the circle is still shown.
        if (titleText == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
        // The step number is shown as plain decimal text, so a negative number keeps its minus
        // sign.
        circleView.setText(Integer.toString(stepnum));
        messageView.setText(alertText);
        checkedMessageView.setText(checkedMessage);
        
        // With noReminder, the check box and its message become visible and the message follows
        // the box's state. Without it, both are hidden, though the OK handler still reads the box.
        if (noReminder) {
            doNotShowAnymoreCheckBox.setVisibility(View.VISIBLE);
            checkedMessageView.setVisibility(View.VISIBLE);
            doNotShowAnymoreCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    
                    try {
                        // The message is visible only while the box is checked. The try block only
                        // prints an exception and leaves the visibility as it was.
                        checkedMessageView.setVisibility(doNotShowAnymoreCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // No change listener is attached in this branch, so the message stays hidden whatever
            // the box's state.
            doNotShowAnymoreCheckBox.setVisibility(View.GONE);
            checkedMessageView.setVisibility(View.GONE);
            
        }
        
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Stores the inverse of the box: checked, meaning do not show again, writes
                    // false. commit writes synchronously before the dismiss. If commit throws, the
                    // dismiss is skipped and the dialog stays open.
                    prefs.edit().putBoolean(Constants.KEY_SHOW_STEPS_INSTRUCTION, !doNotShowAnymoreCheckBox.isChecked()).commit();
                    myDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // This overrides the VISIBLE set above: an unchecked box starts with its message hidden.
        // It runs in both branches, so the message's starting visibility always follows the box's
        // initial state.
        checkedMessageView.setVisibility(doNotShowAnymoreCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        // Shown unconditionally, because this dialog is always new.
        myDialog.show();
        
        // Unlike the alerts, the messages use text_size_2 and the check box uses the smaller
        // text_size_1, each multiplied by the same factor.
        float deafultButtonTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float deafultDialogTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_2);
        float lowerDefaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_1);
        float fontSizeFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        
        deafultButtonTextSize = deafultButtonTextSize*fontSizeFactor;
        deafultDialogTitleTextSize = deafultDialogTitleTextSize*fontSizeFactor;
        defaultTextSize = defaultTextSize*fontSizeFactor;
        lowerDefaultTextSize = lowerDefaultTextSize*fontSizeFactor;
        
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultDialogTitleTextSize);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        checkedMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        doNotShowAnymoreCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerDefaultTextSize);
        
        }catch(Exception e){
            e.printStackTrace();
        }
        // The dialog is returned whether or not setup succeeded.
        return myDialog;
    }
    
   
    /**
     * Set new Dialog with a layout 
     * a text view ill be filled with alerttext and set the positiv and
     * negative onclick listener on the yes (left) button and on the no button(right)
     * choose the bitmap if not inputed take default places of interest
     * and modify the text size of all text view elements After the user settings
     */

    public static Dialog showPlaceDialog(Context context, final Bitmap icon, String titleText, String alertText,
            final OnDialogButtonClickListener onYesButtonClickListener,
            final OnDialogButtonClickListener onNoButtonClickListener) {

        // The layout id is set directly, without inflating or resizing the window, so the window
        // keeps the dialog theme's size and background, and the back key can close it.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.place_dialog);

        Button yesButton = (Button) dialog.findViewById(R.id.button_left);
        Button noButton = (Button) dialog.findViewById(R.id.button_right);
        TextView messageView = (TextView) dialog.findViewById(R.id.message_text_view);

        View titleContainerView = dialog.findViewById(R.id.title_container);

        TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
        ImageView iconView = (ImageView) dialog.findViewById(R.id.iv_place_icon);

        // A null title hides the whole title container rather than only the text view.
        if (titleText == null) {
            titleContainerView.setVisibility(View.GONE);
        } else {
            titleContainerView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }

        // A supplied bitmap is shown as given; otherwise the bundled places-of-interest drawable
        // is used.
        if (icon != null)
            iconView.setImageBitmap(icon);
        else
            iconView.setImageResource(R.drawable.places_of_interest);

        messageView.setText(alertText);

        // A yes listener replaces the default dismiss, so it must close the dialog itself if that
        // is wanted.
        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (onYesButtonClickListener != null)
                    onYesButtonClickListener.onClick(dialog);
                else
                    dialog.dismiss();

            }
        });

        // The no button follows the same rule as yes: listener or dismiss, never both.
        noButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (onNoButtonClickListener != null)
                    onNoButtonClickListener.onClick(dialog);
                else
                    dialog.dismiss();
            }
        });

        // The dialog was just created here, so in practice this always shows it.
        if (!dialog.isShowing())
            dialog.show();
        
        // Title, message and both buttons are scaled by the same factor as the alert builders.
        float deafultButtonTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float deafultDialogTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
        float fontSizeFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        
        deafultButtonTextSize = deafultButtonTextSize*fontSizeFactor;
        deafultDialogTitleTextSize = deafultDialogTitleTextSize*fontSizeFactor;
        defaultTextSize = defaultTextSize*fontSizeFactor;
        
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultDialogTitleTextSize);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);

        // Returned shown, so the caller can dismiss it later.
        return dialog;
    }


    
    
    /**
     * Shows a non-cancelable name prompt, pre-filled with the stored user name. Both listeners are
     * called without a null check, so both must be non-null, and neither button dismisses the
     * dialog, which leaves closing it to the listeners.
     */
    public static void popForName(final Context context, final OnNameInputButtonClickListener positiveButtonListener,
            final OnNameInputButtonClickListener negativeButtonListener) throws Exception {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close the prompt; only code in the two listeners can.
        dialog.setCancelable(false);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The same input layout is used by the number prompt, which changes the labels and input
        // type instead.
        final View root = inflater.inflate(R.layout.rd_name_input, null);

        dialog.setContentView(root);
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Button leftButton = (Button) dialog.findViewById(R.id.button_left);
        final Button rightButton = (Button) dialog.findViewById(R.id.button_right);

        final EditText nameField = (EditText) dialog.findViewById(R.id.name_field);
        TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);

        // The field is pre-filled only when a stored name exists; otherwise it keeps the layout's
        // text or hint.
        String userName = Utils.getValue(Constants.KEY_USER_NAME);
        if (userName != null) {
            nameField.setText(userName);
        }
        // The title text comes from the StringUtils call rather than from a parameter, so this
        // prompt cannot take a custom title.
        titleView.setText(StringUtils.getStringSaveResultConfirmation());

        leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // The entered text is stored before the listener runs, so the next prompt is
                // pre-filled with it even if the listener rejects it; an empty field stores an
                // empty string.
                Utils.putValue(Constants.KEY_USER_NAME, nameField.getText().toString());

                // The listener receives the same text that was just stored, along with the dialog
                // to close.
                positiveButtonListener.onClick(dialog, nameField.getText().toString());
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // The negative button passes the current text without storing it.
                negativeButtonListener.onClick(dialog, nameField.getText().toString());

            }
        });
        
        // Only the title and the buttons are rescaled; the input field keeps its layout size.
        float deafultButtonTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float deafultDialogTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);

        float fontSizeFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        deafultButtonTextSize = deafultButtonTextSize*fontSizeFactor;
        deafultDialogTitleTextSize = deafultDialogTitleTextSize*fontSizeFactor;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultDialogTitleTextSize);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);

        // Shown after everything is wired, so the first frame already uses the scaled sizes.
        dialog.show();

    }

    /**
     * Reuses the name-input layout as a numeric prompt with an optional title and hint. Nothing is
     * pre-filled or stored, and both non-null listeners receive the raw text, which may be empty.
     */
    public static void popForNumber(final Context context, String titleText, String hintText,
     final OnNameInputButtonClickListener positiveButtonListener,
            final OnNameInputButtonClickListener negativeButtonListener) throws Exception {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close the prompt; the listeners must dismiss it.
        dialog.setCancelable(false);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View root = inflater.inflate(R.layout.rd_name_input, null);

        dialog.setContentView(root);
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Button leftButton = (Button) dialog.findViewById(R.id.button_left);
        final Button rightButton = (Button) dialog.findViewById(R.id.button_right);

        final EditText nameField = (EditText) dialog.findViewById(R.id.name_field);

        // The labels are set explicitly because this layout is shared with the name prompt.
        leftButton.setText(R.string.ok);
        rightButton.setText(R.string.cancel);

        // A null hint keeps the layout's hint.
        if (hintText != null) {
            nameField.setHint(hintText);
        }
        // The keyboard shows a number pad and the field accepts only digits; the listeners still
        // receive a String, which the caller must parse and which can be empty.
        nameField.setInputType(InputType.TYPE_CLASS_NUMBER);

        TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
        
        // A null title keeps the layout's title text.
        if(titleText != null ){
            titleView.setText(titleText);
        }

        
        // The raw text is passed to the positive listener without parsing or storing it.
        leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                positiveButtonListener.onClick(dialog, nameField.getText().toString());
            }
        });

        // The negative listener gets the same raw text.
        rightButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                negativeButtonListener.onClick(dialog, nameField.getText().toString());
            }
        });

        // Only the title and the buttons are rescaled.
        float deafultButtonTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float deafultDialogTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float fontSizeFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        deafultButtonTextSize = deafultButtonTextSize*fontSizeFactor;
        deafultDialogTitleTextSize = deafultDialogTitleTextSize*fontSizeFactor;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultDialogTitleTextSize);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        
        // Shown once it is fully configured.
        dialog.show();

    }
    
    /**
     * Shows a non-cancelable location-name prompt from its own layout. No title, hint or pre-fill
     * is set, and both non-null listeners receive the raw text and must dismiss the dialog
     * themselves.
     */
    public static void popForLocaionName(final Context context, final OnNameInputButtonClickListener positiveButtonListener,
            final OnNameInputButtonClickListener negativeButtonListener) throws Exception {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close it; closing is left to the listeners.
        dialog.setCancelable(false);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View root = inflater.inflate(R.layout.rd_location_input, null);

        dialog.setContentView(root);
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Button leftButton = (Button) dialog.findViewById(R.id.button_left);
        final Button rightButton = (Button) dialog.findViewById(R.id.button_right);

        final EditText nameField = (EditText) dialog.findViewById(R.id.name_field);

        // The title view is looked up only for resizing; its text stays as the layout defines it.
        TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
        
        // The text is passed through without being stored, unlike in the name prompt.
        leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                positiveButtonListener.onClick(dialog, nameField.getText().toString());
            }
        });

        // The negative listener also receives the current text.
        rightButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                negativeButtonListener.onClick(dialog, nameField.getText().toString());
            }
        });

        // Only the title and the buttons are rescaled.
        float deafultButtonTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float deafultDialogTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float fontSizeFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        deafultButtonTextSize = deafultButtonTextSize*fontSizeFactor;
        deafultDialogTitleTextSize = deafultDialogTitleTextSize*fontSizeFactor;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultDialogTitleTextSize);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deafultButtonTextSize);
  
        // Shown after all handlers and sizes are set.
        dialog.show();

    }

    /**
     * Callback for the input prompts. It receives the open dialog and the field's text at click
     * time, and it is responsible for dismissing the dialog.
     */
    public interface OnNameInputButtonClickListener {
        public void onClick(Dialog dialog, String input);
    }

    /**
     * Callback for the alert and place builders. When one is given, the builder does not dismiss
     * the dialog on that button's click.
     */
    public interface OnDialogButtonClickListener {
        public void onClick(Dialog dialog);
    }

   

    /**
     * Wrapper for a horizontal progress dialog: like
     * DialogUtils.SpinnerProgressDialog, with an extra
     * ProgressBar plus percent and value text views.
     */
    public static class HorizontalProgressDialog {

        /**
         * The fields are set only by the constructor; every setter works on these same views.
         */
        private Dialog dialog;
        private TextView mMessageView;
        private TextView mTitleView;
        private ProgressBar progressBar;
        private TextView percentView;
        private TextView detailsView;
        /**
         * Mirrors the bar's maximum for the percent and details text, and stays in step with it
         * through setMax.
         */
        private int maxValue = 100;

        /**
         * Only stores the references; no text or progress is set until the setters run.
         */
        public HorizontalProgressDialog(Dialog dialog, ProgressBar progressBar, TextView mTitleView,
                TextView mMessageView, TextView percentView, TextView detailsView) {
            this.dialog = dialog;
            this.progressBar = progressBar;
            this.mMessageView = mMessageView;
            this.mTitleView = mTitleView;
            this.percentView = percentView;
            this.detailsView = detailsView;
        }

        public Dialog getDialog() {
            return dialog;
        }

        public void show() {
            dialog.show();
        }

        /**
         * Reads the bar's own value, which the bar keeps within its range even when setProgress
         * receives a value outside it.
         */
        public int getProgress() {
            return progressBar.getProgress();
        }

        /**
         * Affects only the bar; the percent and details text are not updated.
         */
        public void setSecondaryProgress(int secondary) {
            progressBar.setSecondaryProgress(secondary);
        }

        /**
         * hide keeps the dialog so that a later show() can bring it back, while dismiss ends it.
         */
        public void hide() {
            dialog.hide();
        }

        public void dismiss() {
            dialog.dismiss();
        }

        public void setMessage(String msg) {
            mMessageView.setText(msg);
        }

        public boolean isShowing() {
            return dialog.isShowing();

        }

        /**
         * A null title hides the view as well as clearing its text; non-null text makes it visible
         * again.
         */
        public void setTitle(String msg) {
            if (msg != null)
                mTitleView.setVisibility(View.VISIBLE);
            else
                mTitleView.setVisibility(View.GONE);
            mTitleView.setText(msg);
        }

        /**
         * The percent is computed in integer arithmetic and truncated. For example, 37 of 200
         * gives 3700 / 200 = 18, shown as "18 %". When the maximum is zero or negative, the
         * percent text keeps its previous value. 100 * progress exceeds the int range above
         * 21474836.
         */
        public void setProgress(int progress) {

            if (maxValue > 0) {
                percentView.setText(Integer.toString(100 * progress / maxValue) + " %");
            }
            // The details text shows the value as passed, so 250 with a maximum of 200 reads
            // "250/200", while the bar itself shows at most its maximum.
            detailsView.setText(Integer.toString(progress) + "/" + Integer.toString(maxValue));

            // The bar is updated last, after both texts.
            progressBar.setProgress(progress);
        }

        /**
         * Updates both the stored maximum and the bar, then refreshes the texts from the bar's
         * current value. For example, a progress of 50 with a new maximum of 200 shows "25 %" and
         * "50/200".
         */
        public void setMax(int max) {
            maxValue = max;
            progressBar.setMax(max);
            setProgress(progressBar.getProgress());
        }
    }

    /**
     * Wrapper for a spinner progress dialog
     * with operations like Show, Hide and Dismiss
     * and setters for its title and message.
     */
    public static class SpinnerProgressDialog {
        /**
         * All three fields are set once, in the constructor.
         */
        private Dialog dialog;
        private TextView mMessageView;
        private TextView mTitleView;

        /**
         * Stores the references only; the builder has already filled the title and the message.
         */
        public SpinnerProgressDialog(Dialog dialog, TextView mTitleView, TextView mMessageView) {
            this.dialog = dialog;
            this.mMessageView = mMessageView;
            this.mTitleView = mTitleView;
        }

       
        public void show() {
            dialog.show();
        }

        public void hide() {
            dialog.hide();
        }

        /**
         * Lets the caller change back-key behaviour after the builder has made the dialog
         * cancelable.
         */
        public void setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * Set the Text View Message for the message view with text
         */
        public void setMessage(String msg) {
            mMessageView.setText(msg);
        }

        /**
         * Set the Text View Message for the title view with text
         */
        public void setTitle(String msg) {
            // As in the horizontal wrapper, a null title hides the view and clears its text.
            if (msg != null)
                mTitleView.setVisibility(View.VISIBLE);
            else
                mTitleView.setVisibility(View.GONE);
            mTitleView.setText(msg);
        }
    }
    
    /**
     * Shows a custom toast with the app icon and the given text
     * for the given duration, vertically centered.
     */
    public static void showToast(Activity activity, String message, int duration) {
        // The activity's inflater is used so that the toast layout is inflated with the activity's
        // theme.
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, null);

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        // The app icon is always shown next to the message; callers cannot change it.
        image.setImageResource(R.drawable.icon);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);

        // Scaled by the same font factor as the dialogs, but from the default text-view size.
        float standardTextViewSize = activity.getResources().getDimensionPixelSize(
                R.dimen.text_size_text_view_default);
        float relativeFontSizeFactor = PreferenceManager.getDefaultSharedPreferences(activity).getFloat(
                Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
        // For example, 16 px at a factor of 1.5 becomes 24 px, applied in pixels so it is not
        // scaled a second time.
        float fontSizePX = standardTextViewSize * relativeFontSizeFactor;
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePX);

        Toast toast = new Toast(activity);
        // Vertically centered with zero offsets; horizontally it uses the gravity's default.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // The duration is passed straight through, so callers should use Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
