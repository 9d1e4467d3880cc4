/*
 * Creates one shared logger on demand. Each message goes to e.a, and also to the handler b_3 when
 * d.a.a(c.b, level) passes. Static b() tears the instance down, so the next call builds a fresh
 * one.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

public class f {

	public static f a(){
		if(a_7 == null){
			synchronized (f.class){
				if(a_7 == null){
					a_7 = new f();
					d_3 = true;	// 新实例的第一条日志先输出SDK版本号
				}
			}
		}
		return a_7;
	}
	
	/**
	 * 判断是否是第一条日志，用于记录SDK的版本号
	 */
	private static boolean d_3 = false;
	
	public static f a_7 = null;

	protected a b_3 = null;

	protected static final b c_3;

	private f(){
		b_3 = new a(c_3);
	}

	/**
	 * 日志总是交给处理器，只有通过级别过滤时才写入日志文件
	 */
	protected void a(int level, String tag, String msg, Throwable tr) {
		if (d_3) {
			String packageStr = Global.getPackageName();
			// The version line waits until the package name is non-empty; d_3 stays true, so every
			// later call retries until it succeeds.
			if(!TextUtils.isEmpty(packageStr)) {
				String versionMsg = packageStr + " " + "SDK_VERSION:3.2.1";
				if (b_3 == null) {
					return;
				}
				e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", versionMsg, null);
				b_3.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", versionMsg, null);
				d_3 = false;
			}
		}
		
		e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
		// e.a has already received the message; this level check gates only the file handler.
		if(d.a.a(c.b, level)){
			if (b_3 == null) {
				return;
			}
			b_3.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
		}
	}
	
	public static final void a(String tag, String msg) {
		// Levels map as a=1, b=2, c=4, d=8, e=16; the Throwable overloads reuse 2 and 16.
		a().a(1, tag, msg, null);
	}

	public static final void b(String tag, String msg) {
		a().a(2, tag, msg, null);
	}

	public static final void a(String tag, String msg, Throwable tr) {
		a().a(2, tag, msg, tr);
	}


	public static final void c(String tag, String msg) {
		a().a(4, tag, msg, null);
	}

	public static final void d(String tag, String msg) {
		a().a(8, tag, msg, null);
	}

	public static final void e(String tag, String msg) {
		a().a(16, tag, msg, null);
	}

	public static final void b(String tag, String msg, Throwable tr) {
		a().a(16, tag, msg, tr);
	}

	public static void b(){
		synchronized (f.class){
			// a() creates an instance if none exists, so d() always runs on a live instance before
			// the reference is dropped.
			a().d();
			if(a_7 != null){
				a_7 = null;
			}
		}
	}

	static{
		int logFileSizeMax = c.m;
		long logFileSaveTime = c.n;
		
		// c_3 is built once per class load, so the log file location is fixed at that point.
		File logFile = c();

		c_3 = new b(
				logFile, 
				logFileSizeMax, 
				c.g, 
				c.h, 
				c.c,
				c.i, 
				10, 
				c.e, 
				logFileSaveTime
		);
	}

	protected static File c(){
		String logFileName = c.d;
		
		File sdLogFile = null;
		d.c levelConfig = d.b.b();
		// External storage is used only when the configured value is greater than c.f; otherwise
		// the app's files directory is used.
		if(levelConfig != null && levelConfig.c() > c.f){
			sdLogFile = new File(Environment.getExternalStorageDirectory(), logFileName);
			return sdLogFile;
		}
		
		sdLogFile = new File(Global.getFilesDir(), logFileName);
		return sdLogFile;
	}

	protected void d(){
		if(b_3 != null){
			b_3.a();
			b_3.b();
			b_3 = null;
		}
	}

}
