/*
 * Builds one page of the app's introductory guide as a vertical LinearLayout. After construction,
 * init is called with page 0, 1 or 2. It inflates the matching layout into this view and sets
 * line1_text to that page's content. On page 2 it also shows the enter_app button. Any other page
 * number leaves the view empty.
 */
package com.albevia.budiu.app.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiubutton.R;

public class ViewGuidePage extends LinearLayout {

    private Context mContext;
    private TextView mLine1Text;

    public ViewGuidePage(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The listener is attached only on page 2, where it handles the enter button; pages 0 and 1
     * ignore it.
     */
    public void init(int page_num,android.view.View.OnClickListener listener) {
        if (page_num == 0) {
            LayoutInflater.from(mContext).inflate(
                    R.layout.guide_view, this, true);
            // findViewById searches this view's children, so it finds the line1_text just inflated
            // into it.
            mLine1Text = (TextView) findViewById(R.id.line1_text);
            mLine1Text.setText(R.string.guide1_content);
        }
        else if(page_num == 1)
        {
            LayoutInflater.from(mContext).inflate(
                    R.layout.guide_view1, this, true);
            mLine1Text = (TextView) findViewById(R.id.line1_text);
            mLine1Text.setText(R.string.guide2_content);
        }
        else if(page_num == 2)
        {
            LayoutInflater.from(mContext).inflate(
                    R.layout.guide_view2, this, true);
            mLine1Text = (TextView) findViewById(R.id.line1_text);
            mLine1Text.setText(R.string.guide3_content);
            final Button mEnterBtn = (Button) findViewById(R.id.enter_app);
            mEnterBtn.setText(R.string.ok);
            mEnterBtn.setOnClickListener(listener);
            mEnterBtn.setVisibility(View.VISIBLE);
        }
    }
}
