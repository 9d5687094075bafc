package com.sina.weibo.sdk.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 后台任务
 * @param <Result> o方法的返回值在onPostExecute方法中作为参数传入
 */
public abstract class c<Params, Progress, Result> {

	/** 后台任务状态 */
	public static final class b {
		public static final int U = 0x01;
		public static final int V = 0x02;
		public static final int W = 0x03;
		private static final int[] VALUES = { U, V, W };

		public static int[] p() {
			// Returns a copy so callers cannot change VALUES.
			return VALUES.clone();
		}

		protected b() {
		}
	}

	volatile int status = b.U;
	int threadPriority = 5;

	Params[] params;
	final FutureTask<Result> future;
	final d<Params, Result> worker;
	Handler handler = new Handler(Looper.getMainLooper()) {

		@SuppressWarnings("unchecked")
		@Override
		public final void handleMessage(Message msg) {
			a holder = (a) msg.obj;
			switch (msg.what) {
			case 1:
				// The holder carries one result, so data[0] is it.
				holder.task.onPostExecute(holder.data[0]);
				holder.task.status = b.W;
				msg.obj = null;
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	public c() {
		@SuppressWarnings({ "hiding", "rawtypes" })
		d worker = new d<Params, Result>() {
			@Override
			public final Result call() {
				// Sets this worker thread's priority to threadPriority (5 by default) before o() runs.
				android.os.Process.setThreadPriority(c.this.threadPriority);
				return o();
			}

		};
		this.worker = worker;
		this.future = new c_2(worker) {
			/** 任务结束后把结果投递到主线程 */
			@Override
			protected void done() {
				try {
					// get() does not block here, since done() runs only after the task ends; if
					// the task was cancelled, nothing is posted and onPostExecute never runs.
					c.this.handler.obtainMessage(1,
							new a<Result>(c.this, get())).sendToTarget();
				} catch (ExecutionException e) {
					// o() threw: onPostExecute gets null and the task still finishes.
					c.this.handler.obtainMessage(1,
							new a<Result>(c.this, (Result) null)).sendToTarget();
				} catch (InterruptedException | CancellationException e) {
					// 没有可用的结果，不回调
				}
			}

			@Override
			public int compareTo(Object other) {
				// All tasks compare equal, so a priority queue gets no order from this.
				return 0;
			}
		};
	}
	/**
	 * 由子类实现
	 * @return 返回的结果将传入onPostExecute方法
	 */
	protected abstract Result o();

	/**
	 * 在o方法执行完成后，执行在主线程
	 */
	protected void onPostExecute(Result result) {
	}

	abstract class c_2 extends FutureTask<Result> implements
			Comparable<Object> {

		int priority;

		@SuppressWarnings("unchecked")
		public c_2(d callable) {
			super(callable);
			this.priority = callable.priority;
		}

	}

	static abstract class d<Params, Result> implements Callable<Result> {
		Params[] params;
		int priority = 10;

		private d() {
		}
	}

	static final class a<Data> {
		final Data[] data;
		final c task;

		a(c task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

}
