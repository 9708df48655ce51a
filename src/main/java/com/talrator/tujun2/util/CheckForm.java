package com.talrator.tujun2.util;

import android.widget.TextView;

import com.fennovel.tracksolid.R;

/**
 * Form checks. The empty check marks the empty field; each other one that fails shows its own
 * toast. The callers only branch on the result.
 */
public class CheckForm {
    private static CheckForm instance;

    private CheckForm() {
    }

    public static synchronized CheckForm getInstance() {
        if (instance == null) {
            instance = new CheckForm();
        }
        return instance;
    }

    private static String trimmed(TextView pView) {
        return pView.getText().toString().trim();
    }

    /**
     * True when the field is empty (blanks only count as empty).
     */
    public boolean isEmpty(TextView pView) {
        if (trimmed(pView).length() == 0) {
            pView.requestFocus();
            pView.setError(pView.getContext().getString(R.string.check_form_empty));
            return true;
        }
        return false;
    }

    /**
     * True when any of the fields is empty.
     */
    public boolean isEmptys(TextView... pViews) {
        for (TextView vView : pViews) {
            if (isEmpty(vView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every field holds at least six characters.
     */
    public boolean isGreater6(TextView... pViews) {
        for (TextView vView : pViews) {
            if (vView.getText().length() < 6) {
                vView.requestFocus();
                ToastUtil.showToast(vView.getContext(), R.string.input_password_morethan_six);
                return false;
            }
        }
        return true;
    }

    /**
     * True when no field is longer than pMax characters, e.g. a 30-character name passes
     * isGreater(30, name) and a 31-character one does not.
     */
    public boolean isGreater(int pMax, TextView... pViews) {
        for (TextView vView : pViews) {
            if (trimmed(vView).length() > pMax) {
                vView.requestFocus();
                ToastUtil.showToast(vView.getContext(),
                        vView.getContext().getString(R.string.check_form_too_long, pMax));
                return false;
            }
        }
        return true;
    }

    /**
     * True when both fields hold the same text.
     */
    public boolean equality(TextView pView1, TextView pView2) {
        if (pView1.getText().toString().equals(pView2.getText().toString())) {
            return true;
        }
        pView2.requestFocus();
        ToastUtil.showToast(pView2.getContext(), R.string.two_password_different);
        return false;
    }
}
