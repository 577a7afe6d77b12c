/*
 * Feeds hand-written JSON to HTTPDataParseHandler and checks how it treats rows with fields left
 * out: task lists, supervision rows, and the next nodes of a workflow step.
 */
package com.ixvilin.oa.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvilin.oa.cxf.view.db.PageDbinfos;
import com.ixvilin.oa.cxf.view.gw.Gwbl;
import com.ixvilin.oa.cxf.view.gw.PageBusyEntity;

import org.json.JSONObject;
import org.junit.Test;

public class HTTPDataParseHandlerTest {

    private final HTTPDataParseHandler handler = new HTTPDataParseHandler();

    /**
     * Builds a task row with every field but arrivetime, biaoti and dealtime; extra supplies those
     * as a fragment that starts with a comma.
     */
    private static String task(String extra) {
        return "{contenturl:'c',flowid:'1',nodeid:'12',nodeinstid:'9',flowinstid:'5',nodename:'n',opinionurl:'o',"
                + "attturl:'a',zwreadfalg:1,type:1" + extra + "}";
    }

    @Test
    public void aTaskRowMissingARequiredFieldEndsTheListThere() throws Exception {
        // With list type 1, three rows go in and only the first comes out: the second has none of
        // the three fields and the third lacks biaoti. The paging fields still come from the page
        // object.
        PageBusyEntity page = handler.parseGwTaskList(new JSONObject("{currentpage:2,pagesize:10,totalcount:13,totalpage:2,data:["
                + task(",arrivetime:'t1',biaoti:'b1'") + "," + task("") + "," + task(",arrivetime:'t3'") + "]}"), 1);
        assertEquals(2, page.getTotalpage());
        assertEquals(1, page.getData().size());
        assertEquals("b1", page.getData().get(0).getBiaoti());

        // With type 2 both rows are kept, though the second has no dealtime, and the first row's
        // missing arrivetime reads as null.
        PageBusyEntity dealt = handler.parseGwTaskList(new JSONObject("{currentpage:1,pagesize:10,totalcount:2,totalpage:1,data:["
                + task(",dealtime:'d1'") + "," + task("") + "]}"), 2);
        assertEquals(2, dealt.getData().size());
        assertEquals("d1", dealt.getData().get(0).getDealtime());
        assertNull(dealt.getData().get(0).getArrivetime());
    }

    @Test
    public void aNonzeroDeptidMakesADepartmentRowAndZeroAnItem() throws Exception {
        // The first row has deptid 101 and department fields, the second has deptid 0 and item
        // fields; the second gets no deptname.
        PageDbinfos page = handler.parseDbinfos(new JSONObject("{currentpage:1,pagesize:10,totalcount:2,totalpage:1,data:["
                + "{deptid:101,deptname:'秘书科',red:1,yellow:2,total:5,contenturl:'u1'},"
                + "{deptid:0,itemid:7,itemname:'事项',itemstate:1,jczt:5,contenturl:'u2'}]}"));
        assertEquals("秘书科", page.getData().get(0).getDeptname());
        assertEquals(5, page.getData().get(0).getTotal());
        assertEquals(5, page.getData().get(1).getJczt());
        assertNull(page.getData().get(1).getDeptname());
    }

    @Test
    public void aNodeWithoutUsersKeepsNoUserList() throws Exception {
        Gwbl gwbl = handler.opengwbl(new JSONObject("{nodes:[{nodeid:'14',name:'办结',type:2},"
                + "{nodeid:'13',name:'签发',type:1,users:[{userId:'1',loginId:'a',username:'甲'}]}]}"));
        assertNull(gwbl.getNodes().get(0).getUsers());
        assertEquals("甲", gwbl.getNodes().get(1).getUsers().get(0).getUsername());
        assertNull(gwbl.getNodes().get(1).getUsers().get(0).getShowdepts());
        assertNull(gwbl.getCtxs());
    }
}
