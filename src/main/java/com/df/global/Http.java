/*
 * Wraps HttpURLConnection for three jobs: downloading a URL into a file with resume support,
 * uploading one file as multipart form data, and sending form or raw requests whose body comes
 * back as a UTF-8 string. downWithCache maps a URL to a cache path with getFileCacheMenu and
 * downloads only when that file is absent. Text responses are read through getHttpRes, which
 * unpacks gzip and keeps the first Set-Cookie pair in the static cookie field that get sends on
 * later requests. A Prog callback can stop any transfer by returning false.
 */
package com.df.global;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

public class Http {
	/**
	 * Called after each chunk with the bytes moved so far and the expected total; returning false
	 * makes the caller throw a MsgException and stop.
	 */
	public interface Prog{
		boolean run(long curr,long max);
	}
	
	/**
	 * Connect timeout in milliseconds, set on every connection here; no read timeout is set.
	 */
	final static int connectTimeout=8000;
	
	/**
	 * Session cookie shared by all requests; getHttpRes overwrites it whenever a response carries
	 * Set-Cookie, and only get attaches it.
	 */
	static String cookie="";
	
	public static String downWithCache(String url) throws Exception{
		return downWithCache(url, "file_cache",null);
	}
	
	public static String downWithCache(String url, Prog prog) throws Exception{
		return downWithCache(url, "file_cache",prog);
	}
	
	/**
	 * Returns the local path; a file already at that path is reused as is, without contacting the
	 * network.
	 */
	public static String downWithCache(String url, String cacheMenu,Prog prog) throws Exception{
		final String file = getFileCacheMenu(url, cacheMenu);
		if (!new File(file).exists()) {
			// The directory must exist before the download, because RandomAccessFile does not
			// create missing parent directories.
			new File(Sys.getCacheDir() + cacheMenu + "/").mkdirs();
			Http.downloadFile(url, file,prog,true);
		}
		return file;
	}
	
	//建立文件缓存路径
	public static String getFileCacheMenu(final String url,final String menu){
		// Example: a URL ending "/img/a.png" keeps its last 8 characters "mg/a.png", drops the
		// slashes to "mga.png", and prefixes the hash code. The hash separates URLs and the tail
		// keeps the extension. URLs shorter than 8 characters use the whole string.
		int code = url.hashCode();
		int len=url.length() - 8;
		if(len<0)len=0;
		return Sys.getCacheDir()+menu+"/" + code+ url.substring(len).replaceAll("/", "");
	}
	
	/**
	 * With tempFile true, bytes go to oldFile + ".temp", which is renamed to oldFile only after
	 * the whole body arrives. The length of any partial file already there becomes the Range
	 * start, so the download can resume.
	 */
	public static void downloadFile(String url,String oldFile,Prog prog,boolean tempFile) throws Exception{
		String newFile=oldFile;
		if(tempFile)newFile+=".temp";
		String menu=newFile;
		long oldSize = new File(menu).length();
		long allSize = 0,transferLen=0;
		
		HttpURLConnection urlCon = (HttpURLConnection)(new URL(url).openConnection());
		urlCon.setConnectTimeout(connectTimeout);
		String p="Accept-Encoding";
		urlCon.setRequestProperty(p, "");
		urlCon.setRequestProperty("User-Agent", "");
		// Example: 5000 bytes already on disk sends "bytes=5000-".
		if (oldSize > 0)urlCon.setRequestProperty("Range", "bytes=" + oldSize + "-");// 指定从文件的位置开始请求数据
		// In a 206 reply this is only the length of the remaining part, which is why oldSize is
		// added further down.
		allSize = urlCon.getContentLength();
		String tt=urlCon.getContentType();
		
		int code = urlCon.getResponseCode();
		if(code==404){
			throw new MsgException("文件不存在!"+tt, "code:" + code);
		}else if(tt!=null && tt.indexOf("html")>=0 ){
			if (oldSize>0 && (code == 200 || code == 416)) {
				new File(menu).delete();// 文件可能己更改
				throw new MsgException("文件已存在,或被修改!", "code:" + code);
			}else {
				if(code==200){
					throw new MsgException(getHttpRes(urlCon));
				}else{
					Sys.writeLog("错误文件格式:"+tt+"code:" + code+ "\r\n" + getHttpRes(urlCon));
					throw new MsgException("错误文件格式:"+tt,",code:" + code);	
				}
			}
		}else if(tt!=null && tt.indexOf("json")>=0 ){
			String res=getHttpRes(urlCon);
			throw new MsgException("网络异常:"+res);	
		}
		
		InputStream inputStream = urlCon.getInputStream();
		
		RandomAccessFile fileOutput = null;
		byte[] buffer = new byte[4096];
		int len;
		// Mode "rws" syncs each write to disk, so bytes written before an interruption stay
		// available for a later resume.
		try { fileOutput = new RandomAccessFile(menu, "rws");}catch(Exception e){
			try { inputStream.close(); } catch (Exception e2 ) {}
			urlCon.disconnect();
			throw new MsgException("文件打开失败!",e,menu);
		}
		try {
			// Only a 206 continues from the old size; any other code leaves the pointer at 0.
			// Example: 5000 bytes held and a 206 carrying 3000 bytes start progress at 5000 of
			// 8000.
			if (oldSize > 0 && urlCon.getResponseCode() == 206) {// 断点重连
				transferLen = oldSize;
				allSize += oldSize;
				fileOutput.seek(oldSize);// 如果为断点续传的话跳转到指定位置开始写文件
			}

			while ((len = inputStream.read(buffer)) != -1) {
				fileOutput.write(buffer, 0, len);
				if (prog != null) {
					transferLen += len;
					if (!prog.run(transferLen, allSize)) {
						fileOutput.close();
						throw new MsgException("取消下载!");
					}
				}
			}
		}finally {
			if( fileOutput!=null )try { fileOutput.close(); } catch (Exception e ) {}
			try { inputStream.close(); } catch (Exception e ) {}
			urlCon.disconnect();
		}
		// Reached only when the read loop ended without an exception.
		if(tempFile){
			try {
				new File(menu).renameTo(new File(oldFile));
			}catch(Exception ex){
				throw new MsgException("文件重命名失败!",ex,oldFile);
			}
		}
	}

	/**
	 * 上传文件
	 */
	public static String postFile(String urlServer,String pathToOurFile, Prog prog) throws Exception{
		// Sends the file as one multipart part named "httpfile" and returns the response body.
		if( pathToOurFile==null || pathToOurFile.length()<1)throw new MsgException("文件名不能为空");
		// The name starts at the first "/": "dir/a.txt" gives "/a.txt", and a path with no slash
		// is used whole.
		int pos=pathToOurFile.indexOf("/");
		if(pos<0)pos=0;
		String fileName=pathToOurFile.substring(pos);
		String BOUNDARY="*****";
		String header="\r\n--"+BOUNDARY+"\r\n"+
					"Content-Disposition: form-data; name=\"httpfile\"; filename=\""+fileName+"\"" + "\r\n\r\n";
		String bottom="\r\n--"+BOUNDARY+"--\r\n";
		int maxBufferSize = 4096,bytesRead ;
		
		// The progress total is the file length on disk, read before the connection opens.
		long fileSize=new File(pathToOurFile).length();
		
		HttpURLConnection connection=(HttpURLConnection)(new URL(urlServer).openConnection());
		connection.setConnectTimeout(connectTimeout);
		connection.setDoOutput( true );
		connection.setDoInput( true );	
		connection.setUseCaches(false);	
		
		String p="Accept-Encoding";
		connection.setRequestMethod("POST");
		connection.setRequestProperty(p, "gzip");
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Charset", "UTF-8"); 
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
	
		FileInputStream fileInputStream;
		try { fileInputStream = new FileInputStream( new File(pathToOurFile) );}catch(Exception e){
			throw new MsgException("文件打开失败!",e);
		}
	
		OutputStream outputStream=null;
		
		try{
		outputStream=connection.getOutputStream();
		outputStream.write( header.getBytes() );
		byte[] buffer = new byte[maxBufferSize];
		long completeSize=0;
		while ((bytesRead = fileInputStream.read(buffer, 0, maxBufferSize)) > 0){
		  	outputStream.write(buffer, 0, bytesRead);
		  	if(prog!=null){
		  		completeSize+=bytesRead;
		  		if(!prog.run(completeSize, fileSize)){
		  			fileInputStream.close();
		  			throw new MsgException("取消上传" );
		  		}
		  	}
		};
	    outputStream.write(bottom.getBytes() );
		// Reading the response code completes the request; any code other than 200 throws.
		int serverResponseCode=connection.getResponseCode();
		if(serverResponseCode!=200)throw new MsgException("网络异常:"+serverResponseCode);
		
		return  getHttpRes(connection);
		}finally {try { fileInputStream.close(); } catch (Exception e ) {} if(outputStream!=null)try { outputStream.close(); } catch (Exception e ) {}}
	}
	
	
	/**
	 * Only the values are URL-encoded, not the names. Example: ("a","1") and ("b","x y") give
	 * "a=1&b=x+y". With no pairs the body is empty, and get then writes no body.
	 */
	public static String getPost(String url,Pair<String,String>...paras) throws Exception{
		StringBuffer params=new StringBuffer();
		for(Pair<String,String> p:paras){
			params.append(p.first+"="+URLEncoder.encode(p.second,"utf-8")+"&" );
		}
		if(params.length()>0)params.setLength( params.length()-1);
		return get(url,params.toString(),"POST");
	}
	
	//BASE64编码
	public static String Base64(String val){
		if(val==null)val="";
		return Base64.encodeToString(val.getBytes(),Base64.NO_WRAP);
	}
	
	/**
	 * Writes paras as the raw request body when it is not empty.
	 */
	public static String get(String url,String paras,String RequestMethod) throws Exception{
		HttpURLConnection connection=(HttpURLConnection) new URL(url).openConnection() ;
		connection.setConnectTimeout(connectTimeout);
		connection.setDoOutput(true);
		connection.setRequestMethod(RequestMethod);
		connection.setRequestProperty("Accept-Encoding", "gzip");
		if(cookie!=null && cookie.length()>0)connection.setRequestProperty("Cookie", cookie);//会话
		if(paras!=null && paras.length()>0 ){
			connection.getOutputStream().write(paras.getBytes());
		}
		int serverResponseCode=connection.getResponseCode();
		if(serverResponseCode!=200)throw new MsgException("网络异常:"+serverResponseCode);
		String res= getHttpRes(connection);
		
		return res;
	}
	
	/**
	 * Closes and disconnects the connection in every case, so callers must not reuse it.
	 */
	public static String getHttpRes(HttpURLConnection connection) throws Exception{
		String content_encode = connection.getContentEncoding(); 
		try {
			String cookie2 = connection.getHeaderField("Set-Cookie");
			// Keeps only the first name=value. With no ";", the whole header value is kept.
			if(cookie2!=null && cookie2.length()>0)cookie = cookie2.indexOf(";")<0 ? cookie2 : cookie2.substring(0, cookie2.indexOf(";"));
		}catch(Exception e) {};
		InputStream in=null;
		try {
			// The body is unpacked only when the Content-Encoding is exactly "gzip".
			in=(content_encode!=null && content_encode.equals("gzip") ) ?  new GZIPInputStream( connection.getInputStream() ) : connection.getInputStream() ;
			return inputStream2String(in);
		}finally {
			if(in!=null)try { in.close(); } catch (Exception e ) {}
			connection.disconnect();
		}
	}
	
	/**
	 * Reads to end of stream and decodes the bytes as UTF-8; the caller closes the stream.
	 */
	public static String inputStream2String(InputStream in) throws Exception
	{
	    byte[] buf = new byte[1024];
	    int i;
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    while ( (i = in.read(buf)) != -1) 
	 	     baos.write(buf, 0, i);
	    return baos.toString("UTF-8");
	} 
	
}
