/*
 * Keeps the user's account books in memory and syncs them with a remote service. It tracks one
 * current book, the category templates and the book and bill ids deleted on this device. Changes
 * to these lists post MSG_REFRESH_BOOKS to a SyncHandler, which saves them on a background thread.
 * Startup runs as a chain of handler messages: MSG_INIT, then categories, then local books, then
 * reading all books or checking one, then merging the current book, then MSG_SYNC_DONE, which
 * saves and notifies listeners. Network batches go through postBatch, which calls back on the
 * calling thread's looper.
 */
package com.mivara.deyijia.export;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.BillJson;
import com.mivara.deyijia.data.BookCategory;
import com.mivara.deyijia.data.BookData;
import com.mivara.deyijia.data.BookJson;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.DataUtil;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Singleton obtained through getInstance. Its list and current-book fields are read and replaced
 * both by worker threads (load, create, save, parseResponse) and by the handler thread, with no
 * locking. Each message step assumes the step before it has already filled those fields.
 */
public class BookSyncManager {
	/**
	 * Contract used by postBatch: onStart is posted first, onResult is posted with each accepted
	 * response body, and onSuccess is posted when the batch ends. postBatch also posts onSuccess
	 * after a failed request, so onSuccess means the batch has finished, not that every request
	 * succeeded.
	 */
	public interface SyncCallback<T> {
		void onStart();
		void onResult(T result);
		void onSuccess();
	}

	/**
	 * onSyncDone fires after each MSG_SYNC_DONE. onDataChanged fires from notifyChanged, before it
	 * restarts the sync chain.
	 */
	public interface SyncListener {
		void onSyncDone();
		void onDataChanged();
	}
	/**
	 * Turns message codes into manager steps on the looper that created it. It holds the context
	 * weakly, so a stale handler drops messages rather than keeping a finished component alive.
	 */
	class SyncHandler extends Handler{
		public static final int MSG_SYNC_ALL=0;
		public static final int MSG_LOAD_LOCAL=1;
		public static final int MSG_LOAD_CATEGORIES=3;
		public static final int MSG_FETCH_CATEGORIES=4;
		public static final int MSG_DEVICE_ID_UPDATED=7;
		public static final int MSG_SYNC_DEVICE_ID=8;
		public static final int MSG_CHECK_BOOK=9;
		private static final int MSG_CREATE_BOOK = 11;
		public static final int MSG_INIT=12;
		public static final int MSG_REFRESH_BOOKS=13;
		public static final int MSG_SYNC_READ=14;
		public static final int MSG_SYNC_DONE = 15;
		public static final int MSG_FORCE_WRITE = 16;
		public static final int MSG_UPLOAD_BOOKS = 17;
		private WeakReference<Context> contextRef;
		/**
		 * Handler's no-argument constructor binds to the current thread's looper. The first
		 * getInstance call must therefore run on a thread that has one, and every step runs on
		 * that thread.
		 */
		public SyncHandler(Context context){
			contextRef = new WeakReference<>(context);
		}
		// 检查上下文是否已被回收
		public boolean isContextGone() {
			return contextRef == null || contextRef.get() == null;
		}
		// 更新上下文引用
		public void setContext(Context context) {
			contextRef = new WeakReference<>(context);
		}
		@Override
		public void handleMessage(Message msg){
			// Every case below uses the context, so once it has been collected all messages, even
			// the context-free ones, are discarded.
			if(contextRef==null || contextRef.get()==null){
				return;
			}
			switch(msg.what){
				case MSG_SYNC_ALL:{
					syncAllBooks(contextRef.get());
				}break;
				case MSG_LOAD_LOCAL:{
					loadBooks(contextRef.get());
				}break;
				case MSG_LOAD_CATEGORIES:{
					loadCategories(contextRef.get());
				}break;
				case MSG_FETCH_CATEGORIES:{
					fetchCategories(contextRef.get());
				}break;
				case MSG_SYNC_DEVICE_ID:{
					// Reads currentBook without a null check, so this message must only be sent
					// after a book exists.
					syncDeviceId(contextRef.get(), currentBook.getBookid());
				}break;
				// When no book exists, MSG_CREATE_BOOK runs initBook, which sends MSG_CHECK_BOOK
				// again once the new book is set. The second pass then takes the read branch.
				case MSG_CHECK_BOOK:{
					if(currentBook==null){
						sendEmptyMessage(MSG_CREATE_BOOK);
					}else {
						BookSyncManager.this.handler.sendEmptyMessage(SyncHandler.MSG_SYNC_READ);
					}
				}break;
				// Both branches end in MSG_LOAD_LOCAL. When runningCount is -1, only the stored
				// categories are used. Otherwise the server categories are fetched first, and the
				// stored ones are used if that fetch fails.
				case MSG_INIT:{
					if(BaseApplication.runningCount==-1){
						sendEmptyMessage(MSG_LOAD_CATEGORIES);
					}else{
						sendEmptyMessage(MSG_FETCH_CATEGORIES);
					}
				}break;
				case MSG_REFRESH_BOOKS:{
					// arg1!=0: 保存两类删除记录；arg2!=0: obj决定是否保存删除的账单id；否则obj决定是否保存删除的账本id
					boolean saveBookIds=true,saveBillIds=false;
					if(msg.arg1!=0){
						saveBillIds=true;
					}else if(msg.arg2!=0){
						saveBillIds=(msg.obj!=null)?(Boolean) msg.obj:false;
						saveBookIds=false;
					}else{
						saveBookIds=(msg.obj!=null)?(Boolean) msg.obj:false;
					}
					saveLocal(saveBookIds,saveBillIds);
				}break;
				case MSG_SYNC_READ:{
					checkServiceBook(contextRef.get());
				}break;
				case MSG_CREATE_BOOK:{
					initBook(contextRef.get(), null);
				}break;
				case MSG_SYNC_DONE:{
					// Saves everything, including both id lists, before listeners run, so a
					// listener reacting to onSyncDone sees saving already under way.
					handler.sendMessage(obtainMessage(MSG_REFRESH_BOOKS,-4,0));
					for(SyncListener l:listeners){
						l.onSyncDone();
					}
				}break;
				case MSG_FORCE_WRITE:{
					forceWriteBook(contextRef.get());
				}break;
				case MSG_UPLOAD_BOOKS:{
					// obj holds the remote books that this device deleted locally, as collected by
					// syncAllBooks.
					uploadDeletedBooks((ArrayList<BookData>) msg.obj);
				}break;
			}

		}
	}
	/**
	 * Static and shared by every postBatch call and all of its worker threads. A new batch clears
	 * it, so overlapping batches see each other's failures.
	 */
	static boolean uploadFailed=false;
	public static final String CATEGORIES_FILE="categories.txt";
	private static BookSyncManager instance;
	private static WeakReference<Context> contextRef;
	/**
	 * The book all single-book operations act on. It stays null until loadBooks, initBook or a
	 * sync sets it, and many public methods dereference it without checking.
	 */
	private BookData currentBook;
	/**
	 * Each background task keeps its thread here so that starting the task again interrupts the
	 * previous run first.
	 */
	private Thread createThread;
	private ArrayList<SyncListener> listeners=new ArrayList<SyncListener>();
	/**
	 * Replaced wholesale by loadBooks and saved by saveLocal. Lookups rely on BookData equality,
	 * using probe objects that carry only a book id.
	 */
	private ArrayList<BookData> books=new ArrayList<BookData>();
	private ArrayList<BookCategory> categories = new ArrayList<BookCategory>();
	private SyncHandler handler;
	private Thread categoryThread;
	private Thread loadThread;
	private Thread saveThread;
	/**
	 * Ids deleted on this device that the server may not know about yet. loadBooks reloads both
	 * lists from storage, and the sync steps consult them to decide what to push.
	 */
	private ArrayList<String> deletedBookIds = new ArrayList<String>();
	private ArrayList<String> deletedBillIds = new ArrayList<String>();

	/**
	 * The static context is replaced only when a different context arrives. The handler is created
	 * on the calling thread and captures its looper.
	 */
	private BookSyncManager(Context context){
        if (contextRef == null) {
            contextRef = new WeakReference<>(context);
        } else if (!context.equals(contextRef.get())) {
            contextRef = new WeakReference<>(context);
        }
        handler = new SyncHandler(contextRef.get());
    }

	/**
	 * 比较本地和远程的账本，合并远程的账单并生成差异
	 */
	private Object[] mergeRemoteBook(BookData remoteBook){
		// Returns {remote bills this device deleted, differ.create of the remote and local JSON}. The
		// current book must be set.
		Type type = new TypeToken<BookData>() {
		}.getType();
		// remote is built from remoteBook before the loops below edit remoteBook's bill list. It
		// is the "from" side of the patch created at the end.
		BookData remote=new BookData(remoteBook);
        ArrayList<String> deleteids = remoteBook.getBilljsondeletedid();
        // Ids the server marks deleted but this device has not recorded go through deleteBill.
        // That removes the bill locally and records the id, which also schedules a save.
        for (String id:deleteids) {
            if (!deletedBillIds.contains(id)) {
                deleteBill(id);
            }
        }
        ArrayList<BillJson> billjsons = remoteBook.getBilljsons();
        ArrayList<BillJson> delete = new ArrayList<BillJson>();
        // Handles the reverse case: bills this device deleted that the server still holds. Each
        // one is queued for server deletion and dropped from remoteBook's list. Example: remote
        // deleted ids [a] and local deleted ids [b], with bill b still on the server. Then a is
        // deleted here, and b is returned for deletion there.
        for (String id:deletedBillIds) {
            if (!deleteids.contains(id)) {
                BillJson bill = remoteBook.getBilljson(id);
                if (bill != null) {
                    delete.add(bill);
                    BillJson bj = new BillJson();
                    bj.setBillid(id);
                    // The probe carries only the bill id, so removal depends on BillJson equality
                    // matching by id.
                    billjsons.remove(bj);
                }
            }
        }
		// Merging happens only when the remote copy was last written by another device. When the
		// device ids match, the patch reflects only the deletion handling above.
		if(!remoteBook.getDeviceid().equals(currentBook.getDeviceid())){
			BookJson remoteBookJson = remoteBook.getBookjson();
			BookJson localBookJson = currentBook.getBookjson();
			// When the local book JSON's time orders before the remote's, the remote book JSON is
			// stamped with this device's token.
			if (localBookJson.getUpdatetime().compareTo(remoteBookJson.getUpdatetime()) < 0) {
				remoteBookJson.setDeviceid(App.deviceToken);
			}
			ArrayList<BookCategory> localCategories=currentBook.getCategories();
			ArrayList<BookCategory> remoteCategories = remoteBook.getCategories();
			for(BookCategory remoteCategory:remoteCategories){
				int index = localCategories.indexOf(remoteCategory);
				if(index>=0){
					BookCategory localCategory = localCategories.get(index);
					int result = localCategory.getUpdatetime().compareTo(remoteCategory.getUpdatetime());
				}
			}
			ArrayList<BillJson> localBills=currentBook.getBilljsons();
			ArrayList<BillJson> remoteBills = remoteBook.getBilljsons();
			// Local bills older than their remote copies are replaced in place: the insert shifts
			// the old bill to index+1, where it is removed. Unknown remote bills are appended, and
			// local-only bills are kept. Example: local [x@5, y] and remote [x@9, z] give local
			// [x@9, y, z].
			for(BillJson remoteBill:remoteBills){
				int index = localBills.indexOf(remoteBill);
				if(index>=0){
					BillJson localBill = localBills.get(index);
					int result = localBill.getUpdatetime().compareTo(remoteBill.getUpdatetime());
					if(result<0){
						localBills.add(index,remoteBill);
						localBills.remove(index+1);
					}
				}else{
					localBills.add(remoteBill);
				}
			}
		}
		com.tananaev.jsonpatch.JsonPatchFactory differ=new com.tananaev.jsonpatch.JsonPatchFactory();
		JsonElement localJson=null,remoteJson=null;
		// If either conversion throws, that side stays null and is still passed to differ.create.
		try {
			localJson = new JsonParser().parse(DataUtil.toJson(currentBook, type));
			remoteJson = new JsonParser().parse(DataUtil.toJson(remote, type));
		}catch (Exception e){
			e.printStackTrace();
		}
		// Element 1 is the patch from remote to the merged local book. checkServiceBook
		// force-writes the book when its text is non-empty.
		Object[] ret= {delete,differ.create(remoteJson,localJson)};
		return ret;
	}

	/**
	 * Used when the server reports that the user has no books. It sends one full create request
	 * per local book. Each response triggers MSG_SYNC_DONE, and completion of the batch sends
	 * MSG_CHECK_BOOK.
	 */
	private void uploadAllBooks(Context context){
		ArrayList<RequestParams> params=new ArrayList<>();
		for(BookData b:books){
			RequestParams param=new RequestParams();
			param.addBodyParameter("bookid",b.getBookid());
			param.addBodyParameter("roleid",App.userManager.getRoleId());
			param.addBodyParameter("uid",App.userManager.getUid());
			param.addBodyParameter("deviceid",App.deviceToken);
			// Seconds since the epoch, while setUpdatetime elsewhere stores
			// System.currentTimeMillis values.
			param.addBodyParameter("update_time", String.valueOf(System.currentTimeMillis()/1000));
			try {
				param.addBodyParameter("bookjson",DataUtil.toJson(b.getBookjson(),new TypeToken<BookJson>(){}.getType()));
				ArrayList<BookCategory> categories = b.getCategories();
				// Categories are numbered 1, 2, 3… by list position. Example: a book with two
				// categories sends category_1_json and category_2_json.
				for(int i=0;i<categories.size();i++){
					param.addBodyParameter("category_"+(i+1)+"_json",DataUtil.toJson(categories.get(i),new
							TypeToken<BookCategory>(){}.getType()));
				}
				param.addBodyParameter("billjson",DataUtil.toJson(b.getBilljsons(),new TypeToken<ArrayList<BillJson>>(){}.getType
						()));
				param.addBodyParameter("billjsondeletedid",DataUtil.toJson(b.getBilljsondeletedid(),new
						TypeToken<ArrayList<String>>(){}.getType()));
			}catch (Exception e){
				e.printStackTrace();
			}
			params.add(param);
		}
		postBatch(context,params, "https://sync.example/apiv1/books/synccreate", new SyncCallback() {
			@Override
			public void onResult(Object result) {
				Context ctx = null;
				if (contextRef != null) {
					ctx = contextRef.get();
				}
				handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
			}

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(SyncHandler.MSG_CHECK_BOOK);
			}

			@Override
			public void onStart() {

			}
		});
	}

	/**
	 * Wraps one request in a list so that it gets postBatch's threading and callback rules.
	 */
	private void sendSingle(final Context context, RequestParams request, final String url, final SyncCallback callback){
		final ArrayList<RequestParams> params = new ArrayList<RequestParams>();
		params.add(request);
		postBatch(context, params, url, callback);
	}

	private void postBatch(final Context context, final ArrayList<RequestParams> params, final
							String api, final SyncCallback callback) {
		uploadFailed=false;
		// Callbacks are posted to this handler, which binds to the caller's looper. postBatch must
		// therefore be called from a thread with a looper.
		final Handler handler = new Handler();
		// Both the pool size and the limit on submitted-but-unfinished requests. The dispatcher
		// runnable holds one of the two pool threads while it loops, so the requests run on the
		// other thread.
		final int nums = 2;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(callback!=null) {
					callback.onStart();
				}
			}
		});
		// A batch with no requests or no URL still completes. onStart and onSuccess are posted in
		// that order on the same looper, so callers waiting for onSuccess go on.
		if (params == null || params.size() <= 0 || TextUtils.isEmpty(api)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(callback!=null) {
						callback.onSuccess();
					}
				}
			});
			return;
		}
		final ExecutorService service = Executors.newFixedThreadPool(nums, new ThreadFactory() {
			private AtomicInteger threadCount = new AtomicInteger(1);
			@Override
			public Thread newThread(Runnable r) {
				final Thread thread = new Thread(r, "operate-book-" + threadCount.getAndIncrement());
				// 3 is below Thread.NORM_PRIORITY (5), so these uploads yield to normal-priority
				// work.
				thread.setPriority(3);
				return thread;
			}
		});
		service.execute(new Runnable() {
			private AtomicInteger threadRunning = new AtomicInteger(0);
			@Override
			public void run() {
				final int size = params.size();
				for (int i = 0; i < size; i++) {
					// 同时最多运行nums个请求，超出时等待
					int curRunning = threadRunning.incrementAndGet();
					while (curRunning > nums) {
						try {
							Thread.currentThread().sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						curRunning = threadRunning.get();
					}
					final int index = i;
					try {
					// Once shutdownNow has run, after a failure or after the last index, further
					// submissions throw RejectedExecutionException, and the catch below stops the
					// dispatch loop.
					service.execute(new Runnable() {
						@Override
						public void run() {
							try {
								// A blocking call that occupies this pool thread until the
								// response or an exception arrives.
								final ResponseStream stream = BaseApplication.httpUtils.sendSync(HttpRequest.HttpMethod.POST, api, params.get(index));
								final String responseString = stream.readString();
								// A value below 300 from stream.getStatusCode() counts as accepted, and the body
								// goes to onResult. Any other value marks the batch failed.
								if(stream.getStatusCode()<300) {
									// onResult is delivered on the handler's looper, not on this
									// worker thread.
									handler.post(new Runnable() {
										@Override
										public void run() {
											handler.post(new Runnable() {
												@Override
												public void run() {
													if(callback!=null) {
														callback.onResult(responseString);
													}
												}
											});
											System.out.println("err success index: "+index);
										}
									});
								}else{
									if(!TextUtils.isEmpty(responseString)){
										System.out.println("err responseString: "+responseString);
									}
									uploadFailed=true;
								}
							}catch (HttpException e){
								uploadFailed=true;
								e.printStackTrace();
								System.out.println("err index: "+index+"  msg:" +
										""+e.getMessage());
							}catch (IOException e){
								uploadFailed=true;
								System.out.println("err index: "+index+"  msg:" +
										""+e.getMessage());
								e.printStackTrace();
							}finally {
								// Frees a throttle slot before deciding whether the batch is over.
								threadRunning.decrementAndGet();
								// Completion depends on the shared flag or on the highest index
								// finishing, not on every request finishing. shutdownNow
								// interrupts any request still running at that point.
								if(uploadFailed){
									handler.post(new Runnable() {
										@Override
										public void run() {
											if(callback!=null) {
												callback.onSuccess();
											}
										}
									});
									service.shutdownNow();
								}else if (size - 1 == index) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											if(callback!=null) {
												callback.onSuccess();
											}
										}
									});
									service.shutdownNow();
								}
							}
						}
					});
					} catch (RejectedExecutionException ex) {
						break;
					}
				}
			}
		});
	}

	/**
	 * A new context is installed only once the handler's old one has been collected. The handler
	 * keeps the looper it was first created on.
	 */
	public static BookSyncManager getInstance(Context context){
		if(instance==null){
			instance = new BookSyncManager(context);
		}else if(instance.handler.isContextGone()){
			contextRef = new WeakReference<>(context);
			instance.handler.setContext(contextRef.get());
		}
		return instance;
	}

	/**
	 * Interrupt only sets the thread's flag, and nothing here checks it, so an earlier save may
	 * still finish. The new thread reads the fields when it runs, so it stores the lists as they
	 * are at that moment.
	 */
	private void saveLocal(final boolean saveBookIds, final boolean saveBillIds){
		if (saveThread != null) {
			try {
				saveThread.interrupt();
			} finally {
				saveThread = null;
			}
		}
		saveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(saveBookIds){
					App.userManager.setDeletedBookIds(deletedBookIds);
				}
				if(saveBillIds){
					App.userManager.setDeletedBillIds(deletedBillIds);
				}
				App.userManager.setBookList(books);
			}
		});
		saveThread.start();
	}

	/**
	 * 生成一个新的账本
	 * @return 新的账本
	 */
	public BookData addBook(String bookName,boolean isdefault){
		if(contextRef==null || contextRef.get()==null){
			return null;
		}
		BookData newBook = new BookData(newBookId(contextRef.get()), App.deviceToken,App.userManager.getRoleId(),
				App.userManager.getUid(),isdefault);
		if(bookName!=null){
			newBook.setBookName(bookName);
		}
		newBook.setCategories(contextRef.get(),categories);
		if(currentBook==null){
			currentBook = newBook;
			newBook.setIsdefault(true);
		}
		books.add(newBook);
		handler.sendEmptyMessage(SyncHandler.MSG_REFRESH_BOOKS);
		return newBook;
	}

	/**
	 * 新增分类标签
	 */
	public void addTag(int index,String tag){
		// Requires a current book and an index within its categories. The tag is inserted at the
		// front. The book is stamped with this device's token, which is the value mergeRemoteBook
		// compares on other devices.
		this.currentBook.getCategories().get(index).getTags().add(0,tag);
		this.currentBook.getCategories().get(index).setUpdatetime(System.currentTimeMillis());
		this.currentBook.getBookjson().setUpdatetime(System.currentTimeMillis());
		this.currentBook.setDeviceid(App.deviceToken);
		handler.sendEmptyMessage(SyncHandler.MSG_REFRESH_BOOKS);
	}

	/**
	 * Null and duplicate listeners are ignored. Listeners are called on the handler's looper.
	 */
	public void addListener(SyncListener listener){
		if(listener==null){
			return;
		}
		if(listeners.contains(listener)){
			return;
		}
		listeners.add(listener);
	}


	public void deleteBill(String billid){
        // The id is recorded in the book's deleted list even when the bill is missing. The
        // timestamp and device id change only when a bill was actually removed.
        currentBook.addDeleteBillid(billid);
        BillJson item = currentBook.getBilljson(billid);
        if (item != null) {
            currentBook.getBilljsons().remove(item);
            this.currentBook.getBookjson().setUpdatetime(System.currentTimeMillis());
            this.currentBook.setDeviceid(App.deviceToken);
        }
        // Added without a contains check, so repeated deletes of one id keep duplicates.
        deletedBillIds.add(billid);
        handler.sendMessage(handler.obtainMessage(SyncHandler.MSG_REFRESH_BOOKS,0,-3,true));
	}

	/**
	 * 删除账本操作
	 * @param bookid
	 * @return 当前默认账本的位置, 如果被删除的账本不是选中的账本则返回-1
	 */
	public int removeBook(String bookid){
		BookData temp = new BookData();
		temp.setBookid(bookid);
		int index = books.indexOf(temp);
		if(index<0){
			return -1;
		}
		if (!deletedBookIds.contains(bookid)) {
			deletedBookIds.add(bookid);
		}
 		books.remove(index);
		if(currentBook.equals(temp) || currentBook==null){
			currentBook = pickDefaultBook(books);
			handler.sendMessage(handler.obtainMessage(SyncHandler.MSG_REFRESH_BOOKS,true));
			if(currentBook!=null){
				return books.indexOf(currentBook);
			}
		}
		handler.sendMessage(handler.obtainMessage(SyncHandler.MSG_REFRESH_BOOKS,true));
        return -1;
	}

	/**
	 * 重命名账本
	 */
	public void renameBook(String bookName){
		this.currentBook.setBookName(bookName);
		this.currentBook.getBookjson().setUpdatetime(System.currentTimeMillis());
		this.currentBook.setDeviceid(App.deviceToken);
		handler.sendEmptyMessage(SyncHandler.MSG_REFRESH_BOOKS);
	}

	public void exportBook(final Context context, String email, final SyncCallback callback){
		// Runs on the caller's thread, before the request is sent. callback must be non-null.
		callback.onStart();
		RequestParams request = new RequestParams();
		request.addBodyParameter("to_email",email);
		request.addBodyParameter("bookid",currentBook.getBookid());
		BaseApplication.httpUtils.send(context,HttpRequest.HttpMethod.POST,"https://sync.example/apiv1/books/syncexport",request, new
						RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						callback.onResult("失败");
						// Unknown-host, timeout and null failures stop after reporting. Other
						// failures are also parsed as ErrorData, only for logging.
						if(s==null || s.contains("java.net.UnknownHostException") || s.contains
								("timed out")){
                            return;
                        }
						Gson parser = new Gson();
						Type type = new TypeToken<ErrorData>(){}.getType();
						try {
							ErrorData data = parser.fromJson(e.getResult(), type);
							System.out.println("err getServiceBookListAll="+data);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> httpResponse) {
						// Any response body containing the character 1 counts as a successful
						// export.
						return httpResponse.result.contains("1");
					}

					@Override
					public void onResult(Object data) {
						if((Boolean)data){
							callback.onSuccess();
						}else{
							callback.onResult("失败");
						}
					}
				});
	}

	/**
	 * 获取账本ID方法，在没有生成账本JSON之前也可以进行获取！
	 */
	public static String newBookId(final Context context){
		// Concatenates "0", role id, uid, device token and the current milliseconds. Example: role
		// "2", uid "15", token "ab" at 1000 ms give "0215ab1000". getBillForEdit uses it for bill
		// ids too.
		return new StringBuffer().append("0").append(App.userManager.getRoleId()).append(App.userManager.getUid())
                .append(App.deviceToken).append(System.currentTimeMillis()).toString();
	}

	/**
	 * Sends the whole current book to overwrite the server copy, with is_deleted "0". Success and
	 * failure both end in MSG_SYNC_DONE, so the chain always ends.
	 */
	private void forceWriteBook(Context context){
		RequestParams request = new RequestParams();
		if(currentBook==null){
			return;
		}
		request.addBodyParameter("bookid",currentBook.getBookid());
		request.addBodyParameter("roleid",App.userManager.getRoleId());
		request.addBodyParameter("uid",App.userManager.getUid());
		request.addBodyParameter("deviceid",App.deviceToken);
		request.addBodyParameter("update_time", String.valueOf(System.currentTimeMillis()/1000));
		try {
			request.addBodyParameter("bookjson",DataUtil.toJson(currentBook.getBookjson(),new TypeToken<BookJson>(){}.getType()));
			ArrayList<BookCategory> categories = currentBook.getCategories();
			for(int i=0;i<categories.size();i++){
				request.addBodyParameter("category_"+(i+1)+"_json",DataUtil.toJson(categories.get(i),new
						TypeToken<BookCategory>(){}.getType()));
			}
			request.addBodyParameter("billjson",DataUtil.toJson(currentBook.getBilljsons(),new TypeToken<ArrayList<BillJson>>(){}.getType
					()));
			request.addBodyParameter("billjsondeletedid",DataUtil.toJson(currentBook.getBilljsondeletedid(),new
					TypeToken<ArrayList<String>>(){}.getType()));
		}catch (Exception e){
			e.printStackTrace();
		}
		request.addBodyParameter("is_deleted","0");
		BaseApplication.httpUtils.send(context,HttpRequest.HttpMethod.POST,"https://sync.example/apiv1/books/syncforcewrite",request, new
				RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
						if(s==null || s.contains("java.net.UnknownHostException") || s.contains
								("timed out")){
							return;
						}
						Gson parser = new Gson();
						Type type = new TypeToken<ErrorData>(){}.getType();
						try {
							ErrorData data = parser.fromJson(e.getResult(), type);
							System.out.println("err writeABookData="+data);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> httpResponse) {
						return httpResponse.result.contains("1");
					}

					@Override
					public void onResult(Object data) {
						handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
					}
				});
	}

	/**
	 * Same fields as forceWriteBook, except is_deleted comes from the book itself. Each response
	 * and the batch's end each send MSG_SYNC_DONE.
	 */
	private void createServiceBook(final Context context, BookData book){
		RequestParams request = new RequestParams();
		request.addBodyParameter("bookid",book.getBookid());
		request.addBodyParameter("roleid",App.userManager.getRoleId());
		request.addBodyParameter("uid",App.userManager.getUid());
		request.addBodyParameter("deviceid",App.deviceToken);
		request.addBodyParameter("update_time", String.valueOf(System.currentTimeMillis()/1000));
		try {
			request.addBodyParameter("bookjson",DataUtil.toJson(book.getBookjson(),new TypeToken<BookJson>(){}.getType()));
			ArrayList<BookCategory> categories = book.getCategories();
			for(int i=0;i<categories.size();i++){
				request.addBodyParameter("category_"+(i+1)+"_json",DataUtil.toJson(categories.get(i),new
						TypeToken<BookCategory>(){}.getType()));
			}
			request.addBodyParameter("billjson",DataUtil.toJson(book.getBilljsons(),new TypeToken<ArrayList<BillJson>>(){}.getType
					()));
			request.addBodyParameter("billjsondeletedid",DataUtil.toJson(book.getBilljsondeletedid(),new
					TypeToken<ArrayList<String>>(){}.getType()));
		}catch (Exception e){
			e.printStackTrace();
		}
		request.addBodyParameter("is_deleted",book.getIs_deleted());
		sendSingle(context, request, "https://sync.example/apiv1/books/synccreate", new SyncCallback() {
			@Override
			public void onResult(Object result) {
				Context ctx = null;
				if(contextRef!=null){
					ctx = contextRef.get();
				}
				handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
			}

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
			}

			@Override
			public void onStart() {

			}
		});
	}

	/**
	 * 请求发送读取账本请求，获取在远程数据库的账本
	 */
	public void checkServiceBook(Context context){
		RequestParams request = new RequestParams();
		request.addBodyParameter("roleid",App.userManager.getRoleId());
		request.addBodyParameter("uid",App.userManager.getUid());
		request.addBodyParameter("bookid",currentBook.getBookid());
		BaseApplication.httpUtils.send(context,HttpRequest.HttpMethod.POST,"https://sync.example/apiv1/books/syncread",request, new
				RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						if(s==null || s.contains("java.net.UnknownHostException") || s.contains
								("timed out")){
							handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
							return;
						}
						Gson parser = new Gson();
						Type type = new TypeToken<ErrorData>(){}.getType();
						try {
							ErrorData data = parser.fromJson(e.getResult(), type);
							if(data.error.getMessage().contains("找到")){
								createServiceBook(context, currentBook);
							}else{
								handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
							}
							System.out.println("err getAndCheckServiceBookdata="+data);
						} catch (Exception e1) {
							e1.printStackTrace();
							handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> httpResponse) {
						// Merging runs inside parseResponse, so currentBook's bills change before
						// onResult runs, whatever happens afterwards.
						Type type = new TypeToken<BookData>(){}.getType();
						Object[] data = null;
						try {
							BookData remoteBook = DataUtil.fromJson(httpResponse.result, type);
							data = mergeRemoteBook(remoteBook);
						}catch (Exception e){
							e.printStackTrace();
						}
						return data;
					}

					@Override
					public void onResult(Object data) {
						// A null result means reading or merging threw, so the sync just ends.
						// Otherwise the server deletions run first, and only when they complete is
						// the write-back chosen.
						final Object[] results = (Object[]) data;
						if(results!=null){
							ArrayList<BillJson> jsons = new ArrayList<>((ArrayList<BillJson>) results[0]);
							deleteBills(jsons, new SyncCallback() {
								@Override
								public void onResult(Object result) {

								}

								@Override
								public void onSuccess() {
									if(results[1]!=null && !TextUtils.isEmpty(((com.tananaev.jsonpatch.JsonPatch)results[1]).toString())){
										handler.sendEmptyMessage(SyncHandler.MSG_FORCE_WRITE);
									}else {
										handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
									}
								}

								@Override
								public void onStart() {

								}
							});
						}else{
							handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
						}
					}
				});
	}

	public ArrayList<BillJson> getExpiringBills() {
		// Keeps the book's bill order. Bills whose expire time is null or empty are skipped.
		ArrayList<BillJson> expiringBills = new ArrayList<>();
		for (BillJson b : currentBook.getBilljsons()) {
			if (!TextUtils.isEmpty(b.getExpiretime())) {
				expiringBills.add(b);
			}
		}
		return expiringBills;
	}

	/**
	 * Builds a default book on a background thread. The refresh message saves it, and
	 * MSG_CHECK_BOOK then takes the branch that reads the server copy.
	 */
	private void initBook(final Context context, final String name){
		if(createThread!=null){
			try {
				createThread.interrupt();
			}finally {
				createThread = null;
			}
		}
		createThread = new Thread(new Runnable() {
			@Override
			public void run() {
				currentBook = new BookData(newBookId(context),App.deviceToken,App.userManager.getRoleId(),
						App.userManager.getUid(),true);
				if(name!=null) {
					currentBook.setBookName(name);
				}
				currentBook.setCategories(context,categories);
				books.add(currentBook);
				handler.sendEmptyMessage(SyncHandler.MSG_REFRESH_BOOKS);
				handler.sendEmptyMessage(SyncHandler.MSG_CHECK_BOOK);
			}
		});
		createThread.start();
	}

	/**
	 * A serialisation error still calls onSuccess, so the caller's chain goes on. A missing
	 * context returns with no callback at all, and that chain stops there.
	 */
	private void deleteBills(final ArrayList<BillJson> bills, @NonNull final SyncCallback
			callback){
		ArrayList<RequestParams> params=new ArrayList<>();
		Type type = new TypeToken<BillJson>() {
		}.getType();
		try {
			for(int i=0;i<bills.size();i++){
				RequestParams param=new RequestParams();
				param.addBodyParameter("bookid",bills.get(i).getBookid());
				param.addBodyParameter("billid",bills.get(i).getBillid());
				param.addBodyParameter("data",DataUtil.toJson(bills.get(i), type));
				params.add(param);
			}
		}catch (Exception e){
			e.printStackTrace();
			callback.onSuccess();
			return;
		}
		if(contextRef==null || contextRef.get()==null){
			return;
		}
		postBatch(contextRef.get(), params, "https://sync.example/apiv1/books/billjsondelete", callback);
	}

	/**
	 * An empty billid gives a new, unsaved bill in the category at categoryIndex with a fresh id.
	 * Otherwise the stored bill is returned. Returns null when no live context exists.
	 */
	public BillJson getBillForEdit(int categoryIndex,String billid){
		BillJson bill = null;
		if(TextUtils.isEmpty(billid)){
			if(contextRef==null || contextRef.get()==null){
				return null;
			}
			String id = newBookId(contextRef.get());
			bill = new BillJson(currentBook.getBookid(),currentBook.getCategories().get
					(categoryIndex).getCategoryid(),currentBook.getRoleid(),currentBook.getUid(),id);
		}else{
			bill = currentBook.getBilljson(billid);
		}
		return bill;
	}

	/**
	 * Filters the current book's bills by the id of the category at categoryIndex, keeping their
	 * order.
	 */
	public ArrayList<BillJson> getBillsOfCategory(int categoryIndex){
		String categoryid = currentBook.getCategories().get(categoryIndex).getCategoryid();
		ArrayList<BillJson> bills = new ArrayList<>();
		for(BillJson b:currentBook.getBilljsons()){
			if(b.getCategoryid().equals(categoryid)){
				bills.add(b);
			}
		}
		return bills;
	}

	/**
	 * Pairs differs[i] with list[i] and stops at the size of differs. list must be at least that
	 * long.
	 */
	private void postWriteList(Context context,ArrayList<com.tananaev.jsonpatch.JsonPatch> differs, ArrayList<BookData> list, final String keyname, final SyncCallback callback){
		ArrayList<RequestParams> params = new ArrayList<>();
		for(int i=0;i<differs.size();i++){
			RequestParams request = new RequestParams();
			request.addBodyParameter("bookid",list.get(i).getBookid());
			request.addBodyParameter("roleid",App.userManager.getRoleId());
			request.addBodyParameter("uid",App.userManager.getUid());
			request.addBodyParameter("deviceid",App.deviceToken);
			request.addBodyParameter("update_time",list.get(i).getBookjson().getUpdatetime());
			request.addBodyParameter(keyname,differs.get(i).toString());
			params.add(request);
		}
		postBatch(context,params,"https://sync.example/apiv1/books/syncwrite",callback);
	}

	private void syncBookJson(String bookId, String updateTime, com.tananaev.jsonpatch.JsonPatch differ, SyncCallback
			callback){
		postWrite(bookId,updateTime,new String[]{"bookjson"},new com.tananaev.jsonpatch.JsonPatch[]{differ},callback);
	}

	/**
	 * Keys use category ids, not the 1-based positions that the create requests use.
	 */
	private void syncCategoryJsons(String bookId, String updateTime,String[] categoryIds, com.tananaev.jsonpatch.JsonPatch[] differs, SyncCallback callback){
		String[] keyname=new String[categoryIds.length];
		for(int i=0;i<categoryIds.length;i++){
			keyname[i]="category_"+categoryIds[i]+"_json";
		}
		postWrite(bookId,updateTime,keyname,differs,callback);
	}

	private void syncCategoryJson(String bookId, String updateTime, String categoryId, com.tananaev.jsonpatch.JsonPatch differ, SyncCallback
			callback){
		postWrite(bookId,updateTime,new String[]{"category_"+categoryId+"_json"},new com.tananaev.jsonpatch.JsonPatch[]{differ},callback);
	}

	private void syncBillJson(String bookId, String updateTime, com.tananaev.jsonpatch.JsonPatch differ, SyncCallback callback){
		postWrite(bookId,updateTime,new String[]{"billjson"},new com.tananaev.jsonpatch.JsonPatch[]{differ},callback);
	}

	private void syncBillDeletes(String bookId, String updateTime, com.tananaev.jsonpatch.JsonPatch differ, SyncCallback
			callback){
		postWrite(bookId,updateTime,new String[]{"billjsondeletedid"},new com.tananaev.jsonpatch.JsonPatch[]{differ},callback);
	}

	/**
	 * keyname and differ must have the same length, because each key takes the patch text at the
	 * same index. A null callback is replaced by one that ends the sync.
	 */
	private void postWrite(String bookId, String updateTime, String[] keyname, com.tananaev.jsonpatch.JsonPatch[] differ, SyncCallback
			callback){
		ArrayList<RequestParams> params = new ArrayList<>();
		RequestParams request = new RequestParams();
		request.addBodyParameter("bookid",bookId);
		request.addBodyParameter("roleid",App.userManager.getRoleId());
		request.addBodyParameter("uid",App.userManager.getUid());
		request.addBodyParameter("deviceid",App.deviceToken);
		request.addBodyParameter("update_time",updateTime);
		for(int i=0;i<keyname.length;i++){
			request.addBodyParameter(keyname[i],differ[i].toString());
		}
		params.add(request);
		if(callback==null) {
			callback = new SyncCallback() {
				@Override
				public void onResult(Object result) {
					Context ctx = null;
					if(contextRef!=null){
						ctx = contextRef.get();
					}
					handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
				}

				@Override
				public void onSuccess() {
					handler.sendEmptyMessage(SyncHandler.MSG_SYNC_DONE);
				}

				@Override
				public void onStart() {

				}
			};
		}
		// With no live context nothing is sent and no callback fires.
		if(contextRef==null || contextRef.get()==null){
			return;
		}
		postBatch(contextRef.get(),params,"https://sync.example/apiv1/books/syncwrite",callback);
	}

	/**
	 * With no current book, a default book is created, named from the user name plus a fixed
	 * suffix. It can still return null when addBook finds no context.
	 */
	public BookData getCurrentBook(){
		if(this.currentBook==null) {
			this.currentBook = addBook(App.userManager.getUsername() + "账本", true);
		}
		return this.currentBook;
	}

	private BookData getBookList(){
		return BookData.getBookList(books);
	}

	/**
	 * 从数据库读取分类信息
	 */
	public void loadCategories(Context context){
		if(categoryThread!=null){
			try {
				categoryThread.interrupt();
			}finally {
				categoryThread=null;
			}
		}
		categoryThread = new Thread(new Runnable() {
			@Override
			public void run() {
				categories = App.userManager.getBookCategories(context);
				handler.sendEmptyMessage(SyncHandler.MSG_LOAD_LOCAL);
			}
		});
		categoryThread.start();
	}

	/**
	 * 从缓存里读取所有的账本信息
	 */
	private void loadBooks(Context context){
		if(loadThread!=null){
			try {
				loadThread.interrupt();
			}finally {
				loadThread=null;
			}
		}
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				books = App.userManager.getBookList();
				if(books ==null){
					books = new ArrayList<BookData>();
				}
				currentBook = pickDefaultBook(books);
				deletedBookIds = App.userManager.getDeletedBookIds();
				deletedBillIds = App.userManager.getDeletedBillIds();
				if(BaseApplication.runningCount==-1){
					handler.sendEmptyMessage(SyncHandler.MSG_CHECK_BOOK);
				}else{
					handler.sendEmptyMessage(SyncHandler.MSG_SYNC_ALL);
				}
			}
		});
		loadThread.start();
	}

	/**
	 * Returns the first book flagged default. If none is flagged, the first book is promoted and
	 * marked as changed by this device. Example: [A, B] with no flags makes A the default. Returns
	 * null for a null or empty list.
	 */
	public BookData pickDefaultBook(ArrayList<BookData> books){
		if(books==null||books.size()==0){
			return null;
		}
		for(BookData book:books){
			if(book.getIsdefault()){
				return book;
			}
		}
		if(books.size()>0){
			BookData book = books.get(0);
			book.setIsdefault(true);
			book.getBookjson().setUpdatetime(System.currentTimeMillis());
			book.setDeviceid(App.deviceToken);
			return book;
		}
		return null;
	}
	/**
	 * 从服务器端获取分类信息
	 */
	public void fetchCategories(final Context context){
		RequestParams request = new RequestParams();
		request.addBodyParameter("roleid",App.userManager.getRoleId());
		request.addBodyParameter("uid",App.userManager.getUid());
		BaseApplication.httpUtils.send(context,HttpRequest.HttpMethod.POST, "https://sync.example/apiv1/books/getcategories",request, new
				RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						// The stored categories are loaded on any failure, before the error type
						// is even checked.
						handler.sendEmptyMessage(SyncHandler.MSG_LOAD_CATEGORIES);
						if(s==null || s.contains("java.net.UnknownHostException") || s.contains
								("timed out")){
							return;
						}
						Gson parser = new Gson();
						Type type = new TypeToken<ErrorData>(){}.getType();
						try {
							ErrorData data = parser.fromJson(e.getResult(), type);
							System.out.println("err getServiceBookListAll="+data);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> httpResponse) {
						Type type = new TypeToken<ArrayList<BookCategory>>(){}.getType();
						try {
							// A successful parse replaces and saves the categories. A parse error
							// keeps the old ones, and MSG_LOAD_LOCAL still follows.
							categories = DataUtil.fromJson(httpResponse.result, type);
							App.userManager.setBookCategories(categories);
						}catch (Exception e){
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void onResult(Object data) {
						handler.sendEmptyMessage(SyncHandler.MSG_LOAD_LOCAL);
					}
				});
	}

	/**
	 * Network failures and unclassified errors fall back to checking the current book. A server
	 * error message containing the checked text instead uploads every local book.
	 */
	public void syncAllBooks(final Context context){
		//获取服务端的账本列表
		RequestParams request = new RequestParams();
		request.addBodyParameter("roleid",App.userManager.getRoleId());
		request.addBodyParameter("uid",App.userManager.getUid());
		BaseApplication.httpUtils.send(context,HttpRequest.HttpMethod.POST,"https://sync.example/apiv1/books/syncreadall",request, new
				RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				if(s==null || s.contains("java.net.UnknownHostException") || s.contains
						("timed out")){
					handler.sendEmptyMessage(SyncHandler.MSG_CHECK_BOOK);
					return;
				}
				Gson parser = new Gson();
				Type type = new TypeToken<ErrorData>(){}.getType();
				try {
					ErrorData data = parser.fromJson(e.getResult(), type);
					if(data.error.getMessage().contains("找到")){
						uploadAllBooks(context);
					}else {
						System.out.println("err getServiceBookListAll=" + data.error.getMessage());
						handler.sendEmptyMessage(SyncHandler.MSG_CHECK_BOOK);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(SyncHandler.MSG_CHECK_BOOK);
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> httpResponse) {
				Type type = new TypeToken<BookData>(){}.getType();
				ArrayList<BookData>[] data = null;
				try {
					BookData remoteList = DataUtil.fromJson(httpResponse.result, type);
					if(remoteList!=null&&remoteList.getTotal_nums()>0){
						ArrayList<BookData> remotes = remoteList.getDatas();
						if(remotes!=null && remotes.size()>0) {
							ArrayList<BookData> remainedBooks = new ArrayList<>();
							ArrayList<BookData> uploadBooks = new ArrayList<>();
							// Example: remote [A flagged deleted, B in deletedBookIds, C] removes
							// A locally, queues B for a delete upload and leaves C to fetch. A
							// null result, when the server has no books, leads to MSG_CHECK_BOOK.
							for(BookData b:remotes){
								if(b.isdelete()){
									removeBook(b.getBookid());
								}else{
									if(deletedBookIds.contains(b.getBookid())){
										uploadBooks.add(b);
									}else{
										remainedBooks.add(b);
									}
								}
							}
							data = new ArrayList[]{remainedBooks,uploadBooks};
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				return data;
			}

			@Override
			public void onResult(Object data) {
				final ArrayList<BookData>[] results = (ArrayList<BookData>[])data;
				if(results!=null && results.length>0) {
					BookData bookData = null;
					if(results[0]!=null &&results[0].size()>0 ) {
						bookData = new BookData();
						bookData.setDatas(results[0]);
						bookData.setTotal_nums(results[0].size());
					}
					// With nothing left to fetch, bookData stays null, the batch is empty and
					// onSuccess follows at once.
					syncReadBooks(bookData, new SyncCallback<String>() {
						@Override
						public void onResult(String result) {
							Type type = new TypeToken<BookData>() {
							}.getType();
							try {
								Log.e("test",result);
								BookData book = DataUtil.fromJson(result, type);
								if(book!=null) {
									// The first fetched book becomes current only when none was
									// set before. All others are stored as non-default.
									if(currentBook==null) {
										book.setIsdefault(true);
										currentBook = book;
									}else{
										book.setIsdefault(false);
									}
									books.add(book);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						@Override
						public void onSuccess() {
							// Saves the merged list. It then marks this device's deletions on the
							// server if there are any, and otherwise checks the current book.
							handler.sendEmptyMessage(SyncHandler.MSG_REFRESH_BOOKS);
							if(results[1]!=null && results[1].size()>0) {
								handler.sendMessage(handler.obtainMessage(SyncHandler.MSG_UPLOAD_BOOKS, results[1]));
							}else{
								handler.sendEmptyMessage(SyncHandler.MSG_CHECK_BOOK);
							}
						}
						@Override
						public void onStart() {

						}
					});
				}else{
					handler.sendEmptyMessage(SyncHandler.MSG_CHECK_BOOK);
				}
			}
		});
	}

	private void uploadDeletedBooks(ArrayList<BookData> deletedBooks){
		// A millisecond timestamp as text, applied to every book in this batch.
		String updateTime = String.valueOf(System.currentTimeMillis());
		ArrayList<com.tananaev.jsonpatch.JsonPatch> differs = new ArrayList<>();
		com.tananaev.jsonpatch.JsonPatchFactory differ=new com.tananaev.jsonpatch.JsonPatchFactory();
		Type type = new TypeToken<BookJson>() {
		}.getType();
		JsonElement before;
		JsonElement after;
		try {
			// Each patch turns a book's JSON into a copy flagged deleted, stamped now and by this
			// device. If serialising throws, only the patches built so far are sent.
			for (BookData book : deletedBooks) {
				BookJson deleted = new BookJson(book.getBookjson());
				deleted.setIsdeleted("1");
				deleted.setUpdatetime(updateTime);
				deleted.setDeviceid(App.deviceToken);
				before = new JsonParser().parse(DataUtil.toJson(book.getBookjson(), type));
				after = new JsonParser().parse(DataUtil.toJson(deleted, type));
				differs.add(differ.create(before,after));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		if(contextRef==null || contextRef.get()==null){
			return;
		}
		postWriteList(contextRef.get(), differs, deletedBooks, "bookjson", new SyncCallback<String>() {
			@Override
			public void onResult(String result) {

			}

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(SyncHandler.MSG_CHECK_BOOK);
			}

			@Override
			public void onStart() {

			}
		});
	}

	/**
	 * Requests only the books that are not already in the local list, judged by BookData equality.
	 * Each response is one book's JSON.
	 */
	private void syncReadBooks(BookData onlineBooks, SyncCallback callback){
		final ArrayList<RequestParams> params = new ArrayList<>();
		if(onlineBooks!=null) {
			ArrayList<BookData> remotes = onlineBooks.getDatas();
			for (int i = 0; i < remotes.size(); i++) {
				if(!books.contains(remotes.get(i))) {
					RequestParams request = new RequestParams();
					request.addBodyParameter("roleid", App.userManager.getRoleId());
					request.addBodyParameter("uid", App.userManager.getUid());
					request.addBodyParameter("bookid", remotes.get(i).getBookid());
					params.add(request);
				}
			}
		}
		if(callback==null) {
			callback = new SyncCallback<String>() {
				@Override
				public void onResult(String result) {
					Type type = new TypeToken<BookData>() {
					}.getType();
					try {
						BookData book = DataUtil.fromJson(result, type);
						if(book!=null) {
							books.add(book);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				@Override
				public void onSuccess() {
					handler.sendEmptyMessage(SyncHandler.MSG_REFRESH_BOOKS);
					handler.sendEmptyMessage(SyncHandler.MSG_CHECK_BOOK);
				}
				@Override
				public void onStart() {

				}
			};
		}
		// Without a context nothing is sent, so the sync chain stops.
		if(contextRef==null || contextRef.get()==null){
			return;
		}
		postBatch(contextRef.get(), params, "https://sync.example/apiv1/books/syncread", callback);
	}

	/**
	 * 切换当前账本
	 */
	public void switchBook(String id){
        // Requires a current book. The same id or an unknown id changes nothing.
        if (this.currentBook.getBookid().equals(id)) {
            return;
        }
		BookData temp = new BookData();
		temp.setBookid(id);
		int index = books.indexOf(temp);
		if(index>=0){
			// Only the book losing the default flag gets a new timestamp and this device's token.
			this.currentBook.setIsdefault(false);
			this.currentBook.getBookjson().setUpdatetime(System.currentTimeMillis());
			this.currentBook.setDeviceid(App.deviceToken);
			this.currentBook = books.get(index);
			this.currentBook.setIsdefault(true);
			handler.sendEmptyMessage(SyncHandler.MSG_REFRESH_BOOKS);
		}
	}
	public String getCategoryId(int index){
		return this.currentBook.getCategories().get(index).getCategoryid();
	}

	/**
	 * Returns 0 when no category matches, which cannot be told apart from a match on the first
	 * category.
	 */
	public int indexOfCategory(String categoryid){
		ArrayList<BookCategory> categories = this.currentBook.getCategories();
		for(int i=0;i<categories.size();i++){
			if(categories.get(i).getCategoryid().equals(categoryid)){
				return i;
			}
		}
		return 0;
	}
	/**
	 * Book JSONs in the same order as the book list.
	 */
	public ArrayList<BookJson> getBookJsons(){
		ArrayList<BookJson> books=new ArrayList<>();
		for(BookData b : this.books){
			books.add(b.getBookjson());
		}
		return books;
	}
	/**
	 * Returns the field itself, so changes made by a caller edit the manager's list.
	 */
	public ArrayList<BookData> getBooks(){
		return books;
	}

	/**
	 * 读取服务器上账本的deviceid
	 */
	public void syncDeviceId(final Context context, String bookid){
		RequestParams request = new RequestParams();
		request.addBodyParameter("roleid",App.userManager.getRoleId());
		request.addBodyParameter("uid",App.userManager.getUid());
		request.addBodyParameter("bookid",bookid);
		BaseApplication.httpUtils.send(context,HttpRequest.HttpMethod.POST,"https://sync.example/apiv1/books/syncreaddeviceid",request, new
				RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						// Every failure posts MSG_DEVICE_ID_UPDATED with an empty string before
						// the error is inspected.
						handler.sendMessage(handler.obtainMessage(SyncHandler.MSG_DEVICE_ID_UPDATED,""));
						if(s==null || s.contains("java.net.UnknownHostException") || s.contains
								("timed out")){
							return;
						}
						Gson parser = new Gson();
						Type type = new TypeToken<ErrorData>(){}.getType();
						try {
							ErrorData data = parser.fromJson(e.getResult(), type);
							System.out.println("err getServiceBookListAll="+data);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> httpResponse) {
						// Reads the "deviceid" field of the response object. A parse error gives
						// an empty string.
						String data="";
						try {
							JsonParser jsonParser = new JsonParser();
							JsonElement element = jsonParser.parse(httpResponse.result);
							element = element.getAsJsonObject().get("deviceid");
							Type type = new TypeToken<String>(){}.getType();
							Gson parser = new Gson();
							data = (String) parser.fromJson(element, type);
						}catch (Exception e){
							e.printStackTrace();
						}
						return data;
					}

					@Override
					public void onResult(Object data) {
						if(!TextUtils.isEmpty((String)data)){
							((String) data).equals(currentBook.getBookid());
						}
					}
				});
	}

	/**
	 * Listeners are called on the caller's thread. MSG_INIT then restarts the whole load and sync
	 * chain.
	 */
	public void notifyChanged(){
		for(SyncListener l:listeners){
			l.onDataChanged();
		}
		handler.sendEmptyMessage(SyncHandler.MSG_INIT);
	}

	public void removeListener(SyncListener listener){
		if(listener==null){
			return;
		}
		// Listeners that were never added are ignored.
		if(listeners.contains(listener)){
			listeners.remove(listener);
		}
	}

	public void requestForceWrite(){
		// Queued on the handler. It does nothing when there is no current book.
		handler.sendEmptyMessage(SyncHandler.MSG_FORCE_WRITE);
	}

	/**
	 * 更新当前账本中的账单并保存到本地
	 */
	public void updateBill(BillJson bill){
		// A bill already present, by equality, is replaced in place through an insert and a remove
		// of the shifted copy. A new bill is appended. Either way the book is stamped as changed
		// here.
		bill.setUpdatetime(System.currentTimeMillis());
		if(currentBook.getBilljsons().contains(bill)){
			int index = currentBook.getBilljsons().indexOf(bill);
			currentBook.getBilljsons().add(index,bill);
			currentBook.getBilljsons().remove(index+1);
		}else{
			currentBook.getBilljsons().add(bill);
		}
		this.currentBook.getBookjson().setUpdatetime(System.currentTimeMillis());
		this.currentBook.setDeviceid(App.deviceToken);
		handler.sendEmptyMessage(SyncHandler.MSG_REFRESH_BOOKS);
	}

	public void updateTags(Map<Integer,ArrayList<String>> newTags){
		long updatetime = System.currentTimeMillis();
		ArrayList<BookCategory> categories = currentBook.getCategories();
		for(int i=0;i<categories.size();i++){
			// newTags needs an entry for every index from 0 to size-1, because a missing key
			// passes null to the copy constructor and throws. All categories share one timestamp.
			ArrayList<String> temp = new ArrayList<>(newTags.get(i));
			categories.get(i).getTags().clear();
			categories.get(i).getTags().addAll(temp);
			categories.get(i).setUpdatetime(updatetime);
		}
		this.currentBook.getBookjson().setUpdatetime(System.currentTimeMillis());
		this.currentBook.setDeviceid(App.deviceToken);
		handler.sendEmptyMessage(SyncHandler.MSG_REFRESH_BOOKS);
	}

	public void reorderBooks(ArrayList<BookJson> data){
		ArrayList<BookData> temp=new ArrayList<>();
		for(BookJson d : data){
			BookData b = new BookData();
			b.setBookid(d.getBookid());
			// Every id in data must exist in books, since index -1 makes get throw. Books missing
			// from data are dropped from the list.
			int index = this.books.indexOf(b);
			temp.add(this.books.get(index));
		}
		this.books.clear();
		this.books.addAll(temp);
		handler.sendEmptyMessage(SyncHandler.MSG_REFRESH_BOOKS);
	}

}
