/*
 * Gives screens one entry point for club data. Each method creates a new request object, calls it
 * once and returns its result unchanged. Any ApiException is rethrown as a MgrException with code
 * ERRO_FAILED, keeping the message and passing the ApiException as cause. No state is kept between
 * calls, and caching and refreshing are decided by the flags passed straight to each request.
 */
package com.calbedor.club.data;

import android.content.Context;

import com.calbedor.club.api.ApiException;
import com.calbedor.club.api.AppRecommandRequest;
import com.calbedor.club.api.AreaClubRequest;
import com.calbedor.club.api.FeedbackRequest;
import com.calbedor.club.api.LaunchCountRequest;
import com.calbedor.club.api.OwnerReplyCountRequest;
import com.calbedor.club.api.RecommendClubRequest;
import com.calbedor.club.api.RecommendRequest;
import com.calbedor.club.api.RegisterAddressRequest;
import com.calbedor.club.api.SearchClubRequest;
import com.calbedor.club.api.SearchTopicRequest;
import com.calbedor.club.api.SelectionCategoryRequest;
import com.calbedor.club.api.SelectionRequest;
import com.calbedor.club.api.SeriesClubRequest;
import com.calbedor.club.api.ThemeClubRequest;
import com.calbedor.club.api.TopicListRequest;
import com.calbedor.club.api.UserReplyRequest;
import com.calbedor.club.api.UserRequest;
import com.calbedor.club.api.UserTopicRequest;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.FeedbackEntity;
import com.calbedor.club.model.MAppRecommand;
import com.calbedor.club.model.MUserEntity;
import com.calbedor.club.model.RecomendEntity;
import com.calbedor.club.model.SelectionEntity;
import com.calbedor.club.model.SelectionGroup;
import com.calbedor.club.model.TopicEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClubDataMgr extends BaseMgr {
	public ClubDataMgr(Context context) {
		super(context);
	}

	/*
	 * 取得数据系列车型列表
	 */
	public Map<String, List> getSeriesClubList(boolean isRefesh,
			boolean isAdd2Cache) throws MgrException {
		// A new request per call means no parsed data or flags carry over from an earlier call.
		SeriesClubRequest request = new SeriesClubRequest();
		try {
			Map<String, List> clubMap = request.getList(isRefesh, isAdd2Cache);
			return clubMap;
		} catch (ApiException e) {
			// The ApiException's own code is replaced by ERRO_FAILED; callers needing it must read
			// the cause.
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}

	/*
	 * 登录接口
	 */
	public MUserEntity Login(String UserName, String Pwd, int userInfo)
			throws MgrException {
		// UserRequest.Login returns null rather than throwing when the post fails with an
		// IOException, so callers must check for null.
		UserRequest datarequest = new UserRequest();
		try {
			MUserEntity user = datarequest.Login(UserName, Pwd, userInfo);
			return user;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}

	public MUserEntity LoginByKey(String Key, int userInfo, boolean isRefesh)
			throws MgrException {
		// With isRefesh false, this can return the cached login reply without a network call.
		UserRequest datarequest = new UserRequest();
		try {
			MUserEntity user = datarequest.LoginByKey(Key, userInfo, isRefesh);
			return user;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}

	/*
	 * 取得精华帖子列表
	 */
	public ListDataResult<SelectionEntity[]> getSelectionList(String category, String pageIndex, String pageSize,
			boolean isRefesh, boolean isAddCache) throws MgrException {
		// Page index and size are passed through as strings, unlike the int paging of the user
		// topic and reply lists.
		SelectionRequest request = new SelectionRequest();
		try {
			ListDataResult<SelectionEntity[]> datas = request.getList(category,pageIndex,pageSize,
					isRefesh, isAddCache);
			return datas;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	/*
	 * 取得论坛主贴列表
	 */
	public ListDataResult<TopicEntity> getTopicList(String bbstype,
			String bbsid, String pageIndex, String pageSize, String orderby,
			boolean isRefesh, boolean isAddCache) throws MgrException {
		TopicListRequest request = new TopicListRequest();
		try {
			ListDataResult<TopicEntity> datas = request.getList(bbstype, bbsid,
					pageIndex, pageSize, orderby, isRefesh, isAddCache);
			return datas;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	/*
	 * 取得我的主贴
	 */
	public ListDataResult<TopicEntity> getUserTopicList(String authorization,
			int pageIndex, int pageSize, String orderby, boolean isRefesh,
			boolean isAddCache) throws MgrException {
		// With isRefesh false, the request answers from cache only, ignoring the paging arguments
		// and returning an empty result on a miss.
		UserTopicRequest request = new UserTopicRequest();
		try {
			ListDataResult<TopicEntity> datas = request.getList(authorization,
					pageIndex, pageSize, orderby, isRefesh, isAddCache);
			return datas;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	/*
	 * 取我的回复信息
	 */
	public ListDataResult<TopicEntity> getUserReplyList(String authorization,
			int pageIndex, int pageSize, String orderby, boolean isRefesh,
			boolean isAddCache) throws MgrException {
		// Uses the same argument order and flags as getUserTopicList.
		UserReplyRequest request = new UserReplyRequest();
		try {
			ListDataResult<TopicEntity> datas = request.getList(authorization,
					pageIndex, pageSize, orderby, isRefesh, isAddCache);
			return datas;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	/*
	 * 取得数据区域车型列表
	 */
	public Map<String, List> getAreaClubList(boolean isRefesh,
			boolean isAdd2Cache) throws MgrException {
		// Returns the map built by AreaClubRequest as is; the ApiException wrapping matches
		// getSeriesClubList.
		AreaClubRequest request = new AreaClubRequest();
		try {
			Map<String, List> clubMap = request.getList(isRefesh, isAdd2Cache);
			return clubMap;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	/*
	 * 取得主题车型列表
	 */
	public ListDataResult<ClubEntity> getThemeClubList(boolean isRefesh,
			boolean isAdd2Cache) throws MgrException {
		// The request receives isRefesh first and isAdd2Cache second, in the order given here.
		ThemeClubRequest request = new ThemeClubRequest();
		try {
			ListDataResult<ClubEntity> clublist = request.getList(isRefesh,
					isAdd2Cache);
			return clublist;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	/*
	 * 取得推荐的车型列表
	 */
	public ListDataResult<ClubEntity> getRecommendClubList(boolean isRefesh)
			throws MgrException {
		// Takes only a refresh flag, so this request has no caller-controlled caching.
		RecommendClubRequest request = new RecommendClubRequest();
		try {
			ListDataResult<ClubEntity> clublist = request.getList(isRefesh);
			return clublist;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	/*
	 * 取得精华帖子分类列表
	 */
	public ListDataResult<SelectionGroup> getSelectionCategory(
			boolean isAddCache, boolean isRefesh) throws MgrException {
		// Note the order here is isAddCache then isRefesh, the reverse of most other methods;
		// swapping them at a call site silently changes behaviour.
		SelectionCategoryRequest request = new SelectionCategoryRequest();
		try {
			ListDataResult<SelectionGroup> grouplist = request.getList(
					isAddCache, isRefesh);
			return grouplist;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}

	}
	/*
	 * 取得楼主回复数
	 */
	public String getOwnerReplyCount(int topicId, int bbsId, String bbsType,
			String owner) throws MgrException {
		// The reply count comes back as a String, as produced by the request, with no numeric
		// conversion.
		OwnerReplyCountRequest request = new OwnerReplyCountRequest();
		try {
			String replyCount = request.getCount(topicId, bbsId, bbsType,
					owner);
			return replyCount;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	public ListDataResult<MAppRecommand> getApps(boolean isRefesh) throws MgrException {
		// Only a refresh flag is passed; there is no paging for this list.
		AppRecommandRequest request = new AppRecommandRequest();
		try {
			ListDataResult<MAppRecommand> datas = request.getList(isRefesh);
			return datas;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	/*
	 * 启动次数
	 */
	public String LaunchCount(String deviceid, String dtime) throws MgrException {
		// Device id and time are forwarded unchanged, and the request's String result is returned
		// as is.
		LaunchCountRequest request = new LaunchCountRequest();
		try {
			String count = request.LaunchCount(deviceid, dtime);
			return count;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}

	}
	// 根据关键字搜索帖子
	public ListDataResult<TopicEntity> SearchTopicList(String Key,
			int pageindex, int pagesize) throws MgrException {
		// Search takes no refresh or cache flags, so each call goes straight to the request.
		SearchTopicRequest request = new SearchTopicRequest();
		try {
			ListDataResult<TopicEntity> topicList = request.getList(Key,
					pageindex, pagesize);
			return topicList;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	// 根据关键字搜索车型
	public ArrayList<ClubEntity> SearchClubList(String Key) throws MgrException {
		// Returns a plain ArrayList rather than a ListDataResult, so no status or total is
		// available to the caller.
		SearchClubRequest request = new SearchClubRequest();
		try {
			ArrayList<ClubEntity> clubList = request.getList(Key);
			return clubList;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	// 获取手机意见反馈
	public ListDataResult<FeedbackEntity> GetFeedList(String deviceid,
			int projectid, int systemid, int pageindex, int pagesize,
			boolean isRefesh, boolean isAddCache) throws MgrException {
		// All seven arguments go to FeedbackRequest.GetFeedList in the same order.
		FeedbackRequest request = new FeedbackRequest();
		try {
			ListDataResult<FeedbackEntity> datas = request.GetFeedList(
					deviceid, projectid, systemid, pageindex, pagesize,
					isRefesh, isAddCache);
			return datas;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	// 获取推荐帖子
	public RecomendEntity getRecommendList(int pageindex, int pagesize,
			boolean isrefresh, boolean isAddcache) throws MgrException {
		// Returns the request's RecomendEntity directly rather than a ListDataResult.
		RecommendRequest request = new RecommendRequest();
		try {
			RecomendEntity datas = request.getList(pageindex, pagesize, isrefresh,isAddcache);
			return datas;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}
	}
	public String GetRegisterAddress() throws MgrException {
		// Takes no arguments; the request supplies everything needed to fetch the address.
		RegisterAddressRequest request = new RegisterAddressRequest();
		try {
			String datas = request.GetAddress();
			return datas;
		} catch (ApiException e) {
			throw new MgrException(MgrException.ERRO_FAILED, e.getMessage(), e);
		}

	}
}
