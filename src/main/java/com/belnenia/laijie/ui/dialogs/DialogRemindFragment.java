/*
 * Reminder dialog with two text fields for a loan name and a phone number, built as an AlertDialog
 * around an inflated layout. instantiate stores the manager and two click listeners, and show
 * replaces any fragment tagged "remind". onCreateDialog makes the OK and cancel buttons visible
 * only for listeners that were supplied. The dialog does not close itself on a button click, so
 * dismissing is left to those listeners, which can read the fields through the getters.
 */
package com.belnenia.laijie.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.jtools.utils.TDevice;
import com.belnenia.laijie.R;

public class DialogRemindFragment extends DialogFragment{

    private String loanName = "";

    private String tel = "";
    private View.OnClickListener okListener;

    private View.OnClickListener cancelListener;

    private EditText loanEdit;

    private EditText telEdit;

    private FragmentManager mManager ;



    /**
     * Either listener may be null, in which case onCreateDialog leaves that button untouched.
     */
    public static DialogRemindFragment instantiate(FragmentManager fragmentManager,
                                                           View.OnClickListener okListener,
                                                           View.OnClickListener cancelListener){
        DialogRemindFragment dialogFragment = new DialogRemindFragment();
        dialogFragment.mManager = fragmentManager;
        dialogFragment.okListener = okListener;
        dialogFragment.cancelListener = cancelListener;
        return dialogFragment;
    }

    public  void show(){

        FragmentTransaction ft = mManager.beginTransaction();
        Fragment oldFragment = mManager.findFragmentByTag("remind");
        // Removing the old instance in the same transaction keeps only one dialog under the
        // "remind" tag.
        if(oldFragment!= null){
            ft.remove(oldFragment);
        }

        show(ft, "remind");

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);

        // The layout is inflated without a parent because the builder supplies the dialog's
        // content area through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_remind,null);

        // The edit fields are assigned only here, so every getter depends on the dialog having
        // been created.
        loanEdit = (EditText)view.findViewById(R.id.dialog_loan_name);

        telEdit  = (EditText) view.findViewById(R.id.dialog_loan_tel);

        if (okListener != null){
            TextView okBtn = (TextView)view.findViewById(R.id.dialog_ok);
            okBtn.setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(okListener);
        }

        if (cancelListener != null){
            TextView cancelBtn = (TextView)view.findViewById(R.id.dialog_cancel);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(cancelListener);
        }

        builder.setView(view);

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        return dialog;
    }


    public String getLoanName() {
        // Needs onCreateDialog to have run, since loanEdit is null before then. The text is
        // trimmed, so "  abc " becomes "abc".
        return loanEdit.getText().toString().trim();
    }


    public String getTel() {
        // Trimmed the same way as the loan name.
        return telEdit.getText().toString().trim();
    }
    public EditText getLoanEdit(){
        return loanEdit;
    }

    public EditText getTelEdit() {
        return telEdit;
    }

    public void hideSoftKeyboard(){
        // Passes the phone field to TDevice, so the dialog must already be created.
        TDevice.hideSoftKeyboard(telEdit);
    }
}
