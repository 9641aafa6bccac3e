/*
 * Downloads offline copies of news columns on a worker thread started in onCreate. The list is a
 * first-page column (id 0, site 1) followed by the columns cached for site 1 and type "news". For
 * each column, downloadColumns fetches a file over HTTP into the offline directory, broadcasts
 * per-chunk progress, records the file through AppUtils.saveOfflinePage and posts the overall
 * percent to the handler. The handler stops the service once the percent reaches 100. onDestroy
 * sets the volatile cancelled flag, which the loop reads before each attempt.
 */
package com.drabetro.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.drabetro.mobile.R;
import com.drabetro.mobile.api.DataApi;
import com.drabetro.mobile.model.Column;
import com.drabetro.mobile.entity.OfflinePage;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class DownloadService extends Service {

	/**
	 * The percent is sent encoded as arg1 = -percent + baseValue and decoded as -arg1 - baseValue.
	 * For example, 100 becomes -100 and then decodes back to 100.
	 */
	private final int baseValue = 0;
	private volatile boolean cancelled;
	/**
	 * Static, so other classes can read them. running is set in onCreate, and downloadFinished is
	 * set when the run finishes, is cancelled or the service is destroyed.
	 */
	public static boolean running, downloadFinished;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		// Network and database work stays off the main thread. An IOException while reading the
		// cached columns ends the run before any download.
		new Thread() {
			public void run() {
				try {
					Column firstPage = new Column();
					firstPage.setName(getApplicationContext().getString(R.string.myFirstPage));
					firstPage.setId(0);
					firstPage.setSiteId(1);
					List<Column> list = new ArrayList<Column>();
					list.add(firstPage);
					List<Column> cachedColumns = CacheDao.getColumns(
							getApplicationContext(), 1, "news");   
					list.addAll(cachedColumns);
					downloadColumns(list);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * The Handler takes the looper of the thread that builds the service, so stopSelf runs there
	 * and not on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final int progress = 1;
			// what 1 carries progress; what 0 is sent after cancellation and is ignored.
			switch (msg.what) {
			case progress: {
				if (-msg.arg1 - baseValue >= 100) { // 全部下载完成后停止服务
					stopSelf();
					downloadFinished = true;
				}
				break;
			}
			case 0: {
				break;
			}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The download thread sees this flag at its next attempt check. A read already in progress
		// runs until that attempt ends.
		cancelled = true;
		downloadFinished = true;
	}

	/*
	 * 下载文本文件
	 */
	private void downloadColumns(List<Column> list) {
		String fileName = "";
		int count = list.size();
		// percent is cumulative over columns: (i + 1) * 100 / count. With 3 columns this gives 33,
		// 66 and 100, so only the last column reaches 100. That is why the percent < 100 test does
		// not stop earlier columns.
		int percent = 0;
		for (int i = 0; i < count; i++) {
			int loadedLength, fileSize, attempts = 0;
			boolean complete = false;
			// The same column is tried up to three times, until it completes or the service is
			// cancelled. A non-200 response or any exception retries at once.
			while (!cancelled && percent < 100 && !complete && attempts++ < 3) {
				HttpURLConnection con = null;
				try {
					String path = DataApi.getBaseUrl() + "/mobile/index.php?app=mobile&controller=content&action=offline&catid="
							+ list.get(i).getId();
					String line = "", headerFileName = "";
					URL urlc = new URL(path);
					con = (HttpURLConnection) urlc
							.openConnection();
					con.setConnectTimeout(10000);
					con.setRequestMethod("GET");
					int responseCode = con.getResponseCode();
					if (responseCode == 200) {

						Map<String, List<String>> hf = con.getHeaderFields();
						// The header list's toString wraps its value in brackets, for example
						// [attachment; filename="a.zip"]. substring(9, length - 1) drops
						// "filename=" and the closing bracket, and the quote stripping then leaves
						// a.zip. A missing header throws here; the outer catch prints it and the
						// attempt counts.
						String s = hf.get("Content-Disposition").toString();
						int index = s.indexOf("filename=");
						line = s.substring(index);
						headerFileName = line.substring(9, line.length() - 1); // 获取文件名
						headerFileName = headerFileName.replace("\"", "");
						String filename = headerFileName;
						InputStream inStream = null;
						FileOutputStream outStream = null;
						try {
							File offlineDir = new File(ImageUtils.getOfflineDir());
							File localfile = new File(offlineDir, filename);
							// Canonical paths are compared so that a name such as "../x", which
							// resolves outside the offline directory, is rejected. Such a name
							// throws and uses up one attempt.
							String basePath = offlineDir.getCanonicalPath();
							if (!basePath.endsWith(File.separator)) {
								basePath = basePath + File.separator;
							}
							if (!localfile.getCanonicalPath().startsWith(basePath))
								throw new RuntimeException("文件名无效 ");
							if (localfile.exists()) {
								localfile.delete();
							}
							inStream = con.getInputStream();
							fileSize = con.getContentLength();
							// The content length is the divisor for per-file progress, so it must
							// be known and positive.
							if (fileSize <= 0)
								throw new RuntimeException("无法获知文件大小 ");
							if (inStream == null)
								throw new RuntimeException("stream is null");
							outStream = new FileOutputStream(
									localfile.getAbsolutePath());
							byte buf[] = new byte[1024];
							loadedLength = 0;
							
							// 给下载程序发送广播
							while (true) {
								int numread = inStream.read(buf);
								if (numread == -1) {
									percent = ((i + 1)) * 100 / list.size();
									break;
								}
								outStream.write(buf, 0, numread);
								loadedLength += numread;
								Intent progressIntent = new Intent();
								progressIntent
										.setAction("android.intent.action.MY_RECEIVER");
								progressIntent.putExtra("progress",
										(int) (loadedLength * 100L / fileSize));
								fileName = localfile.getAbsolutePath();
								if (loadedLength * 100L / fileSize == 100) {
									progressIntent.putExtra("columnName", list.get(i).getName()
											+ "下载完毕，处理中...");
								} else {
									progressIntent.putExtra("columnName", list.get(i).getName());								
								}
								percent = ((i + 1)) * 100 / list.size();
								progressIntent.putExtra("rate", percent);
								sendBroadcast(progressIntent);
							}
							/*
							 * 下载完成 写入数据库
							 */
							String[] nameParts = fileName.split("\\.");
							OfflinePage page = new OfflinePage();
							page.setColumnId(list.get(i).getId());
							page.setColumnName(list.get(i).getName());
							page.setFilePath(fileName);
							AppUtils.saveOfflinePage(fileName, nameParts[0],
									getApplicationContext(), page);
							Message message = handler.obtainMessage();
							message.what = 1;
							message.arg1 = -percent + baseValue;
							handler.sendMessage(message);
							complete = true;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (outStream != null)
									outStream.close();
								if (inStream != null)
									inStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						// continue goes back to the while test, where attempts has already been
						// incremented; the finally block still disconnects.
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null)
						con.disconnect();
				}
			} // 结束while
			// A column that still fails is skipped; it counts as done so the last one stops the service.
			if (!complete && !cancelled) {
				percent = (i + 1) * 100 / count;
				handler.sendMessage(handler.obtainMessage(1, -percent + baseValue, 0));
			}
			// Once cancelled, every remaining index skips its while loop and sends a what-0
			// message.
			if(cancelled){
				downloadFinished = true;
				Message message = handler.obtainMessage();
				message.what = 0;
				handler.sendMessage(message);
			}
		}// 结束for
		

	}

}
