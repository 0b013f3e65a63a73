/*
 * A message body for a request to join a group. The group ID, applicant ID, notes, session and
 * accept flag live in the extra attributes. A body built from received data also merges in
 * attributes parsed from its body string. The second key comes from the group and applicant, so
 * requests with the same pair compare equal.
 */
package com.fenvolin.lib.im.body;

import android.text.TextUtils;

import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.util.IMUtils;

import java.util.Map;

/**
 * 申请消息
 */
public class ApplicationMsgBody extends BusMsgBody {

    private static final String GID = "gid";
    private static final String JOIN_UID = "joinUid";
    private static final String NOTES = "notes";
    private static final String SESSION = "session";
    private static final String IS_ACCEPT = "isAccept";

    public ApplicationMsgBody(Map<String,Object> userData,int msgShowType,long gid,long joinUid,String notes,
                              String session) {
        // Passes a null body string, and records the show type in the detail "type" attribute.
        super(userData,msgShowType);
        setGid(gid);
        setJoinUid(joinUid);
        setNotes(notes);
        setSession(session);
    }
    public ApplicationMsgBody(Map<String,Object> userData,String msgBody,Map<String, Object> detailAttributes,
                              Map<String, Object> extraAttributes){
        super(userData,msgBody,detailAttributes,extraAttributes);
        // Attributes parsed from the body string are merged after the given extra attributes, so a
        // key in both ends up with the parsed value.
        if(!TextUtils.isEmpty(msgBody)){
            parseAttributeFromOldVersionData(msgBody);
        }
    }

    @Override
    public String getSecondKey() {
        // For example, gid 100 and joinUid 7 give "100_7", replacing the timestamp key for equals
        // and hashCode.
        return getGid() + "_" + getJoinUid();
    }

    @Override
    public String getSummary() {
        IMContact applicantContact = IMContactManager.getContact(getJoinUid(),0);
        IMContact groupContact = IMContactManager.getContact(getGid(),1);
        // If either contact is missing locally, only the generic text is returned.
        if(applicantContact != null && groupContact != null){
            return applicantContact.getName()+"申请加入群"+groupContact.getName();
        }
        return "申请加入群";
    }

    private void parseAttributeFromOldVersionData(String msgBody){
        if(!TextUtils.isEmpty(msgBody)){
            Map<String,Object> tempConnect = IMUtils.parseAttributes(msgBody);
            // A null or empty parse result leaves the extra attributes untouched.
            if(tempConnect != null && tempConnect.size() != 0){
                addAllExtraAttributes(tempConnect);
            }
        }
    }

    public long getGid(){
        // Returns 0 when unset. A Long and a numeric string both parse.
        return getLongAttributeFromExtra(GID,0);
    }

    public void setGid(long gid){
        addAttributeToExtra(GID,gid);
    }

    public long getJoinUid(){
        return getLongAttributeFromExtra(JOIN_UID,0);
    }

    public void setJoinUid(long joinUid){
        addAttributeToExtra(JOIN_UID,joinUid);
    }

    public String getNotes(){
        return getStrAttributeFromExtra(NOTES);
    }

    public void setNotes(String notes){
        addAttributeToExtra(NOTES,notes);
    }

    public String getSession(){
        return getStrAttributeFromExtra(SESSION);
    }

    public void setSession(String session){
        addAttributeToExtra(SESSION,session);
    }

    public boolean isAccept(){
        // Defaults to false when unset; a stored value must be a Boolean.
        return getBooleanAttributeFromExtra(IS_ACCEPT,false);
    }

    public void setAccept(boolean accept){
        addAttributeToExtra(IS_ACCEPT,accept);
    }
}
