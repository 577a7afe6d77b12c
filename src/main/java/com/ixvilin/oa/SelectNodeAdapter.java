package com.ixvilin.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.gw.Node;

import java.util.ArrayList;

/** 下环节下拉框适配器 **/
public class SelectNodeAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<Node> nodes = null;

    public SelectNodeAdapter(Context context, ArrayList<Node> nodes) {
        this.context = context;
        this.nodes = nodes;
    }

    @Override
    public int getCount() {
        return this.nodes == null ? 0 : this.nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.nodes == null ? null : this.nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.spinner_item, null);
        TextView textView = (TextView) view.findViewById(R.id.textViewItem);
        Node theItem = (Node) getItem(position);
        if (theItem != null) {
            textView.setText(theItem.getName());
        }
        return view;
    }
}
