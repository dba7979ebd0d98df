/*
 * Describes a file attached to a chat message and works out where its local copy lives. download
 * starts at most one transfer per message id. It records the message in MsgResult's shared
 * downLoadMap and writes the message's transferSize and fileSize under that map's lock, so
 * MsgResult.getMsgPercent can read progress; both completion callbacks remove the entry. getPath
 * and getAllPath choose between the stored path and a name built from the message aid under the
 * external-storage folder.
 */
package com.belnetia.model;

import android.content.Context;

import com.df.global.Func1;
import com.df.global.Http;
import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.bean.HttpGetMsgSoundRequest;
import com.belnetia.model.MsgList.MsgResult;

import java.io.File;

public class MsgAttach {
	public String name = "";
	public String size = "";
	public String path="";
	

	public void download(Context cont,final MsgResult m) {
		// A message already in the download map means a transfer is running, so only a notice is
		// shown.
		if (MsgResult.getDownMsg(m)!=null) {
			Sys.msg("文件正在下载中...");
		} else {
			String path = getPath(m);
			// If a file already exists at the target path, nothing is started.
			if (!new File(path).exists()) {
				HttpGetMsgSoundRequest request = new HttpGetMsgSoundRequest(cont, m.groupId, m.aid, path);
				// Progress is reset before the entry is published, so a percent read meanwhile
				// gives 0 rather than an earlier transfer's numbers.
				m.transferSize = 0;
				m.fileSize = 0;
				MsgResult.putDownMsg(m);
				HttpConnection.downFile(request, new Http.Prog() {
					@Override
					public boolean run(final long transferSize, final long fileSize) {
						synchronized (MsgResult.downLoadMap) {
							m.transferSize = transferSize;
							m.fileSize = fileSize;
						}
						return true;
					}
				}, new Func1<String>() {
					@Override
					public void run(String success) {
						MsgResult.removeDownMsg(m);
					}
				}, new Func1<String>() {
					@Override
					public void run(String fail) {
						MsgResult.removeDownMsg(m);
					}
				});
			}
		}

	}

	public static String getAttachMenu() {
		return Sys.createMenu(Sys.getExternalStorage()+"/belnetia/file/");
	}

	public String getAllPath(MsgResult m) {
		String f;
		if (!Sys.isEmpty(this.path)) {
			File fi = new File(this.path);
			// The stored path is kept only when the file exists and its length, as text, equals
			// size; for example size "2048" matches a 2048-byte file.
			if (fi.exists() && this.size.equals(fi.length() + "")) {
				f = this.path;
			} else {
				f = this.getAidPath(m);
				// An empty string means no local copy was found.
				if (!new File(f).exists())f = "";
			}
		} else {
			f = this.getAidPath(m);
			if (!new File(f).exists())f = "";
		}
		return f;
	}

	/**
	 * Only the last segments of aid and name are used. For example, aid "x/ab12" and name
	 * "doc.pdf" give ".../belnetia/file/ab12-doc.pdf".
	 */
	String getAidPath(MsgResult m) {
		if (!Sys.isEmpty(m.aid)) {
			return getAttachMenu()+new File(m.aid).getName() + "-" + new File(this.name).getName();			
		} else {
			return "";
		}
	}

	public String getPath(MsgResult m) {
		if (!Sys.isEmpty(m.aid)) {
			return getAidPath(m);
		} else {
			return this.path;
		}
	}

}
