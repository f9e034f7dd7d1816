/*
 * Pairs a faceCode string with an int resId, both public fields.
 */
package com.calbedor.club.model;

/**
 * FileName: FaceEntity.java<br>
 * Description: 表情<br>
 * 
 */
public class FaceEntity{
	public String faceCode;
	public int resId;
	
	public FaceEntity(String code,int id){
		resId = id;
		faceCode = code;
	}
}
