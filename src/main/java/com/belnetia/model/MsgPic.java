/*
 * Describes a picture message by its id and loads the image into an ImageView, either from a cache
 * file or by downloading it. Cache file names come from the last segment of pic_id plus a suffix
 * for each size. Both downImg methods show an animated placeholder and stamp the view with a
 * random tag. The downloaded image is applied only if the tag is unchanged, so a view reused for
 * another picture is not overwritten by an older download.
 */
package com.belnetia.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.df.global.Func1;
import com.df.global.Http;
import com.df.global.MsgException;
import com.df.global.Pic;
import com.df.global.RunEx;
import com.df.global.Sys;
import com.belnetia.base.http.HttpConnection;
import com.belnetia.base.http.bean.HttpGetMsgSoundRequest;
import com.belnetia.teamin.R;

import java.io.File;
import java.util.UUID;

public class MsgPic {
	public String pic_id = "";
	public String size = "";

	public String getPath() {
		return Sys.isEmpty(this.pic_id) ? "" : Sys.createMenu(Sys.getCacheDir()+"pic/")+new File(this.pic_id).getName() + ".jpg";
	}
	/**
	 * In downImg this "_m" file is paired with setMidPic, and getMiddlePath's "_s" file with
	 * setSmallPic.
	 */
	public String getSmallPath() {
		return Sys.isEmpty(this.pic_id) ? "" : Sys.createMenu(Sys.getCacheDir()+"pic/") +new File(this.pic_id).getName()+"_m.jpg";
	}
	public String getMiddlePath() {
		return Sys.isEmpty(this.pic_id) ? "" : Sys.createMenu(Sys.getCacheDir()+"pic/") +new File(this.pic_id).getName()+"_s.jpg";
	}
	/**
	 * Downloads by URL through the Http cache, decodes the image in a background task and posts it
	 * to the UI thread; showMsg decides whether failures show a message.
	 */
	public static void downImg(final String url,final ImageView iv,final boolean showMsg) {
		String toPath = Http.getFileCacheMenu(url,"img");
		if (new File(toPath).exists()) {
			Pic.showBigPic(toPath, iv);
		} else {
			// The current scale type is saved so it can be restored when the image arrives,
			// because the placeholder uses CENTER_INSIDE.
			final ImageView.ScaleType scalet=iv.getScaleType();
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(R.drawable.load_proc);
			// If the placeholder is not an AnimationDrawable the cast fails; the error is logged
			// and loading continues.
			try {
				AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
				ad.start();
			} catch (Exception e) {
				Sys.logErr(e);
			}
			final String tag=UUID.randomUUID().toString();
			iv.setTag(tag);
			Var.runDown(new RunEx() {
				public void runProc() throws Exception {
					try {
						String file = Http.downWithCache(url, "img", null);
						final Bitmap Bmp=Pic.readBigBitmap(file);
						Sys.runOnUi(new Runnable() {
							public void run() {
								if (tag.equals(iv.getTag())) {
									iv.setScaleType(scalet);
									iv.setImageBitmap(Bmp);
								}
							}
						});
					} catch (MsgException e) {
						if(showMsg)Sys.msg("下载失败:"+e.getMessage());
					} catch (Exception e) {
						if(showMsg)Sys.msg("网络异常,下载失败!");
					}
				}
			});
		}
	}
	@SuppressLint("NewApi")
	public void downImg(Context cont,final String groupId,final ImageView iv,final int isSmall,final TextView textPercent) {
		String toPath = this.getPath();
		if (isSmall==1) {
			toPath=this.getSmallPath();
		}
		if (isSmall==2) {
			toPath=this.getMiddlePath();
		}
		HttpGetMsgSoundRequest request = new HttpGetMsgSoundRequest(cont, groupId, this.pic_id, toPath);
		if (isSmall==1) {
			request.setMidPic();
		}
		if (isSmall==2) {
			request.setSmallPic();
		}
		if (new File(toPath).exists()) {
			Pic.showBigPic(toPath, iv);
		} else {
			final ImageView.ScaleType scalet=iv.getScaleType();
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(R.drawable.load_proc);
			try {
				AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
				ad.start();
			} catch (Exception e) {
				Sys.logErr(e);
			}
			final String tag=UUID.randomUUID().toString();
			iv.setTag(tag);
			if (textPercent!=null) {
				textPercent.setText("");
				textPercent.setVisibility(View.VISIBLE);
			}
			HttpConnection.downFile(request, new Http.Prog() {
				
				@Override
				public boolean run(final long transferSize,final long fileSize) {
					if (textPercent!=null) {
						// For example 512 of 2048 bytes shows 25%; the text is set on the UI
						// thread.
						final int percent=(int) (transferSize*100/fileSize);
						Sys.runOnUi(new Runnable() {
							public void run() {
								textPercent.setText(Sys.getByte(fileSize)+"" +"  "+percent+"%");
							}
						});
					}
					return true;
				}
			}, new Func1<String>() {
				public void run(String success) {
					if (tag.equals(iv.getTag())) {
						if (textPercent!=null) {
							textPercent.setVisibility(View.INVISIBLE);
						}
						iv.setScaleType(scalet);
						Pic.showBigPic(success, iv);
					}
				}
			}, new Func1<String>() {
				// On failure the placeholder is cleared and the percent label is hidden, but only
				// if the view still carries this request's tag.
				public void run(String fail) {
					if (tag.equals(iv.getTag())) {
						if (textPercent!=null) {
							textPercent.setVisibility(View.INVISIBLE);
						}
						iv.setScaleType(scalet);
						iv.setImageDrawable(null);
					}
				}
			});
		}
	}
}
