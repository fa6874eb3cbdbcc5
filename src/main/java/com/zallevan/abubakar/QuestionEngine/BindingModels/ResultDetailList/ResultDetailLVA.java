/*
 * Binds a list of string maps to rows of a list view, one row per map, showing a number, a disease
 * title and a percentage. getView inflates a row layout when no recycled view is given and looks
 * up its three text views into fields. It fills them from the map keys in ColumnConstants and then
 * sizes them. The width and text-size helpers act on those fields, so they only work after getView
 * has set them for the current row.
 */
package com.zallevan.abubakar.QuestionEngine.BindingModels.ResultDetailList;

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

public class ResultDetailLVA extends BaseAdapter {

    Activity activity;
    public ArrayList<HashMap<String, String>> list;

    /**
     * These hold the views of the row most recently bound in getView, not of any fixed row.
     */
    TextView noColumnTv;
    TextView diseaseTitleColumnTv;
    TextView diseasePercentageColumnTv;

    public ResultDetailLVA (Activity activity, ArrayList <HashMap<String, String>> list){

        super();
        this.activity = activity;
        this.list = list;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int pos) {
        return pos;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of positions because getItemViewType returns the position; the
        // count is fixed by the list size when the adapter is set. An empty list still has one,
        // since a list view needs at least one view type.
        return Math.max(1, getCount());
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    public View getView(int pos, View rowView, ViewGroup viewGroup) {

        LayoutInflater inflater = activity.getLayoutInflater();

        // Because each position has its own view type, a recycled rowView was last used for this
        // same position.
        if (rowView == null){
            rowView = inflater.inflate(R.layout.layout_diagnosis_result_details, null);
        }

        // look up the views of this row, also when the row is recycled
        this.noColumnTv = rowView.findViewById(R.id.diseaseNoColumnTv);
        this.diseaseTitleColumnTv = rowView.findViewById(R.id.diseaseTitleColumnTv);
        this.diseasePercentageColumnTv = rowView.findViewById(R.id.diseasePercentageColumnTv);

        HashMap<String, String> map = list.get(pos);

        this.noColumnTv.setText(map.get(ColumnConstants.DISEASE_NO_COLUMN));
        this.diseaseTitleColumnTv.setText(map.get(ColumnConstants.DISEASE_TITLE_COLUMN));
        this.diseasePercentageColumnTv.setText(map.get(ColumnConstants.DISEASE_PERCENTAGE_COLUMN));

        // Called after the lookups above, since both helpers use the fields set for this row.
        UpdateListUiSize();
        UpdateTextSize();

        return rowView;
    }

    /**
     * Gives 10, 55 and 30 percent of the screen width to the three cells; on a 1080 px screen that
     * is 108, 594 and 324 px, and 5 percent is left over.
     */
    void UpdateListUiSize(){

        int width = (int) (DisplayConstants.widthPixels * 0.1F);
        this.noColumnTv.setWidth(width);

        width = (int) (DisplayConstants.widthPixels * 0.55F);
        this.diseaseTitleColumnTv.setWidth(width);

        width = (int) (DisplayConstants.widthPixels * 0.3F);
        this.diseasePercentageColumnTv.setWidth(width);
    }

    private void UpdateTextSize(){

        // One extra-small size is used for all three cells of the row.
        int iTextSize = DisplayConstants.getTextSizeXSmall(activity);

        this.noColumnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iTextSize);
        this.diseaseTitleColumnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iTextSize);
        this.diseasePercentageColumnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iTextSize);
    }
}
