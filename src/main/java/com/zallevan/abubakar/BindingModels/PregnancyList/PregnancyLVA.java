/*
 * Adapts a list of string maps to list view rows, one map per row, with each column's text found
 * in the map under a key from ColumnConstants. getView inflates or reuses a row, points the shared
 * TextView fields at that row's views and fills them. UpdateListUiSize and UpdateTextSize then
 * size those same views, so both must run after the lookup. Each position is its own view type, so
 * a row view is only handed back for reuse at the same position.
 */
package com.zallevan.abubakar.BindingModels.PregnancyList;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.abubakar.diagnia.R;
import com.example.abubakar.diagniadisplay.DisplayConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class PregnancyLVA extends BaseAdapter {
    Activity act;
    /**
     * These hold the views of the row most recently bound by getView. They are overwritten on
     * every call, so they describe the current row only while that call runs.
     */
    TextView idColumnTv, noColumnTv, durationColumnTv, parityColumnTv, gravidaColumnTv;
    /**
     * Kept as the list passed in, so changes made through either reference show in the adapter.
     */
    public ArrayList<HashMap<String, String>> list;

    public PregnancyLVA(Activity activity, ArrayList<HashMap<String, String>> li) {
        act = activity;
        list = li;
    }


    @Override
    public int getViewTypeCount() {
        // With no rows this is still one, since a list view needs at least one view type.
        return Math.max(1, getCount());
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, which is why getViewTypeCount
        // grows with getCount.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = act.getLayoutInflater();
        View singleRow = convertView;
        if (singleRow == null) {
            singleRow = inflater.inflate(R.layout.layout_pregnancy_list, null);
        }

        // get controls: looked up on the row being bound, also when it is recycled
        idColumnTv = singleRow.findViewById(R.id.idTv);
        noColumnTv = singleRow.findViewById(R.id.noTv);
        durationColumnTv = singleRow.findViewById(R.id.durationTv);
        parityColumnTv = singleRow.findViewById(R.id.parityTv);
        gravidaColumnTv = singleRow.findViewById(R.id.gravidaTv);
        // A key missing from the map gives null, which is passed to setText as is.
        HashMap<String, String> m = list.get(position);


        idColumnTv.setText(m.get(ColumnConstants.ID_COLUMN));
        noColumnTv.setText(m.get(ColumnConstants.NO_COLUMN));
        durationColumnTv.setText(m.get(ColumnConstants.DURATION_COLUMN));
        parityColumnTv.setText(m.get(ColumnConstants.PARITY_COLUMN));
        gravidaColumnTv.setText(m.get(ColumnConstants.GRAVIDA_COLUMN));
        UpdateListUiSize();
        UpdateTextSize();

        return singleRow;
    }

    void UpdateListUiSize(){
        // Widths are fractions of DisplayConstants.widthPixels. For example, 1080 px gives 162 for
        // the No column, 216 each for parity and gravida and 378 for duration, 90% of the width in
        // all. The id column keeps its layout width.
        int noWidth = (int)(DisplayConstants.widthPixels * 0.15f);
        noColumnTv.setWidth(noWidth);

        int parityGravidaWidth = (int)(DisplayConstants.widthPixels * 0.20f);
        parityColumnTv.setWidth(parityGravidaWidth);
        gravidaColumnTv.setWidth(parityGravidaWidth);

        int durationWidth = (int)(DisplayConstants.widthPixels * 0.35f);
        durationColumnTv.setWidth(durationWidth);
    }

    /**
     * Sets the column text sizes (in sp) to the extra small
     * text size given by DisplayConstants.*/
    private void UpdateTextSize(){
        // The id column is not given this size and keeps its layout text size.
        int textSize = DisplayConstants.getTextSizeXSmall(act);
        noColumnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        durationColumnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        parityColumnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gravidaColumnTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}
