/*
 * Wraps the title bar layout, which is inflated straight into this RelativeLayout, with one setter
 * per part. Every text setter ends in the String helper, which shows the view with its text. The
 * image setters end in a helper that shows the button with the drawable. Click listeners are
 * handed to the views as given.
 */
package com.talrator.tujun2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.tracksolid.R;

/**
 * The title bar: a title, a left and a right text (tv_left, tv_right) and a left and a right
 * image button (imgbtn_left, imgbtn_right). The side parts start hidden; setting one shows it,
 * and null (a text) or -1 (an image) hides it again.
 */
public class TitleBarView extends RelativeLayout {
    private TextView mTitle;
    private TextView mLeftText;
    private TextView mRightText;
    private ImageButton mLeftBtn;
    private ImageButton mRightBtn;

    public TitleBarView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        LayoutInflater.from(pContext).inflate(R.layout.view_title_bar, this, true);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mLeftText = (TextView) findViewById(R.id.tv_left);
        mRightText = (TextView) findViewById(R.id.tv_right);
        mLeftBtn = (ImageButton) findViewById(R.id.imgbtn_left);
        mRightBtn = (ImageButton) findViewById(R.id.imgbtn_right);
    }

    /**
     * A resource id always yields a string, so the int overloads can only show a part. Hiding a
     * text needs the String overload with null, and only setTitleText and setRightText have one.
     */
    public void setTitleText(int pResId) {
        setText(mTitle, pResId);
    }

    public void setTitleText(String pText) {
        setText(mTitle, pText);
    }

    public void setLeftText(int pResId) {
        setText(mLeftText, pResId);
    }

    public void setRightText(int pResId) {
        setText(mRightText, pResId);
    }

    public void setRightText(String pText) {
        setText(mRightText, pText);
    }

    public void setLeftBtnImage(int pResId) {
        setImage(mLeftBtn, pResId);
    }

    public void setRightBtnImage(int pResId) {
        setImage(mRightBtn, pResId);
    }

    public void setLeftTextClickListener(View.OnClickListener pListener) {
        mLeftText.setOnClickListener(pListener);
    }

    public void setRightTextClickListener(View.OnClickListener pListener) {
        mRightText.setOnClickListener(pListener);
    }

    public void setLeftBtnClickListener(View.OnClickListener pListener) {
        mLeftBtn.setOnClickListener(pListener);
    }

    public void setRightBtnClickListener(View.OnClickListener pListener) {
        mRightBtn.setOnClickListener(pListener);
    }

    private void setText(TextView pView, int pResId) {
        // getString throws for an id that does not exist, so pResId must name a string resource.
        setText(pView, getContext().getString(pResId));
    }

    private void setText(TextView pView, String pText) {
        // Null hides the view but leaves its old text in place, so showing it again needs a new
        // text.
        if (pText == null) {
            pView.setVisibility(View.GONE);
        } else {
            pView.setText(pText);
            pView.setVisibility(View.VISIBLE);
        }
    }

    private void setImage(ImageButton pView, int pResId) {
        // -1 is the hide value; any other id is set as the drawable and the button is shown.
        if (pResId == -1) {
            pView.setVisibility(View.GONE);
        } else {
            pView.setImageResource(pResId);
            pView.setVisibility(View.VISIBLE);
        }
    }
}
