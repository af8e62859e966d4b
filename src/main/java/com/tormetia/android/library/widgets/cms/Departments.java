/*
 * Builds a white list of breadcrumb links under a bold black "DEPARTMENTS" header and adds it as
 * this layout's child. The constructor stores the context and link list, then builds the views at
 * once. The rows come from BreadBoxAdpt, which is given the same list.
 */
package com.tormetia.android.library.widgets.cms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetia.android.library.R;
import com.tormetia.android.library.adapters.cms.BreadBoxAdpt;
import com.tormetia.android.library.helpers.screen.HSNResHlpr;
import com.tormetia.android.library.models.PageLayout.BreadBoxLink;

import java.util.ArrayList;

public class Departments extends RelativeLayout {

    private Context _context;
    private ArrayList<BreadBoxLink> _breadBoxLinks;

    /**
     * The link list is kept as given and is read when inflateView builds the adapter.
     */
    public Departments(Context context, ArrayList<BreadBoxLink> breadBoxLinks) {
        super(context);
        _context = context;
        _breadBoxLinks = breadBoxLinks;
        inflateView();
    }

    /**
     * Each call adds another ListView to this layout, so calling it again after construction
     * stacks a second list.
     */
    public void inflateView(){


        BreadBoxAdpt breadBoxAdpt   = new BreadBoxAdpt(_context, _breadBoxLinks);

        ListView departments        = new ListView(_context);

        TextView textViewDeptHeader = new TextView(_context);
        textViewDeptHeader.setText("DEPARTMENTS");
        textViewDeptHeader.setBackgroundColor(Color.BLACK);
        textViewDeptHeader.setTextColor(Color.WHITE);
        // AbsListView params are used because the header becomes a child of the ListView, not of
        // this layout.
        AbsListView.LayoutParams headerDeptParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        Typeface typeDeptHeader = Typeface.createFromAsset(_context.getAssets(),"fonts/avalon-medium-webfont.ttf"); // Create font
        textViewDeptHeader.setTypeface(typeDeptHeader, Typeface.BOLD); // Apply font to textview
        textViewDeptHeader.setPadding(HSNResHlpr.getDensityOnlyLayoutDimenInt(5),
                                      HSNResHlpr.getDensityOnlyLayoutDimenInt(10),
                                                   0, HSNResHlpr.getDensityOnlyLayoutDimenInt(10));
        textViewDeptHeader.setGravity(Gravity.CENTER_VERTICAL);
        // With no unit argument, the size is read as 22 scaled pixels.
        textViewDeptHeader.setTextSize(22);
        textViewDeptHeader.setLayoutParams(headerDeptParams);

        RelativeLayout.LayoutParams departmentsParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // The header is added before the adapter is set, because older ListView versions reject
        // headers added after setAdapter.
        departments.addHeaderView(textViewDeptHeader);
        departments.setLayoutParams(departmentsParams);
        departments.setAdapter(breadBoxAdpt);
        departments.setScrollContainer(true);
        departments.setBackgroundColor(Color.WHITE);
        ColorDrawable dividerDrawable = new ColorDrawable(this.getResources().getColor(R.color.divider_color));
        departments.setDivider(dividerDrawable);
        // This must follow setDivider, which resets the height from the drawable.
        departments.setDividerHeight(2);

        addView(departments);


    }
}
