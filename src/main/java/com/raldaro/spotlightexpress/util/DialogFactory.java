/*
 * Builds MessageDialog instances from a DialogProperty, with either one button or two. Both
 * variants take the message from the property's content and are marked cancelable.
 */
package com.raldaro.spotlightexpress.util;

import android.content.Context;

import com.raldaro.spotlightexpress.model.DialogProperty;
import com.raldaro.spotlightexpress.widget.MessageDialog;

public class DialogFactory {

    public static MessageDialog createDialog(Context context, DialogProperty dialogProperty) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(dialogProperty.getContent());
        // The positive text and listener go to the cancel button here, and in the two-button
        // variant the negative pair goes to the confirm button.
        dialog.setCancelButton(dialogProperty.getPositiveBtnText(), dialogProperty.getCustomPositiveListener());
        dialog.setCancelable(true);

        return dialog;
    }

    public static MessageDialog createDialogWithButtons(Context context, DialogProperty dialogProperty) {
        MessageDialog dialogWithButton = new MessageDialog(context);
        dialogWithButton.setMessage(dialogProperty.getContent());
        dialogWithButton.setCancelButton(dialogProperty.getPositiveBtnText(), dialogProperty.getCustomPositiveListener());
        dialogWithButton.setConfirmButton(dialogProperty.getNegativeBtnText(), dialogProperty.getCustomNegativeListener());
        // The icon is shown only when both button texts are non-null.
        if (dialogProperty.getPositiveBtnText() != null && dialogProperty.getNegativeBtnText() != null)
            dialogWithButton.showIcon();
        dialogWithButton.setCancelable(true);

        return dialogWithButton;
    }
}
