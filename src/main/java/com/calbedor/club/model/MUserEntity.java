/*
 * Carries one user's account data as private fields with getters and setters. userPic, grade,
 * weiWang and Key start as empty strings, so a reader gets "" rather than null until they are set.
 * userName, loginName, pwd, clubList and registClub start null.
 */
package com.calbedor.club.model;

import java.util.ArrayList;

/**
 * 用户相关信息实体
 * 
 */
public class MUserEntity {
	private String userName;// 用户名称
	private String loginName;// 登录名
	private String pwd;// 密码
	private String userPic = "";// 用户头像地址
	private String grade = "";// 用户等级
	private String weiWang = "";// 威望值
	private String Key = "";// 登入钥匙
	private ArrayList<ClubEntity> clubList;
	
	private ClubEntity registClub;	//注册用户时选择的车主会员
	
	public MUserEntity() {

	}

	/**
	 * Sets only userName; every other field keeps its default.
	 */
	public MUserEntity(String name) {
		setUserName(name);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getWeiWang() {
		return weiWang;
	}

	public void setWeiWang(String weiWang) {
		this.weiWang = weiWang;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public ArrayList<ClubEntity> getClubList() {
		return clubList;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getClubList.
	 */
	public void setClubList(ArrayList<ClubEntity> clubList) {
		this.clubList = clubList;
	}

	public ClubEntity getRegistClub() {
		return registClub;
	}

	public void setRegistClub(ClubEntity registClub) {
		this.registClub = registClub;
	}
}
