/*
 * Supplies a list of CtxOpinion items to a list or spinner view as one text row each, showing the
 * item's getCn_name value; a null list is treated as empty.
 */
package com.ixvilin.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.gw.CtxOpinion;

import java.util.ArrayList;

public class SelectOpinionCtxAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<CtxOpinion> ctxs = null;

    public SelectOpinionCtxAdapter(Context context, ArrayList<CtxOpinion> ctxs) {
        this.context = context;
        this.ctxs = ctxs;
    }

    @Override
    public int getCount() {
        if (this.ctxs == null) {
            return 0;
        }
        return this.ctxs.size();
    }

    @Override
    public Object getItem(int position) {
        // The view should not ask for a position when getCount is zero; positions outside the list
        // throw from ArrayList.get.
        if (this.ctxs == null) {
            return null;
        }
        return this.ctxs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh spinner_item row on each call rather than reusing convertView, without
        // attaching it to parent.
        View view = LayoutInflater.from(this.context).inflate(R.layout.spinner_item, null);
        TextView textView = (TextView) view.findViewById(R.id.textViewItem);
        CtxOpinion theItem = (CtxOpinion) getItem(position);
        // A null item can only come from a null list; its row keeps the text from the layout.
        if (theItem != null) {
            textView.setText(theItem.getCn_name());
        }
        return view;
    }
}
