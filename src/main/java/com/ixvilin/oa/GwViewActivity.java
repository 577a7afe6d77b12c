/*
 * Shows one workflow document, passed in as a BusyEntity, and lets the user switch between its
 * body page, its opinions page, its attachment list, a download of its Word body, and a handling
 * panel that submits the document to a next node. Every button shares one ButtonListener that
 * branches on the view id. Each Volley request carries a ResponseListener whose integer type picks
 * how the reply is handled. SelectedListener stores the chosen node and opinion context in fields
 * that sendgw and the send-result branch read later. A node id of "-1" marks a copied document: it
 * is marked read on open and sent through the copy endpoint.
 */
package com.ixvilin.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvilin.oa.cxf.view.ApproveUser;
import com.ixvilin.oa.cxf.view.Attachment;
import com.ixvilin.oa.cxf.view.Constant;
import com.ixvilin.oa.cxf.view.gw.BusyEntity;
import com.ixvilin.oa.cxf.view.gw.CtxOpinion;
import com.ixvilin.oa.cxf.view.gw.Gwbl;
import com.ixvilin.oa.cxf.view.gw.Node;
import com.ixvilin.oa.handler.DownFile;
import com.ixvilin.oa.handler.HTTPDataParseHandler;
import com.ixvilin.oa.spinner.MultiSpinnerUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GwViewActivity extends Activity {
	private ImageButton returnBtn;
    private ImageButton toolnavb1,toolnavb2,toolnavb3,toolnavb4,toolnavb5,toolnavb6;
    private LinearLayout bline3;
    private LinearLayout linearLayout_toolnavb5;
    private LinearLayout linearLayout_receive;
    private TextView titleView;
    private WebView wv;
    private WebView wv2;
    
    private ListView listView_attachment;
    private ScrollView gw_send;
    private LinearLayout linearlayout_nextnode;
    private Spinner nextnode;
    private MultiSpinnerUser multiSpinnerUser;
    private LinearLayout linearlayout_opinion;
    private LinearLayout linearlayout_nextnodeuser;
    
    private TextView approve_alerttext;
    private ImageButton sentbtn;
    private Spinner opinionctx;
    private Spinner commonopinions;
    private EditText opinion_content;
    
    
    /**
     * One progress dialog reference is shared by page loads, every request and DownFile; each new
     * show replaces the reference, and response and error handlers dismiss whichever dialog is
     * current.
     */
    private ProgressDialog dialog;
    private RequestQueue requestQueue;
    
    private String zwurl;
    private String opinionurl;
    private String atturl;
    
    
    /**
     * Read from the intent; 0, 1 and any other value each give a different toolbar layout in
     * onCreate, and the value is passed back to GwTaskActivity on return.
     */
    private int tasktype = 0;
    /**
     * Also decides the title in changeTextIcon (3 gives a different title) and the DownFile mode
     * used for the body download (2 forces mode 2).
     */
    private int busytype = 1;
    private BusyEntity busyEntity;
    private Node currentNode;
	private CtxOpinion currentCtx;
	/**
	 * Set to true only when the handling panel returns opinion contexts, and never reset, so
	 * SelectedListener re-shows the opinion area when a node with users is picked.
	 */
	private boolean txyj = false;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue lives as long as the activity and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_gw_view);
		Intent intent = getIntent();
		tasktype = intent.getIntExtra("tasktype", 0);
		busytype = intent.getIntExtra("busytype", 1);
		// The intent must carry this extra, because its getters are called on the next lines
		// without a null check.
		busyEntity = (BusyEntity) intent.getSerializableExtra("busyEntity");
		zwurl = busyEntity.getContenturl();
		opinionurl = busyEntity.getOpinionurl();
		atturl = busyEntity.getAttturl();
		toolnavb1 = (ImageButton) findViewById(R.id.toolnavb1);
		toolnavb2 = (ImageButton) findViewById(R.id.toolnavb2);
		toolnavb3 = (ImageButton) findViewById(R.id.toolnavb3);
		toolnavb4 = (ImageButton) findViewById(R.id.toolnavb4);
		toolnavb5 = (ImageButton) findViewById(R.id.toolnavb5);
		returnBtn = (ImageButton) findViewById(R.id.gw_veiw_returnBtn);
		titleView = (TextView) findViewById(R.id.gw_veiw_title);
		bline3 = (LinearLayout) findViewById(R.id.bline3);
		linearLayout_toolnavb5 = (LinearLayout) findViewById(R.id.linearLayout_toolnavb5);
		linearLayout_receive = (LinearLayout) findViewById(R.id.linearLayout_receive);
		toolnavb6 = (ImageButton) findViewById(R.id.toolnavb6);
		
		gw_send = (ScrollView) findViewById(R.id.gw_send);
		linearlayout_nextnode = (LinearLayout) findViewById(R.id.linearlayout_nextnode);
		nextnode = (Spinner) findViewById(R.id.nextnode);
		linearlayout_nextnodeuser = (LinearLayout) findViewById(R.id.linearlayout_nextnodeuser);
		multiSpinnerUser = (MultiSpinnerUser) findViewById(R.id.mulSpinnerUser);
		multiSpinnerUser.setTitle("选择环节办理人");
		// Starts with no users selected, so the send check at the send button fails until a user
		// is picked.
		multiSpinnerUser.setCheckedSet(null);//多选用户清空
		
		linearlayout_opinion = (LinearLayout) findViewById(R.id.linearlayout_opinion);
		opinionctx = (Spinner) findViewById(R.id.opinionctx);
		commonopinions = (Spinner) findViewById(R.id.commonopinions);
		opinion_content = (EditText) findViewById(R.id.opinion_content);
		approve_alerttext = (TextView) findViewById(R.id.approve_alerttext);
		sentbtn = (ImageButton) findViewById(R.id.sentbtn);
		
		gw_send.setVisibility(View.GONE);
		
		listView_attachment = (ListView) findViewById(R.id.listView_attachment);
		listView_attachment.setVisibility(View.GONE);
		
		toolnavb1.setOnClickListener(new ButtonListener());
		toolnavb2.setOnClickListener(new ButtonListener());
		toolnavb3.setOnClickListener(new ButtonListener());
		toolnavb4.setOnClickListener(new ButtonListener());
		// Three toolbar layouts. With tasktype 1, busytype 1 and a node id other than "-1", bline3
		// is hidden and the handle button stays. With tasktype 1 and a copied document ("-1") or
		// busytype 2, the handle button is hidden instead. In both cases the receive area is
		// hidden.
		if (tasktype == 1){
			if ((busytype == 1 || busytype == 3)&& !busyEntity.getNodeid().equals("-1")){
				bline3.setVisibility(View.GONE);
			} else {
				linearLayout_toolnavb5.setVisibility(View.GONE);
			}
			linearLayout_receive.setVisibility(View.GONE);
		}
		else if (tasktype == 0){
			// With tasktype 0, only the receive area of the three groups stays visible.
			bline3.setVisibility(View.GONE);
			linearLayout_toolnavb5.setVisibility(View.GONE);
		} else {
			// Any other tasktype leaves only bline3 of the three groups visible.
			linearLayout_toolnavb5.setVisibility(View.GONE);
			linearLayout_receive.setVisibility(View.GONE);
		}
		
		toolnavb5.setOnClickListener(new ButtonListener());
		toolnavb6.setOnClickListener(new ButtonListener());
		
		returnBtn.setOnClickListener(new ButtonListener());
		changeTextIcon(1);
		wv = (WebView) findViewById(R.id.webView1);
	    wv.loadUrl(zwurl);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setDownloadListener(new WebViewDownLoadListener());
        wv.setWebViewClient(new WebViewClient(){  

	    	//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边  
	    	@Override  
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		view.loadUrl(url);  
	    		return true;  
	    	}

	    	@Override  
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	    		// The last argument false makes the dialog non-cancelable, so it stays until
	    		// onPageFinished dismisses it. A redirect starts the page again and keeps the
	    		// dialog already up.
	    		if (dialog == null || !dialog.isShowing()) {
	    			dialog = ProgressDialog.show(GwViewActivity.this, null, "正在加载数据，请稍候...", true, false);
	    		}
	    	}

	    	@Override  
	    	public void onPageFinished(WebView view, String url) {  
	    		if (dialog != null && dialog.isShowing()) {
	    			dialog.dismiss();
	    		}
	    	}   
	    }); 
        // The second view shows the opinion page inside the handling panel. It gets no
        // WebViewClient, so the progress dialog from onPageStarted is not tied to it.
        wv2 = (WebView) findViewById(R.id.webView2);
        wv2.getSettings().setJavaScriptEnabled(true);
        wv2.setDownloadListener(new WebViewDownLoadListener());
        //抄送过来的公文自动标记为已阅
        if ((tasktype == 1) && busyEntity.getNodeid().equals("-1")){
        	// Runs only for tasktype 1 and a copied document, before any button is pressed. The
        	// reply goes to branch 99, which only shows a toast.
        	copyfile();
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers, so requests still queued are not processed after the
		// activity is torn down.
		requestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * Holds no state, so each button gets its own instance and the branch is chosen only from the
	 * clicked view's id.
	 */
	class ButtonListener implements View.OnClickListener {

        public void onClick(View v) {

        	//查看正文
			if (v.getId() == R.id.toolnavb1) {
				// Reset to the body view: the handling panel and attachment list are hidden before
				// the web view is shown again.
				gw_send.setVisibility(View.GONE);
				listView_attachment.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				changeTextIcon(1);
                wv.loadUrl(zwurl);
                
			} else if (v.getId() == R.id.toolnavb2) {//下载正文
				// The body is not shown here. The server returns a file path, and branch 4 hands
				// it to DownFile together with this dialog.
				dialog = ProgressDialog.show(GwViewActivity.this, null, "正在加载数据，请稍候...", true, false);
		        // For example, flowinstid 88 gives app_root + "/findWordFilePathByFlowInstId/88".
		        String url = getResources().getString(R.string.app_root) + "/findWordFilePathByFlowInstId/" + busyEntity.getFlowinstid();
		        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url , null,
		                new ResponseListener(4), new ResponseErrorListener(GwViewActivity.this,dialog));
		        requestQueue.add(jsonObjectRequest);
			}   else if (v.getId() == R.id.toolnavb3) {//查看意见
				gw_send.setVisibility(View.GONE);
				listView_attachment.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				changeTextIcon(3);
				wv.loadUrl(opinionurl);
			} else if (v.getId() == R.id.toolnavb4) {//查看附件
				changeTextIcon(4);
				// The list is filled in branch 5, which also hides the web view and the handling
				// panel.
				dialog = ProgressDialog.show(GwViewActivity.this, null, "正在加载数据，请稍候...", true, false);
		        String url = getResources().getString(R.string.app_root) + "/findAttachmentByFlowInstId/" + busyEntity.getFlowinstid();
		        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url , null,
		                new ResponseListener(5), new ResponseErrorListener(GwViewActivity.this,dialog));
		        requestQueue.add(jsonObjectRequest);
			} else if (v.getId() == R.id.toolnavb5) {//办理
				// Everything is hidden first; the node, user and opinion rows only reappear once
				// the server reply or a node selection shows them.
				wv2.loadUrl(opinionurl);
				changeTextIcon(5);
				wv.setVisibility(View.GONE);
				listView_attachment.setVisibility(View.GONE);
				linearlayout_nextnode.setVisibility(View.GONE);//先隐藏下环节
				linearlayout_nextnodeuser.setVisibility(View.GONE);//先隐藏下环节人员
				linearlayout_opinion.setVisibility(View.GONE);//先隐藏下意见
				// A copied document needs no next node, so the send button is wired right away and
				// only confirms reading.
				if (busyEntity.getNodeid().equals("-1")){
					approve_alerttext.setText("提示：该笔公文是抄送过来的，点击\"发送\"，表示已查阅该公文。");
					sentbtn.setOnClickListener(new ButtonListener());
				} else {
					// For a normal node, the send button stays hidden until SelectedListener finds
					// a final node or a node with users.
					sentbtn.setVisibility(View.GONE) ;
					approve_alerttext.setVisibility(View.GONE);
					dialog = ProgressDialog.show(GwViewActivity.this, null, "正在加载数据，请稍候...", true, false);
			        // Path segments in order are flowid, nodeid, flowinstid, deptid,
			        // organizationid and loginId. For example, 3, 7, 88, 12, 1 and "zs" give
			        // "/opengwbl/3/7/88/12/1/zs".
			        String url = getResources().getString(R.string.app_root) + "/opengwbl/" + busyEntity.getFlowid() + "/" + busyEntity.getNodeid() + "/" + busyEntity.getFlowinstid() + "/"+ Constant.au.getDeptid()+ "/" + Constant.au.getOrganizationid() + "/" + Constant.au.getLoginId();
			        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url , null,
			                new ResponseListener(1), new ResponseErrorListener(GwViewActivity.this,dialog));
			        requestQueue.add(jsonObjectRequest);
				}
				gw_send.setVisibility(View.VISIBLE);
	
			}  else if (v.getId() == R.id.gw_veiw_returnBtn) {
				// The activity finishes and a fresh task list is started with the same tasktype
				// and busytype, rather than going back through the back stack. The back key and a
				// successful send do the same.
				GwViewActivity.this.finish();
				// 转向其他界面
				Intent intent = new Intent(GwViewActivity.this, GwTaskActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tasktype", tasktype);
				bundle.putInt("busytype", busytype);
				intent.putExtras(bundle);
				startActivity(intent);
			}  else if (v.getId() == R.id.sentbtn) {//发送
				// Short-circuit order matters: for a copied document, currentNode is never read.
				// For a normal node that is not final (type 2), at least one next-node user must
				// be checked.
				if (!(busyEntity.getNodeid().equals("-1")) && currentNode.getType() != 2) {//不是阅
					//只有正常环节下发才进行此校验
					if (multiSpinnerUser.getCheckedSet() == null||multiSpinnerUser.getCheckedSet().size() == 0 ){
						Toast.makeText(GwViewActivity.this, "请选择环节办理人", Toast.LENGTH_SHORT).show();
						return;
					} 
				}
				//此处添加提示信息
				AlertDialog.Builder builder_comfirm = new AlertDialog.Builder(GwViewActivity.this);
				// Sending happens only after this confirmation; the cancel button just closes the
				// dialog.
				builder_comfirm.setMessage("是否确定发送？");
				builder_comfirm.setTitle("温馨提示");
				builder_comfirm.setIcon(android.R.drawable.ic_dialog_info);
				builder_comfirm.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs on the dialog's positive button, so sendgw reads whatever node,
						// users and opinion are selected at that moment.
						sendgw();
					}
				});
				builder_comfirm.setNegativeButton("取消", null);
				builder_comfirm.create().show();
		}  else if (v.getId() == R.id.toolnavb6) {//接收
			// Accepting calls the receive endpoint with the node instance, user and department;
			// branch 3 handles the reply.
			AlertDialog.Builder builder_receive = new AlertDialog.Builder(GwViewActivity.this);
			builder_receive.setMessage("是否确定接受该笔公文？");
			builder_receive.setTitle("温馨提示");
			builder_receive.setIcon(android.R.drawable.ic_dialog_info);
			builder_receive.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					// The listener's parameter is named di so that this assignment reaches the
					// activity's dialog field and not the DialogInterface.
					dialog = ProgressDialog.show(GwViewActivity.this, null, "正在接收公文，请稍候...", true, false);
					String url = getResources().getString(R.string.app_root) + "/receive/" + busyEntity.getNodeinstid() + "/" + Constant.au.getUserId() + "/"+ Constant.au.getDeptid() ;
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url , null,
					        new ResponseListener(3), new ResponseErrorListener(GwViewActivity.this,dialog));
					requestQueue.add(jsonObjectRequest);
				}
			});
			builder_receive.setNegativeButton("取消", null);
			builder_receive.create().show();
		}  

        }

    }    

	//返回操作
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean returnValue;           
		// A repeat count of 0 means a held back key triggers the return only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK ) && event.getRepeatCount() == 0) {  
			finish();
			//转向其他界面
			Intent intent = new Intent(GwViewActivity.this, GwTaskActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("tasktype", tasktype);
			bundle.putInt("busytype", busytype);
			intent.putExtras(bundle);
			startActivity(intent);
			returnValue = true;
		} else {  
			returnValue = super.onKeyDown(keyCode, event);  
		}  

		return returnValue;  
	}
	
	//改变文字和图标  
	private void changeTextIcon(int num){
		// Each case sets the title and shows the "hot" icon for exactly one of toolnavb1 to
		// toolnavb5, resetting the other four. toolnavb6 is never changed, and numbers outside 1
		// to 5 change nothing.
		switch (num){
			case(1):
				// Only case 1 depends on busytype: 3 gives the manuscript title, and every other
				// value gives the document title.
				if (busytype == 3) {
					titleView.setText("稿件基本信息");
				} else {
					titleView.setText("公文基本信息");
				}
				toolnavb1.setImageResource(R.drawable.toolnavhotb1);
				toolnavb2.setImageResource(R.drawable.toolnavb2);
				toolnavb3.setImageResource(R.drawable.toolnavb3);
				toolnavb4.setImageResource(R.drawable.toolnavb4);
				toolnavb5.setImageResource(R.drawable.toolnavb5);
				break;
	        case(2):  
	        	titleView.setText("公文正文");
	            toolnavb1.setImageResource(R.drawable.toolnavb1);
	            toolnavb2.setImageResource(R.drawable.toolnavhotb2);
	            toolnavb3.setImageResource(R.drawable.toolnavb3);
	            toolnavb4.setImageResource(R.drawable.toolnavb4);
	            toolnavb5.setImageResource(R.drawable.toolnavb5);
	            break;
	        case(3):  
	        	titleView.setText("审批意见");
	            toolnavb1.setImageResource(R.drawable.toolnavb1);
	            toolnavb2.setImageResource(R.drawable.toolnavb2);
	            toolnavb3.setImageResource(R.drawable.toolnavhotb3);
	            toolnavb4.setImageResource(R.drawable.toolnavb4);
	            toolnavb5.setImageResource(R.drawable.toolnavb5);
	            break;
	        case(4):  
	        	titleView.setText("附件材料");
	            toolnavb1.setImageResource(R.drawable.toolnavb1);
	            toolnavb2.setImageResource(R.drawable.toolnavb2);
	            toolnavb3.setImageResource(R.drawable.toolnavb3);
	            toolnavb4.setImageResource(R.drawable.toolnavhotb4);
	            toolnavb5.setImageResource(R.drawable.toolnavb5);
	            break;
	        case(5):  
	        	titleView.setText("公文办理");
	            toolnavb1.setImageResource(R.drawable.toolnavb1);
	            toolnavb2.setImageResource(R.drawable.toolnavb2);
	            toolnavb3.setImageResource(R.drawable.toolnavb3);
	            toolnavb4.setImageResource(R.drawable.toolnavb4);
	            toolnavb5.setImageResource(R.drawable.toolnavhotb5);
	            break;
	        default:  break;  
		}  
	}
	
	/**
	 * type selects the reply handler: 1 is the handling panel, 2 the send result, 3 the receive
	 * result, 4 the body file path, 5 attachments and 99 the automatic read of a copied document.
	 */
	class ResponseListener implements Response.Listener<JSONObject> {
		int type;
		public ResponseListener (int type){
			this.type = type;
		}
	    @Override
	    public void onResponse(JSONObject response) {
	        try {
	        	// A new parser is made for each reply; only branches 1 and 5 use it.
	        	HTTPDataParseHandler httpDataParseHandler = new HTTPDataParseHandler();
	        	if (type == 1) {
	        		// The nodes list decides whether anything can be handled. Opinion contexts are
	        		// only looked at when at least one node exists.
	        		Gwbl gwbl = httpDataParseHandler.opengwbl(response);
			        //如果有下环节
			        if (gwbl.getNodes() != null && gwbl.getNodes().size() > 0){
			        	linearlayout_nextnode.setVisibility(View.VISIBLE);
			        	
			        	// A Spinner with an adapter normally reports its first item as selected,
			        	// so SelectedListener runs for the first node without a tap and sets
			        	// currentNode.
			        	SelectNodeAdapter selectnodeadapter = new SelectNodeAdapter(GwViewActivity.this,gwbl.getNodes());
			        	nextnode.setAdapter(selectnodeadapter);
			        	nextnode.setOnItemSelectedListener(new SelectedListener(nextnode.getId()));
			        	
			        	//如果有意见
			        	if (gwbl.getCtxs() != null && gwbl.getCtxs().size() > 0){
			        		// Lets SelectedListener show the opinion area again later, since that
			        		// listener hides it for nodes without users.
			        		txyj = true;
			        		linearlayout_opinion.setVisibility(View.VISIBLE);
			        		
			        		SelectOpinionCtxAdapter selectOpinionCtxAdapter = new SelectOpinionCtxAdapter(GwViewActivity.this,gwbl.getCtxs());
			        		opinionctx.setAdapter(selectOpinionCtxAdapter);
			        		opinionctx.setOnItemSelectedListener(new SelectedListener(opinionctx.getId()));
			        		//加载常用意见
			        		if (Constant.customopinions != null && Constant.customopinions.size()>0){
			        			// Position 0 of Constant.customopinions is never copied into the
			        			// text field, because SelectedListener ignores it, so it acts as
			        			// the spinner's resting entry.
			        			ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(GwViewActivity.this,  
				                        android.R.layout.simple_spinner_item, Constant.customopinions); 
			        			spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			        			commonopinions.setAdapter(spinneradapter); 
			        			commonopinions.setOnItemSelectedListener(new SelectedListener(commonopinions.getId()));
			        		} else {
			        			// With no common opinions, only the picker is hidden; the
			        			// free-text field stays available.
			        			commonopinions.setVisibility(View.GONE);
			        		}
			        	}
			        } else {
			        	//隐藏主控件
			        	linearlayout_nextnode.setVisibility(View.GONE);
			        	// No next node: every input row and the send button are hidden, and only
			        	// the notice is shown.
			        	linearlayout_nextnodeuser.setVisibility(View.GONE);
			        	linearlayout_opinion.setVisibility(View.GONE);
			        	sentbtn.setVisibility(View.GONE) ;
			        	approve_alerttext.setVisibility(View.VISIBLE);
			        	approve_alerttext.setText("该公文没有下环节，不能办理。请联系管理查看公文流程的配置情况！");
			        } 
			        // Dismissed only after the panel is built. An exception from the parser skips
			        // this and is handled by the catch at the end.
			        if (dialog.isShowing()) {
						dialog.dismiss();
					}  
	        	} else if (type == 2) {
	        		if (dialog.isShowing()) {
						dialog.dismiss();
					} 
	        		// A result of 1 means success; any other value shows the generic failure
	        		// dialog, and the screen stays open.
	        		int result = response.getInt("result");
	        		if (result == 1) {
	        			// The message is chosen in order: copied document, final node, then the
	        			// list of selected users. If none apply, the dialog shows an empty
	        			// message.
	        			String message = "";
						if (busyEntity.getNodeid().equals("-1")) {
	        				message = "公文已查阅。";
	        			} else if (currentNode.getType() == 2){
	        				message = "公文下发成功，流转结束。";
	        			} else if (multiSpinnerUser.getCheckedSet() != null){
	        				// With users A and B selected, the loop gives "( A、 B)": the separator
	        				// is added after each name except the last, because i is compared with
	        				// the set size.
	        				message = "公文下发成功：下环节处理人(";
	        				int i = 0;
	        				for (ApproveUser li : multiSpinnerUser.getCheckedSet()){
		        				message += " " + li.getUsername();
		        				i++;
		        				if( i != multiSpinnerUser.getCheckedSet().size()){
		        					message += "、";
		        				}
	        				}
	        				message += ")";
	        			} 
	        			// Confirming closes this screen and reopens the task list with the same
	        			// tasktype and busytype.
	        			new AlertDialog.Builder(GwViewActivity.this)
						.setTitle("提示信息")
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//返回至我的公文列表
								GwViewActivity.this.finish();
								//转向其他界面
								Intent intent = new Intent(GwViewActivity.this, GwTaskActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("tasktype", tasktype);
								bundle.putInt("busytype", busytype);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}).show();
	        		} else {
	        			new AlertDialog.Builder(GwViewActivity.this)
						.setTitle("提示信息")
						.setMessage("公文办理操作失败，请与管理员联系。")
						.setPositiveButton("确定", null).show();
	        		}
	        	} else if (type == 3) {
	        		if (dialog.isShowing()) {
						dialog.dismiss();
					} 
	        		int result = response.getInt("result");
	        		if (result == 1) {
	        			new AlertDialog.Builder(GwViewActivity.this)
						.setTitle("提示信息")
						.setMessage("该笔公文接收成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GwViewActivity.this.finish();
								// 转向其他界面
								Intent intent = new Intent(GwViewActivity.this, GwTaskActivity.class);
								Bundle bundle = new Bundle();
								// After a successful receive, the list opens with tasktype 1
								// whatever this screen was opened with.
								bundle.putInt("tasktype", 1);
								bundle.putInt("busytype", busytype);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}).show();
	        		} else {
	        			new AlertDialog.Builder(GwViewActivity.this)
						.setTitle("提示信息")
						.setMessage("接收公文操作失败，请与管理员联系。")
						.setPositiveButton("确定", null).show();
	        		}
	        	} else if (type == 4) {
	        		if (dialog.isShowing()) {
						dialog.dismiss();
					} 
	        		// A missing or JSON-null path means there is no body file; only then is the
	        		// download started.
	        		if (!response.isNull("path")) {
		        		String zwpath = response.getString("path");
		        		DownFile task = null;
		        		// DownFile gets mode 2 when either the entity type or busytype is 2;
		        		// otherwise the current tasktype is passed.
		        		if(busyEntity.getType() == 2 || busytype == 2 ){
		        			task = new DownFile(GwViewActivity.this,dialog,busyEntity.getZwreadfalg(),2);
		        		} else {
		        			task = new DownFile(GwViewActivity.this,dialog,busyEntity.getZwreadfalg(),tasktype);
		        		}
		        		
		        		// The document title plus ".doc" becomes the file name, and the flow
		        		// instance id is passed as the third argument.
		        		String title = busyEntity.getBiaoti() + ".doc";
		        		task.execute(zwpath,title,busyEntity.getFlowinstid());
	        		} else {
	        			new AlertDialog.Builder(GwViewActivity.this)
						.setTitle("提示信息")
						.setMessage("正文不存在！")
						.setPositiveButton("确定", null).show();
	        		}
	        	} else if (type == 5) {
	        		int result = response.getInt("result");
	        		// These views are hidden whatever the result, so a result other than 1 leaves
	        		// the content area empty.
	        		gw_send.setVisibility(View.GONE);
	        		wv.setVisibility(View.GONE);
	        		if (result == 1) {
	        			ArrayList<Attachment> attachments = httpDataParseHandler.parseAttachment(response);        		
	                    AttachmentAdapter adapter = new AttachmentAdapter(attachments, GwViewActivity.this);
	                    listView_attachment.setAdapter(adapter);
	        			listView_attachment.setVisibility(View.VISIBLE);
	        		}
	        		if (dialog.isShowing()) {
						dialog.dismiss();
					} 
	        	} else if (type == 99) {
	        		// This branch never touches the dialog, since copyfile runs from onCreate and
	        		// shows none.
	        		int result = response.getInt("result");
	        		if (result == 1) {
	        			Toast.makeText(GwViewActivity.this, "已阅 ", Toast.LENGTH_LONG).show();
	        		} else {
	        			Toast.makeText(GwViewActivity.this, "网络异常！ ", Toast.LENGTH_LONG).show();
	        		}
	        	} 
	        } catch (Exception e) {
	        	// Any exception in a branch, including a missing "result" key, only dismisses the
	        	// dialog and logs the stack trace; the user sees no message.
	        	if (dialog.isShowing()) {
		        	dialog.dismiss();
		        }
	            e.printStackTrace();
	        }
	    }
	
	}

	/**
	 * One class serves three spinners; selectid holds the view id of the spinner it was attached
	 * to and picks the branch.
	 */
	class SelectedListener implements AdapterView.OnItemSelectedListener {
		long selectid;
		public SelectedListener(long selectid){
		   this.selectid = selectid;
	    }

	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    	if (selectid == nextnode.getId()) {
	    		currentNode = (Node)parent.getItemAtPosition(position);
	        	// A node of type 2 ends the flow: no users are needed, so the node picker is
	        	// hidden and sending is enabled at once.
	        	if (currentNode.getType() == 2) {//最后一个环节
	        		linearlayout_nextnode.setVisibility(View.GONE);//先隐藏下环节
	        		approve_alerttext.setVisibility(View.VISIBLE);
	        		approve_alerttext.setText("提示：该公文已流转到最后一步，即将结束！");
	        		sentbtn.setVisibility(View.VISIBLE) ;
	        		sentbtn.setOnClickListener(new ButtonListener());
	        	} else {
	        		// A node with users shows the user picker and sending. Clearing the checked
	        		// set means switching nodes drops users chosen for the previous node.
	        		if (currentNode.getUsers() != null && currentNode.getUsers().size() > 0){
	        			if (txyj) {
	        				linearlayout_opinion.setVisibility(View.VISIBLE);
	        			}
	        			linearlayout_nextnodeuser.setVisibility(View.VISIBLE);
	        			
	        			sentbtn.setVisibility(View.VISIBLE) ;
	        			sentbtn.setOnClickListener(new ButtonListener());
	        			approve_alerttext.setVisibility(View.GONE);
	        			
	        			multiSpinnerUser.setCheckedSet(null);//多选用户清空
	        			multiSpinnerUser.setDataList(currentNode.getUsers());
	        		} else {
	        			linearlayout_nextnodeuser.setVisibility(View.GONE);//先隐藏下环节人员
			        	linearlayout_opinion.setVisibility(View.GONE);//先隐藏下意见
			        	sentbtn.setVisibility(View.GONE) ;
			        	approve_alerttext.setVisibility(View.VISIBLE);
			        	approve_alerttext.setText("该环节没有办理人员，不能办理。请联系管理查看公文流程的配置情况！");
	        		}
	        	}
	    	} else if (selectid == opinionctx.getId()) {//意见栏目
	    		// Stored for sendgw, which sends this context's en_name, or an empty string if
	    		// none was ever selected.
	    		currentCtx = (CtxOpinion)parent.getItemAtPosition(position);
	    	} else if (selectid == commonopinions.getId()) {//常用意见
	    		// Position 0 is skipped, so the resting entry never overwrites text. Any other
	    		// choice replaces whatever was typed.
	    		if (position != 0) {
		    		String temp = (String)parent.getItemAtPosition(position);
		    		opinion_content.setText(temp);
	    		}
	    	} 
	    }

	    public void onNothingSelected(AdapterView<?> parent) {

	    }
	}
	
	/**
	 * Builds the send body on the main thread and posts it. Both paths reply to branch 2, which
	 * shows the outcome and returns to the list.
	 */
	private void sendgw() {
		try {
			JSONObject json = new JSONObject();
			// Shown before the body is built, so the catch below can dismiss it if a put fails.
			dialog = ProgressDialog.show(GwViewActivity.this, null, "正在下发，请稍候...", true, false);
			// A copied document only sends its own identifiers: no next node, users or opinion.
			if (busyEntity.getNodeid().equals("-1")) {
				json.put("currentnodeid", busyEntity.getNodeid());
				json.put("currentnodeinstid", busyEntity.getNodeinstid());
				json.put("flowid", busyEntity.getFlowid());
				json.put("flowinstid", busyEntity.getFlowinstid());
				json.put("userid", Constant.au.getUserId());
				json.put("organizationid", Constant.au.getOrganizationid());//机构ID
				json.put("deptid", Constant.au.getDeptid());//部门ID
				String url = getResources().getString(R.string.app_root) + "/dispatchWorkflowByCopy" ;
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url , json,
						new ResponseListener(2), new ResponseErrorListener(GwViewActivity.this,dialog));
				// 30000 ms timeout, one retry and a backoff multiplier of 1, so the retry also
				// waits 30 seconds, at most about 60 seconds in total.
				jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1f));
				requestQueue.add(jsonObjectRequest);
			} else {
				// By this point the send-button check has made sure currentNode is set, from the
				// node spinner's selection.
				json.put("currentnodeid", busyEntity.getNodeid());
				json.put("currentnodeinstid", busyEntity.getNodeinstid());
				json.put("nextnodeid", currentNode.getNodeid());
				// The user array is left out completely when the checked set is null; an empty set
				// gives an empty array.
				if (multiSpinnerUser.getCheckedSet() != null){
					JSONArray  jsonarray = new JSONArray();
					for (ApproveUser approveuser : multiSpinnerUser.getCheckedSet()) { 
						JSONObject nextnodeuser = new JSONObject();
						nextnodeuser.put("userId", approveuser.getUserId());
						nextnodeuser.put("loginId", approveuser.getLoginId());
						nextnodeuser.put("username", approveuser.getUsername());
						jsonarray.put(nextnodeuser);
					}
					json.put("nextnodeuser", jsonarray);
				}
				json.put("flowid", busyEntity.getFlowid());
				json.put("flowinstid", busyEntity.getFlowinstid());
				json.put("userid", Constant.au.getUserId());
				json.put("organizationid", Constant.au.getOrganizationid());//机构ID
				json.put("deptid", Constant.au.getDeptid());//部门ID
				// An empty context name is sent rather than leaving the key out.
				if (currentCtx != null) {
		    		json.put("opinionctxenname", currentCtx.getEn_name());
				} else {
					json.put("opinionctxenname", "");
				}
				// A blank or whitespace-only opinion is sent as a single space, never as an empty
				// string.
				if (StringUtils.isBlank(opinion_content.getText().toString())) {
					json.put("opinioncontent", " ");
				} else {
					json.put("opinioncontent", opinion_content.getText().toString());
				}
				// Normal sends go to dispatchWorkflow, copied ones to dispatchWorkflowByCopy, both
				// with the same retry policy.
				String url = getResources().getString(R.string.app_root) + "/dispatchWorkflow" ;
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url , json,
						new ResponseListener(2), new ResponseErrorListener(GwViewActivity.this,dialog));
				jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1f));
				requestQueue.add(jsonObjectRequest);
			}
		} catch (Exception e) {
			// Any exception while building or posting the body closes the progress dialog and logs
			// it; nothing is sent.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 抄送自动阅读
	 */
	private void copyfile() {
		// Builds the same body as the copy branch of sendgw, but without a confirmation or
		// progress dialog, and replies to branch 99.
		try {
			JSONObject json = new JSONObject();
			json.put("currentnodeid", busyEntity.getNodeid());
			json.put("currentnodeinstid", busyEntity.getNodeinstid());
			json.put("flowid", busyEntity.getFlowid());
			json.put("flowinstid", busyEntity.getFlowinstid());
			json.put("userid", Constant.au.getUserId());
			json.put("organizationid", Constant.au.getOrganizationid());//机构ID
			json.put("deptid", Constant.au.getDeptid());//部门ID
			String url = getResources().getString(R.string.app_root) + "/dispatchWorkflowByCopy" ;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url , json,
					new ResponseListener(99), new ResponseErrorListener(GwViewActivity.this,dialog));
			// Uses the same timeout and single retry as sendgw.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1f));
			requestQueue.add(jsonObjectRequest);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Both web views use this listener; the WebView does not download anything itself.
	 */
	private class WebViewDownLoadListener implements DownloadListener {  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {  
            // Only the URL is used. The user agent, content disposition, MIME type and length are
            // ignored, and the URL is handed to whatever app handles ACTION_VIEW for it.
            Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            startActivity(intent);  
        }  
    }  
}
