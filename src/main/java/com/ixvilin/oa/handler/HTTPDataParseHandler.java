/*
 * Turns server JSON responses into the app's view objects using org.json. The paged parsers share
 * one shape: read currentpage, pagesize, totalcount and totalpage, attach an empty list to the
 * page, then append one object per element of the "data" array. The remaining methods return a
 * bare list, or a Gwbl built from nested arrays. Each method catches every exception and returns
 * what it has built so far, so a missing required key, a non-object array element or a null
 * argument shortens the result instead of reaching the caller.
 */
package com.ixvilin.oa.handler;

import com.ixvilin.oa.cxf.view.ApproveUser;
import com.ixvilin.oa.cxf.view.Attachment;
import com.ixvilin.oa.cxf.view.contacts.DeptContacts;
import com.ixvilin.oa.cxf.view.contacts.PageDeptContacts;
import com.ixvilin.oa.cxf.view.contacts.ShareContactsGroup;
import com.ixvilin.oa.cxf.view.db.Dbinfo;
import com.ixvilin.oa.cxf.view.db.PageDbinfos;
import com.ixvilin.oa.cxf.view.gw.BusyEntity;
import com.ixvilin.oa.cxf.view.gw.CtxOpinion;
import com.ixvilin.oa.cxf.view.gw.Gwbl;
import com.ixvilin.oa.cxf.view.gw.Model;
import com.ixvilin.oa.cxf.view.gw.Node;
import com.ixvilin.oa.cxf.view.gw.PageBusyEntity;
import com.ixvilin.oa.cxf.view.gw.PageReceiveEntity;
import com.ixvilin.oa.cxf.view.gw.ReceiveEntity;
import com.ixvilin.oa.cxf.view.meeting.MeetingInfo;
import com.ixvilin.oa.cxf.view.meeting.PageMeetingInfo;
import com.ixvilin.oa.cxf.view.notice.NoticeInfo;
import com.ixvilin.oa.cxf.view.notice.PageNoticeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HTTPDataParseHandler {
	/**
	 * Keys guarded by isNull are optional, and every other key is required. The first missing
	 * required key ends the loop, and the items parsed so far are kept, because the list was
	 * attached to the page before filling. If a paging key is missing, the list is never attached
	 * at all.
	 */
	public PageBusyEntity parseGwTaskList(JSONObject jso,int mode){
		PageBusyEntity pagebusy=new PageBusyEntity();
		try {
			pagebusy.setCurrentpage(jso.getInt("currentpage"));
			pagebusy.setPagesize(jso.getInt("pagesize"));
			pagebusy.setTotalcount(jso.getInt("totalcount"));
			pagebusy.setTotalpage(jso.getInt("totalpage"));
			ArrayList<BusyEntity> arry=new ArrayList<BusyEntity>();
			pagebusy.setData(arry);
			if(!jso.isNull("data")){
				JSONArray jsonArry = jso.getJSONArray("data");
				for(int i=0;i<jsonArry.length();i++){
					JSONObject json=(JSONObject)jsonArry.get(i);
					BusyEntity busy=new BusyEntity();
					// Mode 2 skips arrivetime and reads dealtime when it is present. Every other
					// mode requires arrivetime and ignores dealtime.
					if(mode!=2){
						busy.setArrivetime(json.getString("arrivetime"));
					}
					if(!json.isNull("biaoti")){
						busy.setBiaoti(json.getString("biaoti"));
					}
					busy.setContenturl(json.getString("contenturl"));
					if(mode==2){
						if(!json.isNull("dealtime")){
							busy.setDealtime(json.getString("dealtime"));
						}
					}
					busy.setFlowid(json.getString("flowid"));
					busy.setNodeid(json.getString("nodeid"));
					busy.setNodeinstid(json.getString("nodeinstid"));
					busy.setFlowinstid(json.getString("flowinstid"));
					busy.setNodename(json.getString("nodename"));
					busy.setOpinionurl(json.getString("opinionurl"));
					busy.setAttturl(json.getString("attturl"));
					busy.setZwreadfalg(json.getInt("zwreadfalg"));
					busy.setType(json.getInt("type"));
					if(!json.isNull("wenjianbianhao")){
						busy.setWenjianbianhao(json.getString("wenjianbianhao"));
					}
					arry.add(busy);
				}
			}
		} catch (Exception ex) {
		}
		return pagebusy;
	}
	
	/**
	 * Reads two optional arrays: "nodes", where each node may carry a nested "users" array, and
	 * "ctxs" of name pairs. A list is set on the Gwbl only when its key is present and not null,
	 * so absent keys leave the Gwbl's own initial values.
	 */
	public Gwbl opengwbl(JSONObject jso){
		Gwbl gwbl=new Gwbl();
		try{
		if(!jso.isNull("nodes")){
			ArrayList<Node> nodes=new ArrayList<Node>();
			gwbl.setNodes(nodes);
			JSONArray jsonNodes=jso.getJSONArray("nodes");
			for(int i=0;i<jsonNodes.length();i++){
				JSONObject jsonNode=(JSONObject)jsonNodes.get(i);
				Node node=new Node();
				node.setNodeid(jsonNode.getString("nodeid"));
				node.setName(jsonNode.getString("name"));
				node.setType(jsonNode.getLong("type"));
				if(!jsonNode.isNull("users")){
					ArrayList<ApproveUser> users=new ArrayList<ApproveUser>();
					node.setUsers(users);
					JSONArray jsonUsers=jsonNode.getJSONArray("users");
					for(int j=0;j<jsonUsers.length();j++){
						JSONObject jsonUser=(JSONObject)jsonUsers.get(j);
						ApproveUser user=new ApproveUser();
						user.setUserId(jsonUser.getString("userId"));
						user.setLoginId(jsonUser.getString("loginId"));
						user.setUsername(jsonUser.getString("username"));
						if(!jsonUser.isNull("showdepts")){
							user.setShowdepts(jsonUser.getString("showdepts"));
						}
						users.add(user);
					}
				}
				// A node is appended only after all its users have parsed. A failure inside the
				// users loop drops that node, and because the catch sits outside both loops, ctxs
				// is then skipped entirely.
				nodes.add(node);
			}
		}
		if(!jso.isNull("ctxs")){
			ArrayList<CtxOpinion> ctxs=new ArrayList<CtxOpinion>();
			gwbl.setCtxs(ctxs);
			JSONArray jsonCtxs=jso.getJSONArray("ctxs");
			for(int i=0;i<jsonCtxs.length();i++){
				JSONObject jsonCtx=(JSONObject)jsonCtxs.get(i);
				CtxOpinion ctx=new CtxOpinion();
				ctx.setCn_name(jsonCtx.getString("cn_name"));
				ctx.setEn_name(jsonCtx.getString("en_name"));
				ctxs.add(ctx);
			}
		}
		} catch (Exception ex){
		}
		return gwbl;
	}

	/**
	 * Returns an empty list, never null, when the argument is null or "data" is absent or null. A
	 * missing filename, filepath, filesize or type ends the list at that item.
	 */
	public ArrayList<Attachment> parseAttachment(JSONObject jso){
		ArrayList<Attachment> arry=new ArrayList<Attachment>();
		try {
			if(!jso.isNull("data")){
				JSONArray jsonArry = jso.getJSONArray("data");
				for(int i=0;i<jsonArry.length();i++){
					JSONObject json=(JSONObject)jsonArry.get(i);
					Attachment atta=new Attachment();
					atta.setFilename(json.getString("filename"));
					atta.setFilepath(json.getString("filepath"));
					atta.setFilesize(json.getLong("filesize"));
					atta.setType(json.getLong("type"));
					arry.add(atta);
				}
			}
		} catch (Exception ex) {
		}
		return arry;
	}

	/**
	 * All six item keys are required, and read is not among them.
	 */
	public PageNoticeInfo parseNoticeTaskList(JSONObject jso){
		PageNoticeInfo page=new PageNoticeInfo();
		try {
			page.setCurrentpage(jso.getInt("currentpage"));
			page.setPagesize(jso.getInt("pagesize"));
			page.setTotalcount(jso.getInt("totalcount"));
			page.setTotalpage(jso.getInt("totalpage"));
			ArrayList<NoticeInfo> arry=new ArrayList<NoticeInfo>();
			page.setData(arry);
			if(!jso.isNull("data")){
				JSONArray jsonArry = jso.getJSONArray("data");
				for(int i=0;i<jsonArry.length();i++){
					JSONObject json=(JSONObject)jsonArry.get(i);
					NoticeInfo notice=new NoticeInfo();
					notice.setId(json.getLong("id"));
					notice.setDeptnname(json.getString("deptnname"));
					notice.setUsername(json.getString("username"));
					notice.setPublishdate(json.getString("publishdate"));
					notice.setTitle(json.getString("title"));
					notice.setContenturl(json.getString("contenturl"));
					arry.add(notice);
				}
			}
		} catch (Exception ex) {
		}
		return page;
	}

	/**
	 * endtime is the only optional key; a meeting without it keeps whatever MeetingInfo starts
	 * with.
	 */
	public PageMeetingInfo parseMeetingTaskList(JSONObject jso){
		PageMeetingInfo page=new PageMeetingInfo();
		try {
			page.setCurrentpage(jso.getInt("currentpage"));
			page.setPagesize(jso.getInt("pagesize"));
			page.setTotalcount(jso.getInt("totalcount"));
			page.setTotalpage(jso.getInt("totalpage"));
			ArrayList<MeetingInfo> arry=new ArrayList<MeetingInfo>();
			page.setData(arry);
			if(!jso.isNull("data")){
				JSONArray jsonArry = jso.getJSONArray("data");
				for(int i=0;i<jsonArry.length();i++){
					JSONObject json=(JSONObject)jsonArry.get(i);
					MeetingInfo meeting=new MeetingInfo();
					meeting.setId(json.getLong("id"));
					if(!json.isNull("endtime")){
						meeting.setEndtime(json.getString("endtime"));
					}
					meeting.setStarttime(json.getString("starttime"));
					meeting.setSponsorunitname(json.getString("sponsorunitname"));
					meeting.setTitle(json.getString("title"));
					meeting.setContenturl(json.getString("contenturl"));
					arry.add(meeting);
				}
			}
		} catch (Exception ex) {
		}
		return page;
	}

	/**
	 * Only loginid, name and userid are required. The other contact fields are copied when present
	 * and left unset otherwise.
	 */
	public PageDeptContacts parseDeptContactTaskList(JSONObject jso){
		PageDeptContacts page=new PageDeptContacts();
		try {
			page.setCurrentpage(jso.getInt("currentpage"));
			page.setPagesize(jso.getInt("pagesize"));
			page.setTotalcount(jso.getInt("totalcount"));
			page.setTotalpage(jso.getInt("totalpage"));
			ArrayList<DeptContacts> arry=new ArrayList<DeptContacts>();
			page.setData(arry);
			if(!jso.isNull("data")){
				JSONArray jsonArry = jso.getJSONArray("data");
				for(int i=0;i<jsonArry.length();i++){
					JSONObject json=(JSONObject)jsonArry.get(i);
					DeptContacts user=new DeptContacts();
					if(!json.isNull("faxno")){
						user.setFaxno(json.getString("faxno"));
					}
					if(!json.isNull("deptname")){
						user.setDeptname(json.getString("deptname"));
					}
					if(!json.isNull("hometel")){
						user.setHometel(json.getString("hometel"));
					}
					user.setLoginid(json.getString("loginid"));
					if(!json.isNull("mobileno")){
						user.setMobileno(json.getString("mobileno"));
					}
					user.setName(json.getString("name"));
					if(!json.isNull("officetel")){
						user.setOfficetel(json.getString("officetel"));
					}
					if(!json.isNull("positionname")){
						user.setPositionname(json.getString("positionname"));
					}
					user.setUserid(json.getString("userid"));
					arry.add(user);
				}
			}
		} catch (Exception ex) {
		}
		return page;
	}

	/**
	 * id, biaoti, sourcedeptname and sourcetime are required; wenjianbianhao is optional.
	 */
	public PageReceiveEntity parseDeptReceiveGwList(JSONObject jso){
		PageReceiveEntity page=new PageReceiveEntity();
		try {
			page.setCurrentpage(jso.getInt("currentpage"));
			page.setPagesize(jso.getInt("pagesize"));
			page.setTotalcount(jso.getInt("totalcount"));
			page.setTotalpage(jso.getInt("totalpage"));
			ArrayList<ReceiveEntity> arry=new ArrayList<ReceiveEntity>();
			page.setData(arry);
			if(!jso.isNull("data")){
				JSONArray jsonArry = jso.getJSONArray("data");
				for(int i=0;i<jsonArry.length();i++){
					JSONObject json=(JSONObject)jsonArry.get(i);
					ReceiveEntity re=new ReceiveEntity();
					re.setId(json.getLong("id"));
					re.setBiaoti(json.getString("biaoti"));
					re.setSourcedeptname(json.getString("sourcedeptname"));
					re.setSourcetime(json.getString("sourcetime"));
					if(!json.isNull("wenjianbianhao")){
						re.setWenjianbianhao(json.getString("wenjianbianhao"));
					}
					arry.add(re);
				}
			}
		} catch (Exception ex) {
		}
		return page;
	}

	/**
	 * Unpaged, so only the "data" array is read, and each element gives an id and a busyname.
	 */
	public ArrayList<Model> parseDeptReceiveFlowList(JSONObject jso){
		ArrayList<Model> arry=new ArrayList<Model>();
		try {
			if(!jso.isNull("data")){
				JSONArray jsonArry = jso.getJSONArray("data");
				for(int i=0;i<jsonArry.length();i++){
					JSONObject json=(JSONObject)jsonArry.get(i);
					Model m=new Model();
					m.setId(json.getLong("id"));
					m.setBusyname(json.getString("busyname"));
					arry.add(m);
				}
			}
		} catch (Exception ex) {
		}
		return arry;
	}

	/**
	 * Unpaged like parseDeptReceiveFlowList. All five fields are read with getString and none is
	 * guarded, so each one is required for an element to be added.
	 */
	public List<ShareContactsGroup> parseContactGroupTaskList(JSONObject jso){
		List<ShareContactsGroup> arry=new ArrayList<ShareContactsGroup>();
		try {
			if(!jso.isNull("data")){
				JSONArray jsonArry = jso.getJSONArray("data");
				for(int i=0;i<jsonArry.length();i++){
					JSONObject json=(JSONObject)jsonArry.get(i);
					ShareContactsGroup cg=new ShareContactsGroup();
					cg.setId(json.getString("id"));
					cg.setName(json.getString("name"));
					cg.setParentid(json.getString("parentid"));
					cg.setIsnode(json.getString("isnode"));
					cg.setIsshare(json.getString("isshare"));
					
					arry.add(cg);
				}
			}
		} catch (Exception ex) {
		}
		return arry;
	}

	/**
	 * Each element becomes one of two row shapes, chosen separately for each element, and both
	 * shapes require contenturl.
	 */
	public PageDbinfos parseDbinfos(JSONObject jso){
		PageDbinfos page=new PageDbinfos();
		try {
			page.setCurrentpage(jso.getInt("currentpage"));
			page.setPagesize(jso.getInt("pagesize"));
			page.setTotalcount(jso.getInt("totalcount"));
			page.setTotalpage(jso.getInt("totalpage"));
			ArrayList<Dbinfo> arry=new ArrayList<Dbinfo>();
			page.setData(arry);
			if(!jso.isNull("data")){
				JSONArray jsonArry = jso.getJSONArray("data");
				for(int i=0;i<jsonArry.length();i++){
					JSONObject json=(JSONObject)jsonArry.get(i);
					Dbinfo info=new Dbinfo();
					// A present, nonzero deptid marks a department summary row that needs
					// deptname, red, yellow and total. A deptid that is 0, missing or null selects
					// the item row instead, so {"deptid":0,"itemid":5,...} needs itemid, itemname,
					// itemstate and jczt.
					if(!json.isNull("deptid")&&json.getLong("deptid")!=0){
						info.setDeptid(json.getLong("deptid"));
						info.setDeptname(json.getString("deptname"));
						info.setRed(json.getLong("red"));
						info.setYellow(json.getLong("yellow"));
						info.setTotal(json.getLong("total"));
					} else{
						info.setItemid(json.getLong("itemid"));
						info.setItemname(json.getString("itemname"));
						info.setItemstate(json.getLong("itemstate"));
						info.setJczt(json.getLong("jczt"));
					}
					info.setContenturl(json.getString("contenturl"));
					arry.add(info);
				}
			}
		} catch (Exception ex) {
		}
		return page;
	}
}
