package mirora.bigphoto.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import mirora.bigphoto.Utils;

import demorapps.bigphotoforinstagram.R;

/**
 * Shows the rating prompt. The positive button opens the store page to rate the app; the negative
 * one only closes the dialog, which AlertDialog does by default.
 */
public class RateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.rate_md_content)
                .setPositiveButton(getString(R.string.rate_md_btn_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.rate();
                    }
                })
                .setNegativeButton(getString(R.string.rate_md_btn_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder .setIcon(R.drawable.ic_launcher_foreground);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
