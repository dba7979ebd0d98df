/*
 * Implementations start an asynchronous query through the supplied AsyncQueryService, then read
 * the name, phone number, id and filterable column positions from rows of the resulting cursor.
 */
package com.belnetia.teamin.bean;

import android.database.Cursor;

import com.belnetia.teamin.provider.AsyncQueryService;

import java.util.List;

/*
 * 这个类主要定义和电话或者软件成员相关的数据接口
 * 在这个地方会提供相应的方法去执行相应的查询逻辑
 */
public interface ContactSelectedData {

	public void startQuery(AsyncQueryService query);
	public void startQuery(AsyncQueryService query, List<String> removeNum);
	public String getName(Cursor c);
	public String getTel(Cursor c);
	public int[] getFilterColumns();
	public String getId(Cursor c);
	
}
