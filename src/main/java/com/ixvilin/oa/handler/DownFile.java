/*
 * Downloads a URL into an "oadownfiles" folder on external storage on a background thread, then
 * decides on the UI thread how to present the file. doInBackground picks the local name, refuses
 * names that resolve outside that folder, copies the stream and returns the local path, or null on
 * any failure. onPostExecute combines that path with the file type given to the constructor and a
 * MIME lookup by extension. It then shows only the location, opens the file in an external
 * document activity through openword, or asks the user before handing it to openfile.
 */
package com.ixvilin.oa.handler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.tool.FileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownFile extends AsyncTask<String, Integer, String> {
	private ProgressDialog dialog;
	private Context context;
	/**
	 * filepath and filemime are kept in fields because the confirm button's listener in
	 * onPostExecute reads them after that method has returned.
	 */
	private String filepath;
	private String filemime;
	/**
	 * 1 opens a known type through openword in editable mode and 0 in read-only mode, both with
	 * flowinstid. Any other value opens .doc, .docx and .wps read-only and offers other known
	 * types to openfile. Only 1 changes the label in the result messages.
	 */
	private int filetype;
	private int tasktype;
	/**
	 * Stays null unless execute receives at least three parameters; index 2 supplies it.
	 */
	private String flowinstid=null;
	public DownFile(Context ctx,ProgressDialog dlg,int type,int tasktype){
		context=ctx;
		dialog=dlg;
		filetype=type;
		this.tasktype=tasktype;
	}
	@Override
	protected String doInBackground(String... params) {
		String localfile=null;
		try {
			String addr=params[0].substring(params[0].lastIndexOf("/")+1, params[0].length());
		   URL downUrl = new URL(params[0]);
		   String[] downs=params[0].split("pathname=");
		   if(downs.length>1){
			   addr=downs[1];
		   }
		   if(params.length>=3){
		   flowinstid=params[2];
		   }
		   // openConnection sends nothing yet; the request only goes out at getInputStream, so a
		   // refused name causes no transfer.
		   HttpURLConnection conn=(HttpURLConnection)downUrl.openConnection();
		   String externsdcard=Environment.getExternalStorageDirectory()+"";
		   String localpath=externsdcard+"/oadownfiles";
		   File localdir=new File(localpath);
		   if(!localdir.exists()){
			  localdir.mkdirs();
		   }
		   // The name comes from the URL and may hold separators or "..", so it is checked before
		   // anything is written. "../x" resolves outside oadownfiles and raises an IOException,
		   // which the catch turns into a null result.
		   File target=new File(localpath+"/"+addr);
		   if(!isInsideDir(localdir, target)){
			   conn.disconnect();
			   throw new IOException("Invalid file name: "+addr);
		   }
		   InputStream input=conn.getInputStream();
		   //读取大文件
		   FileTools.copyFile(input, target);
		   localfile=localpath+"/"+addr;
		   conn.disconnect();
		} catch (Exception ex) {
			// A bad URL, a network or storage error, or a refused name all leave localfile null,
			// which onPostExecute reports as a failed download.
			ex.printStackTrace();
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
		return localfile;
	}

	// 这是进度条更新事件, 只有在doInBackground方法中,调用publishProgress()时,才会触发这里
	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	// 这是执行之后的事件处理, result是doInBackground的返回值
	@Override
	protected void onPostExecute(String result) {
		String alertinfo="附件";
		if(filetype==1){
			alertinfo="正文";
		}
		if(result!=null){
			filepath=result;
			// The extension keeps its dot and is lowercased before the lookup ("a.PDF" gives
			// ".pdf"). A file name without a dot has none, even where a folder name has one.
			String fileext=filepath.lastIndexOf(".")>filepath.lastIndexOf("/")?filepath.substring(filepath.lastIndexOf(".")):"";
			// A null lookup result means no known type, and the file is then only reported by its
			// location.
			filemime=FileTools.getMimeType().get(fileext.toLowerCase());
			if(filemime==null){
				if(this.dialog.isShowing()){
					this.dialog.dismiss();
				}
				new AlertDialog.Builder(this.context)
				.setTitle("提示信息").setMessage(alertinfo+"内容已下载完成，存放位置：\r\n"+result)
				.setPositiveButton("确定", null).show();
			} else{
				if(filetype==1){
					openword(filepath,flowinstid,false);
				} else if(filetype==0){
					openword(filepath,flowinstid,true);
				} else{
					// For other file types, word-processor extensions open directly in read-only
					// mode with an empty third-party value, and every other known type waits for
					// the user's confirmation before openfile.
					if (fileext.toLowerCase().equals(".doc")
							|| fileext.toLowerCase().equals(".docx")
							|| fileext.toLowerCase().equals(".wps")) {
						openword(filepath,"",true);
					} else {
						if(this.dialog.isShowing()){
							this.dialog.dismiss();
						}
						AlertDialog.Builder b = new AlertDialog.Builder(this.context);
				        b.setMessage(alertinfo+"内容已下载完成，存放位置：\r\n"+result+"\r\n是否打开该文件");
				         b.setTitle("温馨提示");
				         b.setIcon(android.R.drawable.ic_dialog_info);
				         b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				     	   @Override
				     	   public void onClick(DialogInterface dialog, int which) {
				     		  openfile(filepath, filemime);
				     	   }
				         });
				         b.setNegativeButton("取消", null);
				         b.create().show();
					}
				}
			}
		} else{
			if(this.dialog.isShowing()){
				this.dialog.dismiss();
			}
			new AlertDialog.Builder(this.context)
			.setTitle("提示信息").setMessage("文件下载失败！")
			.setPositiveButton("确定", null).show();
		}
	}

	// 这是取消时触发的事件
	@Override
	protected void onCancelled() {
		
	}
	/**
	 * Both paths are canonicalised, so ".." and symbolic links are resolved before comparing. The
	 * separator appended to the base stops a sibling such as "/sdcard/oadownfiles2/a" from
	 * matching the base "/sdcard/oadownfiles".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base=dir.getCanonicalPath();
		String path=file.getCanonicalPath();
		String prefix=base.endsWith(File.separator)?base:base+File.separator;
		return path.startsWith(prefix);
	}
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is not an
	 * Activity; the system chooses a viewer from the file URI and the MIME type.
	 */
	private void openfile(String path,String mime){
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, mime);
		this.context.startActivity(intent);
	}

	/**
	 * isRead picks a read-only bundle or an editable one. The editable bundle enters revise mode,
	 * passes uuid as ThirdPackage, asks for a save broadcast and sets UserName from
	 * Constant.au.getUsername(). Both bundles ask for a broadcast when the file is closed.
	 */
	private void openword(String exturl,String uuid,boolean isRead) {
		Bundle bundle = new Bundle();
		if (isRead) {
			bundle.putString("OpenMode", "ReadOnly");
			bundle.putBoolean("SendCloseBroad", true);
			bundle.putString("ThirdPackage", "read");
			bundle.putBoolean("ClearBuffer", true); // 清除打开记录 
			bundle.putBoolean("ClearTrace", true);//清除打开记录
		} else {
			bundle.putString("OpenMode", "Normal");// 直接打开，不会弹出对话框
			bundle.putBoolean("SendCloseBroad", true); // 关闭当前打开的文件后，会向您的应用发送一个广播
			bundle.putBoolean("SendSaveBroad", true); // 保存文件后，会向您的应用发一个广播 
			bundle.putString("ThirdPackage",uuid);
			bundle.putBoolean("EnterReviseMode", true); 
			bundle.putString("UserName", Constant.au.getUsername());//修订模式下签章的名字
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		// 指定由WPS的启动页面打开文件
		intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
		// If WPS is not installed, startActivity throws, and the user is told.
		try {
			File file = new File(exturl);
			// When the file does not exist, no activity is started and the progress dialog is left
			// as it is.
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				intent.putExtras(bundle);
				// The progress dialog is closed before the external activity takes over the
				// screen.
				if(this.dialog.isShowing()){
					this.dialog.dismiss();
				}
				this.context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this.context)
			.setTitle("提示信息").setMessage("无法打开文件，请确认已安装WPS Office。")
			.setPositiveButton("确定", null).show();
		}
	}
	
}
