package com.ixvilin.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.gw.Model;

import java.util.ArrayList;

/** 收文流程下拉框适配器 **/
public class SelectFlowAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<Model> models = null;

    public SelectFlowAdapter(Context context, ArrayList<Model> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return this.models == null ? 0 : this.models.size();
    }

    @Override
    public Object getItem(int position) {
        return this.models == null ? null : this.models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.spinner_item, null);
        TextView textView = (TextView) view.findViewById(R.id.textViewItem);
        Model theItem = (Model) getItem(position);
        if (theItem != null) {
            textView.setText(theItem.getBusyname());
        }
        return view;
    }
}
