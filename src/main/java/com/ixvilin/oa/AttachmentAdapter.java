/*
 * Lists file attachments in a ListView, showing each file's name and a size rounded down to whole
 * G, M, K or B units, and starts a download when its button is tapped. getView builds a new row
 * for each call and hands each download button its own BtnListener, which holds that attachment's
 * path and name. BtnListener shows a non-cancelable progress dialog and passes it, with the
 * context, to a DownFile task that runs with the path and file name.
 */
package com.ixvilin.oa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvilin.oa.cxf.view.Attachment;
import com.ixvilin.oa.handler.DownFile;

import java.util.ArrayList;

/** ListView 附件选片适配器   **/
public class AttachmentAdapter extends BaseAdapter{
	private ArrayList<Attachment> attas = null;
	private Context context = null;
	
	public AttachmentAdapter(ArrayList<Attachment> attas, Context context) {
		this.attas = attas;
		this.context = context;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return attas == null ? 0 : attas.size();
	}

	@Override
	public Object getItem(int position) {
		return attas == null ? null : attas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Attachment att = (Attachment)getItem(position);
		View view = LayoutInflater.from(context).inflate(R.layout.attachment, null);
		TextView attachment_name = (TextView) view.findViewById(R.id.attachment_name);
		TextView attachment_size = (TextView) view.findViewById(R.id.attachment_size);
		ImageButton downfile = (ImageButton) view.findViewById(R.id.downfile);
		downfile.setOnClickListener(new BtnListener(att.getFilepath(),att.getFilename()));
		attachment_name.setText(att.getFilename());
		// Units use powers of 1024, and integer division drops the remainder: 1536 bytes shows
		// "1K" and 5,000,000 bytes shows "4M".
		if(att.getFilesize() > 1073741824) {
			attachment_size.setText(String.valueOf(att.getFilesize() / 1073741824L) + "G");
		} else if(att.getFilesize() > 1048576) {
			attachment_size.setText(String.valueOf(att.getFilesize() / 1048576L) + "M");
		} else if(att.getFilesize() > 1024) {
			attachment_size.setText(String.valueOf(att.getFilesize() / 1024L) + "K");
		} else {
			attachment_size.setText(String.valueOf(att.getFilesize()) + "B");
		}
		return view;
	}
	
	/** 下载按钮监听器  **/
	class BtnListener implements View.OnClickListener {
		/**
		 * Set on each click, so the catch block can dismiss the dialog that click opened.
		 */
		private ProgressDialog dialog;
		private String path;
		private String filename;
		public BtnListener(String path,String filename) {
			this.path = path;
			this.filename = filename;
		}
		public void onClick(View v) {
			try {
				// The dialog is indeterminate and not cancelable, so the user stays on this screen
				// until it is dismissed.
				dialog = ProgressDialog.show(context, null, "正在下载附件内容，请稍候...", true, false);
				//下载文件
				DownFile task = new DownFile(context,dialog,2,2);
				task.execute(path,filename);
			} catch (Exception ex) {
				ex.printStackTrace();
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
				// Errors thrown while starting the download are reported to the user in an alert
				// with a single confirm button.
				new AlertDialog.Builder(context).setTitle("提示信息").setMessage("附件下载失败！").setPositiveButton("确定", null).show(); 
			}
		}
	}
}
