/*
 * Turns a list of string maps into list rows, one row per map and one view type per position.
 * getView inflates the row layout only when no view is recycled, then fills four text cells from
 * the map by the ColumnConstants keys. It then sets widths on three of those cells as fractions of
 * the display width and sets their text size. The four TextView fields are shared scratch state,
 * reassigned on every getView call. The two sizing helpers act on whichever view was bound last,
 * so they must run after the lookups.
 */
package com.zallevan.abubakar.QuestionEngine.BindingModels.ResultList;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.abubakar.QuestionEngine.R;
import com.example.abubakar.diagniadisplay.DisplayConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultListLVA extends BaseAdapter {
    Activity activity;
    /**
     * Kept as passed in, not copied, so later changes to this list show up in getCount and
     * getView.
     */
    public ArrayList<HashMap<String, String>> list;

    TextView dssIdColumnTv, dssNoColumnTv, dssDateColumnTv, dssCondColumnTv;

    public ResultListLVA(Activity a, ArrayList<HashMap<String, String>> rows) {
        activity = a;
        list = rows;
    }

    /**
     * One view type per row, so a recycled view is only handed back to the same position. An empty
     * list still has one, since a list view needs at least one view type.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, this.getCount());
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }


    /**
     * The TextView fields are looked up on the view being bound, so a recycled convertView is
     * filled through its own views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        LayoutInflater mInflater = activity.getLayoutInflater();

        if (vi == null) {
            vi = mInflater.inflate(R.layout.layout_dss_results, null);
        }

        dssIdColumnTv = vi.findViewById(R.id.dssIdColumnTv);
        dssNoColumnTv = vi.findViewById(R.id.dssNoColumnTv);
        dssDateColumnTv = vi.findViewById(R.id.dssDateColumnTv);
        dssCondColumnTv = vi.findViewById(R.id.dssCondColumnTv);
        HashMap<String, String> hashMap = list.get(position);


        // A key missing from a row's map gives null from get, and that null is what reaches
        // setText.
        dssIdColumnTv.setText(hashMap.get(ColumnConstants.DSS_SESSION_ID));
        dssNoColumnTv.setText(hashMap.get(ColumnConstants.DSS_NO_COLUMN));
        dssDateColumnTv.setText(hashMap.get(ColumnConstants.DSS_DATE_COLUMN));
        dssCondColumnTv.setText(hashMap.get(ColumnConstants.DSS_COND_COLUMN));

        UpdateListUiSize();
        UpdateTextSize();

        return vi;
    }

    /**
     * Widths are 20%, 40% and 40% of the display width; for example 1080 px gives 216, 432 and
     * 432, and the int cast drops any fraction. The id column keeps its layout width.
     */
    void UpdateListUiSize() {
        int width = (int) (0.2f * DisplayConstants.widthPixels);
        dssNoColumnTv.setWidth(width);
        width = (int) (0.4f * DisplayConstants.widthPixels);
        dssDateColumnTv.setWidth(width);
        width = (int) (0.4f * DisplayConstants.widthPixels);
        dssCondColumnTv.setWidth(width);
    }
    private void UpdateTextSize() {
        // The id column keeps its layout text size, while the other three use the extra-small
        // size, applied in sp.
        int textSize = DisplayConstants.getTextSizeXSmall(activity);
        dssNoColumnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        dssDateColumnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        dssCondColumnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

}
