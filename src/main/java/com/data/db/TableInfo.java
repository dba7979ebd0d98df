/*
 * Caches reflection data for a mapped class M: its fields, their column names, a comma-joined
 * column list and the index of the key field, all filled once in the constructor.
 */
package com.data.db;

import com.df.global.Sys;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TableInfo<M> {

	public Field[] allField ;							// 所有字段
	public String[] fieldsName = null;					// 所有字段名字
	public StringBuilder fieldsString = new StringBuilder(16);	//所有字段名称的逗号隔开串
	public ArrayList<Runnable> onUpdate;
	public Class<M> mClass;
	/**
	 * Index of the last field carrying DbPrimary; stays 0 when none does.
	 */
	public int primayKey;           				//主键字段的序号
	public TableInfo(Class<M> cls){
		mClass =cls;
		allField = Sys.getField(cls);
		fieldsName = new String[allField.length];
		for(int i=0;i<allField.length;i++){
			String fiName = DbSqlite. getFieldName(allField[i]);	//字段名字
			fieldsName[i] = fiName;
			fieldsString.append(fiName+",");
			if(allField[i].getAnnotation(DbPrimary.class) != null)	//这个字段是主键
				primayKey = i;
		}
		// Drops the trailing comma, so fields id and name give "id,name"; with no fields the
		// string stays empty.
		if(fieldsString.length()>0)
			fieldsString.setLength(fieldsString.length() -1);
	}
}
