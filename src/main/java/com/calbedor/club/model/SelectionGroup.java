/*
 * Public-field group with a name, color int, id and resourceList of SelectionEntity arrays.
 */
package com.calbedor.club.model;

import com.calbedor.club.api.entity.ListDataResult;

public class SelectionGroup {
	public String GroupName;
	public int color;
	public String id;
	public ListDataResult<SelectionEntity[]> resourceList = new ListDataResult<SelectionEntity[]>();
}
