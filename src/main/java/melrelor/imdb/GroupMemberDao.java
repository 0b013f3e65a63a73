/*
 * Stores and reads chat group members in the table im_group_memb_info. Write methods turn member
 * objects into ContentValues or build a where clause from a group id and user ids. They wrap the
 * resulting request in a NoResultRequest and a SlowSqlTask and hand it to
 * ImDatabaseManager.submit. Read methods build a select string and pair it with an anonymous
 * DbRequest whose CursorParser turns rows into objects, then run it with executeWrapped. They read
 * getResult right after that call, so they depend on executeWrapped finishing the request before
 * it returns. Single-member methods wrap their argument in a one-element list and delegate to the
 * list versions.
 */
package melrelor.imdb;

import android.content.ContentValues;

import com.fenvolin.lib.im.group.IMChatGroupMemberInfo;
import com.fenvolin.lib.im.group.IdTypePair;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.dispatch.CursorParser;
import melrelor.dispatch.DbRequest;
import melrelor.dispatch.NoResultRequest;
import melrelor.dispatch.SlowSqlTask;
import melrelor.request.DeleteRequest;
import melrelor.request.InsertRequest;
import melrelor.request.ReplaceRequest;
import melrelor.request.TableQueryRequest;
import melrelor.request.UpdateRequest;
import melrelor.result.Result2;

public class GroupMemberDao {
	
	/**
	 * Joined with an operation name to label each SlowSqlTask; for example, "group_member_" +
	 * "get_group" gives "group_member_get_group".
	 */
	private static final String groupMemberPrefix= "group_member_";

	/**
	 * Converts members in list order. A null list yields an empty list rather than null.
	 */
	private static List<ContentValues> toContentValuesList(List<IMChatGroupMemberInfo> groupMembers){
		List<ContentValues> rel = new ArrayList<ContentValues>();
		if(groupMembers==null){
			return rel;
		}
		for (IMChatGroupMemberInfo memberInfo : groupMembers) {
			ContentValues cv = toContentValues(memberInfo);
			rel.add(cv);
		}
		return rel;
	}
	
	/**
	 * Booleans are stored as 1 or 0, and parseGroupMember turns them back by comparing with 1. The
	 * gid column is taken from memberInfo.gid here, but reads take gid from the caller instead.
	 */
	private static ContentValues toContentValues(IMChatGroupMemberInfo memberInfo){
		ContentValues cv = new ContentValues();
        cv.put("im_group_memb_uid", memberInfo.mId);
        cv.put("im_group_memb_sid", memberInfo.sid);
        cv.put("im_group_memb_gid", memberInfo.gid);
        cv.put("im_group_memb_url", memberInfo.mHeadUrl);
        cv.put("im_group_memb_identity", memberInfo.mIdentity);
        cv.put("im_group_memb_nickname", memberInfo.mGroupNickName);
        cv.put("im_group_memb_name", memberInfo.mName);
        cv.put("im_group_memb_isexist", memberInfo.isInnerGroup?1:0);
        cv.put("im_group_memb_wdoffical", memberInfo.isOffical?1:0);
        cv.put("im_group_memb_shopid", memberInfo.shopId);
        return cv;
	}
	
	/**
	 * Holds the same ten columns that toContentValues writes, in a different order. This is
	 * harmless because parseGroupMember looks every column up by name.
	 */
	public static List<String> getColumns(){
		List<String> rel = new ArrayList<>();
		rel.add("im_group_memb_uid");
		rel.add("im_group_memb_sid");
		rel.add("im_group_memb_url");
		rel.add("im_group_memb_gid");
		rel.add("im_group_memb_identity");
		rel.add("im_group_memb_nickname");
		rel.add("im_group_memb_isexist");
		rel.add("im_group_memb_name");
		rel.add("im_group_memb_wdoffical");
		rel.add("im_group_memb_shopid");
		return rel;
	}

	/**
	 * Every cursor read in this class goes through this name lookup, so the column order of a
	 * select does not affect parsing.
	 */
	private static int getColumnIndex(Cursor cursor, String columnName){
		return cursor.getColumnIndex(columnName);
	}
	
	public static void addGroupMember(final IMChatGroupMemberInfo groupMemberInfo){
		final List<IMChatGroupMemberInfo> groupMemberInfos = new ArrayList<>();
		groupMemberInfos.add(groupMemberInfo);
		addGroupMembers(groupMemberInfos);
	}
	
	/**
	 * A null or empty list returns before any task is built. Otherwise every member goes into one
	 * InsertRequest.
	 */
	public static void addGroupMembers(final List<IMChatGroupMemberInfo> groupMemberInfoList){
		if(groupMemberInfoList==null||groupMemberInfoList.size()<=0){
			return;
		}
		
		final InsertRequest request = new InsertRequest("im_group_memb_info", toContentValuesList(groupMemberInfoList));
        final NoResultRequest noResultRequest = new NoResultRequest(request);
		SlowSqlTask slowSqlTask = new SlowSqlTask(noResultRequest, groupMemberPrefix+"add_groupMember_list");
        ImDatabaseManager.getInstance().submit(slowSqlTask);
		
	}
	
	/**
	 * Removes the given users of one group. For gid 7 and uids [3, 5], the clause becomes
	 * "im_group_memb_gid = 7 and im_group_memb_uid in (3,5)". A null or empty uids list submits
	 * nothing.
	 */
	public static void deleteGroupMembers(final long gid, List<Long> uids){
		if(uids==null||uids.isEmpty()){
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("im_group_memb_gid").append(" = ").append(gid).append(" and ").append("im_group_memb_uid").append(" in (");
		for (Long userId : uids) {
			sb.append(userId.longValue()).append(",");
		}
		// The loop leaves a trailing comma after the last id, and this step removes it before the
		// closing parenthesis.
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append(")");
		final DeleteRequest request = new DeleteRequest("im_group_memb_info", sb.toString());
        final NoResultRequest noResultRequest = new NoResultRequest(request);
		SlowSqlTask slowSqlTask = new SlowSqlTask(noResultRequest, groupMemberPrefix+"delete_group_member");
        ImDatabaseManager.getInstance().submit(slowSqlTask);
	}
	public static void deleteGroupMember(final long gid, final long uid){
		List<Long> members = new ArrayList<>();
		members.add(uid);
		deleteGroupMembers(gid, members);
	}
	
	 /**
	  * Changes only the row that matches both gid and uid. The container is keyed by that where
	  * clause and holds cv as its value. A null cv submits nothing.
	  */
	 public static void updateGroupMemberValues(final long gid,final long uid,ContentValues cv){
		if(cv==null){
			return;
		}
		Map<String, ContentValues> container = new HashMap<String, ContentValues>();
		container.put("im_group_memb_gid = "+gid+" and im_group_memb_uid = "+uid, cv);
		UpdateRequest request = new UpdateRequest("im_group_memb_info", container);
		final NoResultRequest noResultRequest = new NoResultRequest(request);
		SlowSqlTask slowSqlTask = new SlowSqlTask(noResultRequest, groupMemberPrefix+"update_group_member_values");
		ImDatabaseManager.getInstance().submit(slowSqlTask);
	}
	public static void updateGroupMember(long gid, IMChatGroupMemberInfo memberInfo){
		List<IMChatGroupMemberInfo> memberInfos = new ArrayList<>();
		memberInfos.add(memberInfo);
		updateGroupMembers(gid, memberInfos);
	}
	/**
	 * Each member is sent as a full row through ReplaceRequest, so all columns from
	 * toContentValues are written, not just changed ones. A null or empty list submits nothing.
	 */
	public static void updateGroupMembers(long gid, final List<IMChatGroupMemberInfo> memberInfos){
		if(memberInfos==null||memberInfos.size()<=0){
			return;
		}
		List<ContentValues> multiValues = toContentValuesList(memberInfos);
		final ReplaceRequest request = new ReplaceRequest("im_group_memb_info", multiValues);
        final NoResultRequest noResultRequest = new NoResultRequest(request);
    	final SlowSqlTask slowSqlTask = new SlowSqlTask(noResultRequest, groupMemberPrefix+"update_group_member_list");
        ImDatabaseManager.getInstance().submit(slowSqlTask);
	}
	
	/**
	 * An empty uids list returns an empty list without querying.
	 */
	public static List<IMChatGroupMemberInfo> getGroupMembers(final long gid, List<Long> uids){
		final List<IMChatGroupMemberInfo> rel = new ArrayList<>();
		if(uids.isEmpty()){
			return rel;
		}
		final StringBuilder selectionSb = new StringBuilder();
		StringBuilder whereSb = new StringBuilder();
		whereSb.append("im_group_memb_gid").append(" = ").append(gid).append(" and ").append("im_group_memb_uid").append(" in (");
		for (Long userId : uids) {
			whereSb.append(userId.longValue()).append(",");
		}
		if(whereSb.length()>0){
			whereSb.deleteCharAt(whereSb.length()-1);
		}
		whereSb.append(")");
		StringBuilder columnSb = new StringBuilder();
		List<String> columns = getColumns();
		for (String column : columns) {
			columnSb.append(column).append(",");
		}
		if(columnSb.length()>0){
			columnSb.deleteCharAt(columnSb.length()-1);
		}
		// For gid 7 and uids [3], this gives "select im_group_memb_uid,...,im_group_memb_shopid
		// from im_group_memb_info where im_group_memb_gid = 7 and im_group_memb_uid in (3)".
		selectionSb.append("select ").append(columnSb.toString()).append(" from ").append("im_group_memb_info").append(" where ").append(whereSb.toString());
		
		TableQueryRequest tableQueryRequest = new TableQueryRequest(selectionSb.toString());
		// The parser walks the cursor with moveToNext, starting before the first row, and builds
		// one member per row through parseGroupMember with the caller's gid.
		final DbRequest<List<IMChatGroupMemberInfo>> request = new DbRequest<List<IMChatGroupMemberInfo>>(tableQueryRequest) {
			@Override
			public CursorParser getParser() {
				return new CursorParser() {
					@Override
					public Object parseDataWithCursor(Cursor cursor){
						return parseList(cursor);
					}
					public List<IMChatGroupMemberInfo> parseList(Cursor cursor){
						List<IMChatGroupMemberInfo> rel = new ArrayList<IMChatGroupMemberInfo>();
						while(cursor.moveToNext()){
							IMChatGroupMemberInfo groupMember = parseGroupMember(gid, cursor);
							rel.add(groupMember);
						}
						return rel;
					}
				};
			}
		};
		SlowSqlTask slowSqlTask = new SlowSqlTask(request, groupMemberPrefix+"get_group");
        // The result is read on the next line, so it has to be ready once executeWrapped returns.
        ImDatabaseManager.getInstance().executeWrapped(slowSqlTask);
        Result2 result = request.getResult();
        // A null result, a failed result or null data falls back to the empty list, so this method
        // does not return null.
        if(result!=null&&result.success&&result.data!=null){
        	return (List<IMChatGroupMemberInfo>) result.data;
        }
		return rel;
	}
	/**
	 * gid comes from the argument because the select does not include the gid column. Every other
	 * field is read by column name.
	 */
	private static IMChatGroupMemberInfo parseGroupMember(long gid, Cursor cursor){
		long userId = cursor.getLong(getColumnIndex(cursor, "im_group_memb_uid"));
		String sid = cursor.getString(getColumnIndex(cursor, "im_group_memb_sid"));
		String headUrl = cursor.getString(getColumnIndex(cursor, "im_group_memb_url"));
		int ranks = cursor.getInt(getColumnIndex(cursor, "im_group_memb_identity"));
		int isInner = cursor.getInt(getColumnIndex(cursor, "im_group_memb_isexist"));
		int isOffical = cursor.getInt(getColumnIndex(cursor, "im_group_memb_wdoffical"));
		String groupNick = cursor.getString(getColumnIndex(cursor, "im_group_memb_nickname"));
		String name = cursor.getString(getColumnIndex(cursor, "im_group_memb_name"));
		String shopId = cursor.getString(getColumnIndex(cursor, "im_group_memb_shopid"));
		
		IMChatGroupMemberInfo imChatGroupMemberInfo = new IMChatGroupMemberInfo(gid, userId);
		imChatGroupMemberInfo.mGroupNickName = groupNick;
		imChatGroupMemberInfo.sid = sid;
		imChatGroupMemberInfo.shopId = shopId;
		imChatGroupMemberInfo.mHeadUrl = headUrl;
		imChatGroupMemberInfo.mIdentity = ranks;
		// Only a stored value of exactly 1 counts as true, so 0 and any other value give false.
		imChatGroupMemberInfo.isInnerGroup = isInner==1;
		imChatGroupMemberInfo.mName = name;
		imChatGroupMemberInfo.isOffical = isOffical==1;
		return imChatGroupMemberInfo;
	}
	
	
	/**
	 * Returns user id and identity pairs for the members of one group whose identity is in the
	 * given list. For gid 7 and identities [1, 2], the clause becomes "im_group_memb_gid = 7 and
	 * im_group_memb_identity in (1,2)".
	 */
	public static List<IdTypePair> getGroupMemberIdentities(final long gid, List<Integer> identities){
		final List<IdTypePair> rel = new ArrayList<IdTypePair>();
		 StringBuilder whereSB = new StringBuilder();
		 whereSB.append("im_group_memb_gid").append(" = ").append(gid).append(" and ").append("im_group_memb_identity").append(" in (");
		 for (Integer identity : identities) {
			 // Each identity is widened to long before it is appended, so it prints as a plain
			 // decimal number.
			 whereSB.append((long) identity.intValue()).append(",");
		}
		if(whereSB.length()>0){
			whereSB.deleteCharAt(whereSB.length()-1);
		}
		whereSB.append(")");
		String sql = "select im_group_memb_uid,im_group_memb_identity from im_group_memb_info where "+whereSB.toString();
		TableQueryRequest tableQueryRequest = new TableQueryRequest(sql);
		final DbRequest<List<IdTypePair>> request = new DbRequest<List<IdTypePair>>(tableQueryRequest) {
			@Override
			public CursorParser getParser() {
				return new CursorParser() {
					@Override
					public Object parseDataWithCursor(Cursor cursor){
						return parseList(cursor);
					}
					// Each row supplies only the two selected columns, which are read by name into
					// a new IdTypePair.
					public List<IdTypePair> parseList(Cursor cursor){
						List<IdTypePair> rel = new ArrayList<IdTypePair>();
						while(cursor.moveToNext()){
							long userId = cursor.getLong(getColumnIndex(cursor, "im_group_memb_uid"));
							int identity = cursor.getInt(getColumnIndex(cursor, "im_group_memb_identity"));
							IdTypePair idTypePair = new IdTypePair(userId, identity);
							rel.add(idTypePair);
						}
						return rel;
					}
				};
			}
		};
		SlowSqlTask slowSqlTask = new SlowSqlTask(request, groupMemberPrefix+"get_group_id_identity");
        ImDatabaseManager.getInstance().executeWrapped(slowSqlTask);
        Result2 result = request.getResult();
        // Falls back to the empty list when there is no result, the result failed or the data is
        // null.
        if(result!=null&&result.success&&result.data!=null){
        	return (List<IdTypePair>) result.data;
        }
		return rel;
	}
	
	
	
	/**
	 * Queries through getGroupMembers with a one-element id list. It returns the first row found,
	 * or null when nothing matches.
	 */
	public static IMChatGroupMemberInfo getGroupMember(final long gid, Long userId){
		IMChatGroupMemberInfo result = null;
		List<Long> uids = new ArrayList<>();
		uids.add(userId);
		List<IMChatGroupMemberInfo> memberInfos = getGroupMembers(gid, uids);
		if(memberInfos!=null&&!memberInfos.isEmpty()){
			result = memberInfos.get(0);
		}
		return result;
	}
}
