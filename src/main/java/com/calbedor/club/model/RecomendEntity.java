/*
 * Bundles two TopicEntity collections: a plain focusList and a jinghuaList wrapped in a
 * ListDataResult. Both start as new empty objects, so the getters return non-null until a setter
 * is given null.
 */
package com.calbedor.club.model;

import com.calbedor.club.api.entity.ListDataResult;

import java.util.ArrayList;
import java.util.List;

public class RecomendEntity {

	private List<TopicEntity> focusList = new ArrayList<TopicEntity>();
	private ListDataResult<TopicEntity> jinghuaList = new ListDataResult<TopicEntity>();
	public List<TopicEntity> getFocusList() {
		return focusList;
	}
	public void setFocusList(List<TopicEntity> focusList) {
		this.focusList = focusList;
	}
	public ListDataResult<TopicEntity> getJinghuaList() {
		return jinghuaList;
	}
	public void setJinghuaList(ListDataResult<TopicEntity> jinghuaList) {
		this.jinghuaList = jinghuaList;
	}
	
	
}
