/*
 * Builds a paged search request from the filter strings and page numbers and sends it through the
 * base class. On reply it turns the response fields into a page of stranger records. The page
 * number and size wait in fields between start and result, so the reply can be labelled with the
 * page that was asked for.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches strangers by age range, gender, name and avatar with command 310; the callback gets a
 * PagedResult of NdStrangerUserInfo (records as in UserSearchRequest's UserList).
 */
public class StrangerListRequest2 extends CodeOnlyRequest {
	/**
	 * Set by start before the request goes out and copied into the result's pagination when the
	 * reply is parsed.
	 */
	private int pageNo;
	private int pageSize;

	public StrangerListRequest2() {
		super(310);
	}

	@Override
	protected String service() {
		return ServiceType.serviceTokenE;
	}

	@Override
	protected Object result(ResponseParser response) {
		PagedResult result = new PagedResult();
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageNo);
		pagination.setPageSize(pageSize);
		result.setPagination(pagination);
		String total = response.getField("TotalCount");
		// A missing or blank total counts as 0; any other non-numeric text makes parseInt throw
		// NumberFormatException.
		result.setPosition(total == null || total.trim().equals("") ? 0 : Integer.parseInt(total));
		List users = new ArrayList();
		String list = response.getField("UserList");
		if (list != null && list.length() > 0) {
			// Records are split on ';' and fields on ','; for example "7,Ann,2,hi,a1,3,cs;" yields
			// one record, because split drops trailing empty strings.
			for (String record : list.split(";")) {
				// uin, nickname, gender, remark, alias, rank, checksum
				String[] f = record.split(",");
				// Records with fewer than seven fields are skipped; fields past the seventh are
				// ignored, and index 5 is never read.
				if (f.length < 7) {
					continue;
				}
				NdBaseUserInfo user = new NdBaseUserInfo();
				user.setUin(f[0]);
				user.setNickName(f[1]);
				user.setCheckSum(f[6]);
				NdStrangerUserInfo stranger = new NdStrangerUserInfo();
				stranger.setUserInfo(user);
				// Gender code "1" maps to Male, "2" to Female, and anything else, empty included,
				// to NULL.
				stranger.setExtra(f[2].equals("1") ? Gender.Male : f[2].equals("2") ? Gender.Female : Gender.NULL);
				stranger.setRemark(f[3]);
				stranger.setAlias(f[4]);
				users.add(stranger);
			}
		}
		result.setItems(users);
		return result;
	}

	/**
	 * Stores the page for result, then sends every filter as a named string parameter; it returns
	 * whatever the base start returns.
	 */
	public int start(String ageBegin, String ageEnd, String gender, String name, String avatar, int pageNo, int pageSize, Context context, ResultCallback callback) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		RequestParams params = new RequestParams();
		params.addParam("AgeBegin", ageBegin);
		params.addParam("AgeEnd", ageEnd);
		params.addParam("Sex", gender);
		params.addParam("NickName", name);
		params.addParam("HasAvatar", avatar);
		params.addParam("PageNo", String.valueOf(pageNo));
		params.addParam("PageSize", String.valueOf(pageSize));
		return start(params, context, callback);
	}
}
