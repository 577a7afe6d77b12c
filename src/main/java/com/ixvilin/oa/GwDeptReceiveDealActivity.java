/*
 * Shows a single pending document for receipt, lets the user pick a flow step from a spinner, and
 * submits the receipt to the server with one GET request. The document and its candidate steps
 * arrive as serializable intent extras; the spinner listener stores the chosen step in
 * currentmodel, which the send button's request path reads when it builds the URL. The response
 * listener closes the progress dialog, reports success or failure, and on confirmation returns to
 * GwDeptReceiveActivity. The Volley queue is created in onCreate and stopped in onDestroy.
 */
package com.ixvilin.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.cxf.view.gw.Model;
import com.ixvilin.oa.cxf.view.gw.ReceiveEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class GwDeptReceiveDealActivity extends Activity{
	private Spinner receiveflow;
	private ImageButton  returnBtn,sentbtn;
	private  ProgressDialog dialog; 
	private RequestQueue requestQueue;
	private ReceiveEntity receiveEntity; //待接收公文实体类
	private Model currentmodel; //公文流程实体类
	private ArrayList<Model> models; //公文实体类流程集合
	private LinearLayout linearlayout_flow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_deptreceivedeal);
		//1.接收传入的参数
   		Intent intent = this.getIntent(); 
   		// Both extras are cast without checks, so the launching screen must put a ReceiveEntity
   		// under "receiveEntity" and an ArrayList of Model under "models".
   		receiveEntity = (ReceiveEntity)intent.getSerializableExtra("receiveEntity");
   		models = (ArrayList<Model>)intent.getSerializableExtra("models");
   		
   		//2.匹配待接收织点名称
		linearlayout_flow = (LinearLayout)findViewById(R.id.linearlayout_flow);
   		receiveflow = (Spinner)this.findViewById(R.id.receiveflow); 
   		// The spinner rows come straight from the passed models list, so the item at each position
   		// is a Model, which the selection listener relies on when it casts.
   		SelectFlowAdapter selectFlowAdapter = new SelectFlowAdapter(this,models);
   		receiveflow.setAdapter(selectFlowAdapter);
   		//添加事件Spinner事件监听   
        receiveflow.setOnItemSelectedListener(new SelectedListener(receiveflow.getId()));
        //3.关闭按钮事件
		returnBtn = (ImageButton)this.findViewById(R.id.deptreveice_deal_returnBtn);
		returnBtn.setOnClickListener(new BtnListener());
		//4.发送按钮
		sentbtn = (ImageButton)this.findViewById(R.id.sentbtn);
		sentbtn.setOnClickListener(new BtnListener());	
	}

	@Override
	protected void onDestroy() {
		// Stops the queue made in onCreate so its dispatcher threads end with the screen.
		requestQueue.stop();
		super.onDestroy();
	}
    /**
     * Holds the view id it was built for; onItemSelected acts only when that id is the spinner's,
     * which it is for the one instance built in onCreate.
     */
    class SelectedListener implements AdapterView.OnItemSelectedListener {
    	long selectid;
    	public SelectedListener(long selectid){
    		this.selectid = selectid;
    	}
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                long id) {
        	//织点待接收
            if(selectid ==receiveflow.getId()){
            	// This is the only place currentmodel is set, and getTaskRequest reads its id for
            	// the URL.
            	currentmodel = (Model)parent.getItemAtPosition(position);
            }
        }
        public void onNothingSelected(AdapterView<?> parent) {  
        }  		
    }  
    
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 reacts to the first press only, not to auto-repeat while the key is held;
        // the list screen is started explicitly instead of relying on the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	finish();
        	Intent intent = new Intent(this,GwDeptReceiveActivity.class);
    		startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    class BtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.deptreveice_deal_returnBtn) {
				finish();
	        	Intent intent = new Intent(GwDeptReceiveDealActivity.this,GwDeptReceiveActivity.class);
	    		startActivity(intent);
			}else if(v.getId() == R.id.sentbtn){
				getTaskRequest();//后台接收
			}
		}
    }
	/**
     * 提交公文接收
     */
    private void getTaskRequest() {
    	// Indeterminate and not cancelable, so the user cannot dismiss it; it closes in the
    	// response listener or in the error listener.
    	dialog = ProgressDialog.show(GwDeptReceiveDealActivity.this, null, "正在提交数据，请稍候...", true,false);	
		//url地址
		String rootPath = this.getResources().getString(R.string.app_root);		
		// The server takes every value as a path segment: document id, chosen step id, then the
		// logged-in user's id, department id and organization id from Constant.au.
		String url = rootPath+"/receiveGw/"+receiveEntity.getId()+"/"+currentmodel.getId()+"/"+Constant.au.getUserId()+"/"+Constant.au.getDeptid()+"/"+Constant.au.getOrganizationid();		
		//JsonObjectRequest请求
		// The error listener gets the same dialog so it can close it when the request fails.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET,url, null, new TaskResponseListener(), new ResponseErrorListener(GwDeptReceiveDealActivity.this,dialog));			
		requestQueue.add(jsonRequest);
	}
    class TaskResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
        	// Closes the dialog before parsing, so it goes away even when the JSON turns out to be
        	// malformed.
        	if(dialog.isShowing())dialog.dismiss(); //隐藏加载提示框  
        	try {
        		int resultval = jsonObject.getInt("result");
        		String resultString = "公文接收成功!";
        		// Only a result of exactly 1 counts as success; any other number, such as 0 or -1,
        		// shows the failure text but still leads back to the list on OK.
        		if(resultval != 1){
        			resultString = "公文接收失败！";
        		}
				new AlertDialog.Builder(GwDeptReceiveDealActivity.this).setTitle("提示信息").setMessage(resultString).setPositiveButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						
			        	finish();
			        	Intent intent = new Intent(GwDeptReceiveDealActivity.this,GwDeptReceiveActivity.class);
			    		startActivity(intent);
					}
				}).show();
			} catch (Exception e) {
				// Reached when "result" is missing or not an int; this dialog has no click
				// handler, so the user stays on this screen and can send again.
				new AlertDialog.Builder(GwDeptReceiveDealActivity.this).setTitle("提示信息").setMessage("网络超时，公文接收失败！").setPositiveButton("确定",null).show();
			}
        }
    }
}
