/*
 * Builds a title-less dialog from one inflated layout holding a title, an edit field and two
 * buttons. The Builder's setters write straight into that layout's views and store the two
 * listeners. create wraps the layout in a new CustomDialog and wires both buttons to call the
 * stored listeners with that dialog.
 */
package com.talrator.tujun2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.tracksolid.R;

/**
 * A dialog around an edit field (id message), built by its Builder. The positive button does not
 * close it: its listener dismisses it when the input is accepted.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context pContext) {
        super(pContext);
    }

    /**
     * Each Builder inflates its own layout, and every setter returns the Builder so calls can be
     * chained.
     */
    public static class Builder {
        /** The dialog's view; holds the EditText with id message. */
        public View layout;
        private Context mContext;
        /**
         * Read when a button is clicked, not at create, so a listener set after create still
         * applies. Each button must have its listener set before it is clicked, since onClick
         * calls it with no null check.
         */
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context pContext) {
            mContext = pContext;
            layout = LayoutInflater.from(pContext).inflate(R.layout.dialog_custom, null);
        }

        /**
         * True hides the typed characters; false sets plain text, replacing any password variation
         * set earlier.
         */
        public Builder isEditTextPassword(boolean pPassword) {
            EditText vMessage = (EditText) layout.findViewById(R.id.message);
            vMessage.setInputType(pPassword
                    ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    : InputType.TYPE_CLASS_TEXT);
            return this;
        }

        public Builder setTitle(int pResId) {
            return setTitle(mContext.getString(pResId));
        }

        public Builder setTitle(String pTitle) {
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(pTitle);
            return this;
        }

        /** Fills the edit field. */
        public Builder setMessage(String pMessage) {
            EditText vMessage = (EditText) layout.findViewById(R.id.message);
            vMessage.setText(pMessage);
            // Puts the cursor after the prefilled text so typing continues it.
            vMessage.setSelection(vMessage.getText().length());
            return this;
        }

        public Builder setPositiveButton(int pTextId, DialogInterface.OnClickListener pListener) {
            return setPositiveButton(mContext.getString(pTextId), pListener);
        }

        public Builder setPositiveButton(String pText, DialogInterface.OnClickListener pListener) {
            ((Button) layout.findViewById(R.id.dialog_positive)).setText(pText);
            mPositiveListener = pListener;
            return this;
        }

        public Builder setNegativeButton(int pTextId, DialogInterface.OnClickListener pListener) {
            return setNegativeButton(mContext.getString(pTextId), pListener);
        }

        public Builder setNegativeButton(String pText, DialogInterface.OnClickListener pListener) {
            ((Button) layout.findViewById(R.id.dialog_negative)).setText(pText);
            mNegativeListener = pListener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog vDialog = new CustomDialog(mContext);
            // Must come before setContentView, since Android rejects window features requested
            // after the content is set.
            vDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            vDialog.setContentView(layout);
            layout.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the dialog and BUTTON_POSITIVE so one listener can serve both
                    // buttons; the dialog stays open unless the listener dismisses it.
                    mPositiveListener.onClick(vDialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            layout.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The negative button does not dismiss on its own either; its listener must do
                    // it.
                    mNegativeListener.onClick(vDialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return vDialog;
        }
    }
}
