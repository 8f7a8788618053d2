/*
 * Shows a dialog with no title, inflated from the layout resource passed in. The dialog is
 * stretched to full width, has a transparent background and uses the platform dialog animation. It
 * appears as soon as it is constructed.
 */
package in.vellaro.ksapp;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class CustomDialog {

    public CustomDialog(Context context, int res){

        final Dialog mainDialog = new Dialog(context);
        mainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainDialog.setContentView(res);
        mainDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mainDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mainDialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

        // The layout must contain a Button with id abtn, because the listener is set on it without
        // a null check; tapping it dismisses the dialog.
        Button button = mainDialog.findViewById(R.id.abtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDialog.dismiss();
            }
        });
        mainDialog.show();

    }

}
